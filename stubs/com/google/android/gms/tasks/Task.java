// Stand-in for Play services' Task: a result that is set once; getResult() throws while the task is incomplete.
package com.google.android.gms.tasks;

public class Task<T> {
    private boolean complete;
    private T result;

    synchronized boolean complete(T value) {
        if (complete) {
            return false;
        }
        result = value;
        complete = true;
        return true;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete;
    }

    public synchronized T getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        return result;
    }
}
