package com.garderio.printengine.ble.Requests;

import app.ble.GattStatusRequest;

/**
 * A characteristic write, completed by onCharacteristicWrite with its GATT status.
 */
public class BleWriteRequest extends GattStatusRequest {
}
