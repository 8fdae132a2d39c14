/*
 * Opens a TCP socket to the context's host and port, giving up after ten seconds, and hands the
 * socket's streams to the stream base class, whose reader task feeds Read; the socket is what
 * Disconnect closes.
 */
package com.garderio.printengine.monitoringengine;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * PICL connection to a printer over a TCP socket.
 */
public class DroidTcpConnectionClient extends StreamConnectionClient {

    private static final int ConnectTimeoutMillis = 10000;

    public final TcpConnectionContext connectionContext;

    public DroidTcpConnectionClient(ConnectionContext connectionContext) {
        // The cast throws ClassCastException unless the context is a TcpConnectionContext.
        this.connectionContext = (TcpConnectionContext) connectionContext;
    }

    @Override
    public void Connect(Context context, int sessionId) throws IOException {
        Log.i(getClass().getName(), String.format("Session %d connecting to %s:%d", sessionId, connectionContext.getHostNameOrIpAddress(), connectionContext.getPort()));
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(connectionContext.getHostNameOrIpAddress(), connectionContext.getPort()), ConnectTimeoutMillis);
        } catch (IOException e) {
            // A failed or timed-out connect closes the socket before rethrowing, so nothing stays
            // open.
            socket.close();
            throw e;
        }
        attach(socket.getInputStream(), socket.getOutputStream(), socket);
    }
}
