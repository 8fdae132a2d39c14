package com.garderio.printengine.ble.Requests;

/**
 * The GATT service discovery, completed by onServicesDiscovered.
 */
public class DiscoverBleServicesRequest extends BleRequest {
}
