/*
 * Immutable host-and-port target for a TCP connection. Its Equals method treats two contexts as
 * the same only when both the host string and the port match.
 */
package com.garderio.printengine.monitoringengine;

import java.util.Objects;

public class TcpConnectionContext extends ConnectionContext {

    public final String hostNameOrIpAddress;
    public final int port;

    /**
     * Uses port 9102; for example, new TcpConnectionContext("printer") targets printer:9102.
     */
    public TcpConnectionContext(String hostNameOrIpAddress) {
        this(hostNameOrIpAddress, 9102);
    }

    public TcpConnectionContext(String hostNameOrIpAddress, int port) {
        this.hostNameOrIpAddress = hostNameOrIpAddress;
        this.port = port;
    }

    /**
     * ConnectionContext.equals calls it. Host match is null-safe and case-sensitive, and ports
     * must be equal.
     */
    public boolean Equals(Object obj) {

        // Any other ConnectionContext subtype, or null, is never equal.
        if (!(obj instanceof TcpConnectionContext))
            return false;

        TcpConnectionContext connectionContext = (TcpConnectionContext) obj;

        if (!Objects.equals(getHostNameOrIpAddress(), connectionContext.getHostNameOrIpAddress()))
            return false;

        if (getPort() != connectionContext.getPort())
            return false;

        return true;
    }

    public String getHostNameOrIpAddress() {
        return hostNameOrIpAddress;
    }

    public int getPort() {
        return port;
    }
}
