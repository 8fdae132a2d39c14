package com.garderio.exceptions;

/**
 * Connecting to a printer was refused or failed.
 */
public class PrinterConnectionException extends RuntimeException {
    public PrinterConnectionException(String message) {
        super(message);
    }
}
