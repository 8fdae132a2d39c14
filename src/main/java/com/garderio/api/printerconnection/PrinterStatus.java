package com.garderio.api.printerconnection;

/**
 * Connection and health state of a printer.
 */
public enum PrinterStatus {
    NoPrinter,
    Connecting,
    Connected,
    Warning,
    Disconnected,
    Error
}
