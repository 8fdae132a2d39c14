package com.garderio.printengine.ble.Requests;

import app.ble.GattStatusRequest;

/**
 * The GATT connect, completed by onConnectionStateChange with its status and the new state.
 */
public class BleConnectRequest extends GattStatusRequest {
    public int state;

    public void setState(int state) {
        this.state = state;
    }
}
