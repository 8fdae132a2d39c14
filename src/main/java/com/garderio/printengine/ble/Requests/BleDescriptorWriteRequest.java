package com.garderio.printengine.ble.Requests;

/**
 * The write of the response characteristic's configuration descriptor.
 */
public class BleDescriptorWriteRequest extends BleRequest {
}
