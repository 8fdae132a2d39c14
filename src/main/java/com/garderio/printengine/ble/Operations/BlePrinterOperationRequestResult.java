package com.garderio.printengine.ble.Operations;

/**
 * Whether the connection took an operation: Busy while another runs, NotReady before setup has
 * finished, WrongPrinter when it names another printer than the one monitored.
 */
public enum BlePrinterOperationRequestResult {
    Accepted,
    Busy,
    NotReady,
    WrongPrinter
}
