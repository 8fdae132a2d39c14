package com.garderio.printengine.ble.Operations;

/**
 * Clears the errors the user may dismiss.
 */
public class ClearDismissableErrorsOperation extends BlePrinterOperation {
    public ClearDismissableErrorsOperation(BlePrinterOperationRequestResult requestResult) {
        super(requestResult);
    }
}
