package com.garderio.api.printerconnection;

/**
 * Result of a print request.
 */
public enum PrintingStatus {
    PrintingSucceeded,
    PrintingFailed
}
