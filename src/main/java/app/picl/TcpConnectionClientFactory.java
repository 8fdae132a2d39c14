package app.picl;

import com.garderio.printengine.monitoringengine.ConnectionContext;
import com.garderio.printengine.monitoringengine.DroidTcpConnectionClient;
import com.garderio.printengine.monitoringengine.IConnectionClient;
import com.garderio.printengine.monitoringengine.IConnectionClientFactory;
import com.garderio.printengine.monitoringengine.TcpConnectionContext;

/**
 * Connection client factory for TCP
 */
public final class TcpConnectionClientFactory implements IConnectionClientFactory
{
    /**
     * Whether the factory can create the client given a particular connection context
     */
    @Override
    public final boolean CanCreateClient(ConnectionContext connectionContext)
    {
        // Only TCP contexts are accepted. CreateConnectionClient does not repeat this check, so
        // callers ask here first.
        return connectionContext instanceof TcpConnectionContext;
    }

    /**
     * Creates a connection client given a connection context
     */
    @Override
    public final IConnectionClient CreateConnectionClient(ConnectionContext connectionContext)
    {
        // Each call returns a new client; nothing is cached or shared between calls.
        return new DroidTcpConnectionClient(connectionContext);
    }
}
