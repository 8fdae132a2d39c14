/*
 * An operation asking the printer to feed; it carries only the request result.
 */
package com.garderio.printengine.ble.Operations;

/**
 * Feeds the label.
 */
public class FeedLabelOperation extends BlePrinterOperation {
    public FeedLabelOperation(BlePrinterOperationRequestResult requestResult) {
        super(requestResult);
    }
}
