package com.garderio.printengine.monitoringengine;

/**
 * States of a PICL session, in the order a session passes through them.
 */
public enum PICLSessionState {
    ReadyToConnect,
    Connecting,
    Connected,
    FullyConnected,
    PrinterNotResponding,
    Disconnecting,
    Disconnected
}
