/*
 * An operation asking the printer to cut; it carries only the request result.
 */
package com.garderio.printengine.ble.Operations;

/**
 * Cuts the label.
 */
public class CutLabelOperation extends BlePrinterOperation {
    public CutLabelOperation(BlePrinterOperationRequestResult requestResult) {
        super(requestResult);
    }
}
