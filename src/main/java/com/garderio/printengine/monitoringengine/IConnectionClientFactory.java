package com.garderio.printengine.monitoringengine;

/**
 * Creates the connection client for the kind of connection context it accepts.
 */
public interface IConnectionClientFactory {

    boolean CanCreateClient(ConnectionContext connectionContext);

    IConnectionClient CreateConnectionClient(ConnectionContext connectionContext);
}
