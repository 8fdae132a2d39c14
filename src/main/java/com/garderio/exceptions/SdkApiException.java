package com.garderio.exceptions;

/**
 * Error reported by an SDK call.
 */
public class SdkApiException extends RuntimeException {
    public SdkApiException(String message) {
        super(message);
    }
}
