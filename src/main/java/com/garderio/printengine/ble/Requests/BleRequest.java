package com.garderio.printengine.ble.Requests;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * One pending GATT operation. The event handler completes it from the matching callback with
 * whether the operation succeeded; the connection code spins on isCompleted.
 */
public class BleRequest {
    public final TaskCompletionSource<Boolean> completedSource = new TaskCompletionSource<>();

    public boolean isCompleted() {
        return completedSource.getTask().isComplete();
    }

    /**
     * OK once completed successfully.
     */
    public boolean isOk() {
        return isCompleted() && completedSource.getTask().getResult();
    }

    /**
     * Only the first call counts; later callbacks for the same request are ignored.
     */
    public void setWasCompletedSuccessfully(boolean wasSuccessful) {
        completedSource.trySetResult(wasSuccessful);
    }

    public Task<Boolean> getCompletedTask() {
        return completedSource.getTask();
    }
}
