/*
 * Holds per-device state for one BLE connection: the device, its GATT client, four GATT
 * characteristics, a callback handler and a disconnect request. It extends ConnectionContext as a
 * mutable holder. Only the device is set at construction, so the other fields stay null until
 * their setters run. The fields are also public, so callers can write them directly without going
 * through the setters.
 */
package com.garderio.printengine.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.garderio.printengine.ble.Requests.BleDisconnectRequest;
import com.garderio.printengine.monitoringengine.ConnectionContext;

public class BleDeviceConnectionContext  extends ConnectionContext {

    /**
     * This is the only field the constructor fills; it is null if the caller passes null.
     */
    public BluetoothDevice bluetoothDevice;
    /**
     * Stays null until setBluetoothGatt is called, so read it only after a GATT connection has
     * been opened and stored here.
     */
    public BluetoothGatt bluetoothGatt;
    /**
     * The four characteristic fields start null and are filled only by their setters or by direct
     * assignment; code that reads or writes through them must first check that they were set.
     */
    public BluetoothGattCharacteristic sessionCharacteristic;
    public BluetoothGattCharacteristic printJobCharacteristic;
    public BluetoothGattCharacteristic piclRequestCharacteristic;
    public BluetoothGattCharacteristic piclResponseCharacteristic;
    /**
     * The handler's own constructor also takes a disconnect request; the field below holds one for
     * this connection.
     */
    public BleDeviceEventHandler bleDeviceEventHandler;
    public BleDisconnectRequest bleDisconnectRequest;


    public BleDeviceConnectionContext(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public BleDeviceEventHandler getBleDeviceEventHandler() {
        return bleDeviceEventHandler;
    }

    public BleDisconnectRequest getBleDisconnectRequest() {
        return bleDisconnectRequest;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public BluetoothGattCharacteristic getPiclRequestCharacteristic() {
        return piclRequestCharacteristic;
    }

    public BluetoothGattCharacteristic getPiclResponseCharacteristic() {
        return piclResponseCharacteristic;
    }

    public BluetoothGattCharacteristic getPrintJobCharacteristic() {
        return printJobCharacteristic;
    }

    public BluetoothGattCharacteristic getSessionCharacteristic() {
        return sessionCharacteristic;
    }

    public void setBleDeviceEventHandler(BleDeviceEventHandler bleDeviceEventHandler) {
        this.bleDeviceEventHandler = bleDeviceEventHandler;
    }

    public void setBleDisconnectRequest(BleDisconnectRequest bleDisconnectRequest) {
        this.bleDisconnectRequest = bleDisconnectRequest;
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    public void setPiclRequestCharacteristic(BluetoothGattCharacteristic piclRequestCharacteristic) {
        this.piclRequestCharacteristic = piclRequestCharacteristic;
    }

    public void setPiclResponseCharacteristic(BluetoothGattCharacteristic piclResponseCharacteristic) {
        this.piclResponseCharacteristic = piclResponseCharacteristic;
    }

    public void setPrintJobCharacteristic(BluetoothGattCharacteristic printJobCharacteristic) {
        this.printJobCharacteristic = printJobCharacteristic;
    }

    public void setSessionCharacteristic(BluetoothGattCharacteristic sessionCharacteristic) {
        this.sessionCharacteristic = sessionCharacteristic;
    }
}
