package com.garderio.exceptions;

/**
 * Printer discovery could not be set up, started or stopped.
 */
public class PrinterDiscoveryException extends RuntimeException {
    public PrinterDiscoveryException(String message) {
        super(message);
    }
}
