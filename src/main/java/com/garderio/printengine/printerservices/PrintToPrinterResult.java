package com.garderio.printengine.printerservices;

/**
 * Outcome of sending a job to a printer: ReturnCode is true on success, and Exception tells why it
 * failed.
 */
public class PrintToPrinterResult {
    public boolean ReturnCode;
    public Exception Exception;

    public PrintToPrinterResult(boolean returnCode, Exception exception) {
        this.ReturnCode = returnCode;
        this.Exception = exception;
    }
}
