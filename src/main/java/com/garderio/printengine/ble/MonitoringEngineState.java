package com.garderio.printengine.ble;

/**
 * Life cycle of the BLE monitoring engine's connection.
 */
public enum MonitoringEngineState {
    Initial,
    PreparedToConnect,
    PreparedToConnectAgain,
    Connecting,
    Connected,
    Disconnecting,
    MonitoringStopped,
    MonitoringStoppedLostOwnership,
    MonitoringStoppedOwnedBySomeoneElse
}
