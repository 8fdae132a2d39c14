/*
 * Reasons a BLE disconnect or stop reports; Disconnect stops instead of reconnecting on
 * OwnershipTakenAway.
 */
package com.garderio.printengine.ble;

public enum DisconnectReason {
    UserDisconnect,
    SystemDisconnect,
    InvalidBleDevice,
    NoOwnership,
    OwnershipTakenAway,
    ConnectionError,
    NoConnection,
    InvalidOperation,
    IgnoredSinceOk,
    // Bluetooth disconnected from heartbeat failure.
    HeartbeatFailure,
    Unknown,
    CouldNotSubscribeToPiclProperties
}
