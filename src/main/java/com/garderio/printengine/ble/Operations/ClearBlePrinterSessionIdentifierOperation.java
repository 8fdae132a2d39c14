package com.garderio.printengine.ble.Operations;

/**
 * Clears the session ownership identifier on the printer.
 */
public class ClearBlePrinterSessionIdentifierOperation extends BlePrinterOperation {
    public ClearBlePrinterSessionIdentifierOperation(BlePrinterOperationRequestResult requestResult) {
        super(requestResult);
    }
}
