package com.garderio.printengine.ble.Operations;

/**
 * Sets how many idle minutes pass before the printer shuts down.
 */
public class SetPrinterShutdownTimeoutOperation extends BlePrinterOperation {
    public final int timeout;

    public SetPrinterShutdownTimeoutOperation(BlePrinterOperationRequestResult requestResult, int timeout) {
        super(requestResult);
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }
}
