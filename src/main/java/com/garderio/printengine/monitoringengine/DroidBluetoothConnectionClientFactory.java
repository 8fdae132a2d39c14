/*
 * Pairs Bluetooth Classic contexts with DroidBluetoothConnectionClient: CanCreateClient is true
 * only for DroidBluetoothConnectionContext, the one kind that the client's constructor cast
 * accepts.
 */
package com.garderio.printengine.monitoringengine;

/**
 * Connection client factory for Bluetooth Classic
 */
public final class DroidBluetoothConnectionClientFactory implements IConnectionClientFactory {

    @Override
    public final boolean CanCreateClient(ConnectionContext connectionContext) {
        return connectionContext instanceof DroidBluetoothConnectionContext;
    }

    @Override
    public final IConnectionClient CreateConnectionClient(ConnectionContext connectionContext) {
        return new DroidBluetoothConnectionClient(connectionContext);
    }
}
