/*
 * Describes a disconnect outcome: whether the link was already down and the reason for it. The
 * class is its own Callable, so running completedTask produces whatever call() returns.
 */
package com.garderio.printengine.ble;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class BleDisconnectResult implements Callable {
    /**
     * Built during field initialization with this object as its callable, so it exists before the
     * constructor body runs; call() reads the fields only when the task is run.
     */
    public final FutureTask<Boolean> completedTask = new FutureTask<Boolean>(this);
    public boolean alreadyDisconnected;
    public DisconnectReason disconnectReason;

    public BleDisconnectResult(boolean alreadyDisconnected, DisconnectReason disconnectReason) {
        this.alreadyDisconnected = alreadyDisconnected;
        this.disconnectReason = disconnectReason;
    }

    @Override
    public Object call() {
        return alreadyDisconnected ? null : disconnectReason;
    }

    public FutureTask<Boolean> getCompletedTask() {
        return completedTask;
    }
}
