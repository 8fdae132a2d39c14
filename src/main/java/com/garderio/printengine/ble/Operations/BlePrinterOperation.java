package com.garderio.printengine.ble.Operations;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * An operation for the connection loop. Its completion source gets whether the printer took it;
 * an operation that was not accepted is never completed.
 */
public class BlePrinterOperation {
    public final BlePrinterOperationRequestResult requestResult;
    public final TaskCompletionSource<Boolean> completed = new TaskCompletionSource<>();

    public BlePrinterOperation(BlePrinterOperationRequestResult requestResult) {
        this.requestResult = requestResult;
    }

    public TaskCompletionSource<Boolean> isCompleted() {
        return completed;
    }

    public boolean wasAccepted() {
        return requestResult == BlePrinterOperationRequestResult.Accepted;
    }
}
