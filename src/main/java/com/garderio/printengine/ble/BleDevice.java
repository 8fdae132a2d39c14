/*
 * Pairs an Android BluetoothDevice with a caller-supplied name and exposes both through public
 * fields and getters.
 */
package com.garderio.printengine.ble;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    public BluetoothDevice bluetoothDevice;
    public String name;

    public BleDevice(BluetoothDevice bluetoothDevice,
                     String name
                     ) {
        this.bluetoothDevice = bluetoothDevice;
        this.name = name;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getName() {
        return name;
    }
}
