package com.garderio.printengine.ble.Requests;

import com.garderio.printengine.ble.BleDisconnectResult;
import com.garderio.printengine.ble.DisconnectReason;
import com.google.android.gms.tasks.TaskCompletionSource;

import app.ble.GattStatusRequest;

/**
 * Watches for the loss of the link. The event handler completes it on every disconnect event,
 * which also completes the given source with a system disconnect, so the connection loop sees it.
 */
public class BleDisconnectRequest extends GattStatusRequest {
    /**
     * The status a printer closes the link with when it hands its session to another owner:
     * 0x13, the remote side ended the connection on purpose.
     */
    public static final int OWNERSHIP_DISCONNECT_STATUS = 0x13;

    public final TaskCompletionSource<BleDisconnectResult> disconnectSource;

    public BleDisconnectRequest(TaskCompletionSource<BleDisconnectResult> disconnectSource) {
        this.disconnectSource = disconnectSource;
    }

    @Override
    public void setWasCompletedSuccessfully(boolean wasSuccessful) {
        super.setWasCompletedSuccessfully(wasSuccessful);
        disconnectSource.trySetResult(new BleDisconnectResult(true, DisconnectReason.SystemDisconnect));
    }

    public boolean wasOwnershipDisconnect() {
        return getGattStatus() == OWNERSHIP_DISCONNECT_STATUS;
    }
}
