package com.garderio.api.printerdiscovery;

/**
 * How a printer is reached. The names are stored with the last connected printer and compared
 * when it is loaded again.
 */
public enum ConnectionType {
    BLE,
    Bluetooth,
    Wifi
}
