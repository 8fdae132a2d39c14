package com.garderio.exceptions;

/**
 * The printer cannot be used over the requested connection.
 */
public class UnsupportedPrinterException extends RuntimeException {
    public UnsupportedPrinterException(String message) {
        super(message);
    }
}
