package com.garderio.printengine.ble.Requests;

import app.ble.GattStatusRequest;

/**
 * The MTU request, completed by onMtuChanged with the negotiated MTU.
 */
public class BleMtuRequest extends GattStatusRequest {
    public int mtu;

    public int getMtu() {
        return mtu;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }
}
