package com.garderio.printengine.monitoringengine;

import android.content.Context;

import java.io.IOException;

/**
 * One PICL connection to a printer. Packets are a 16-byte identifier, a 4-byte little-endian
 * length and a JSON body.
 */
public interface IConnectionClient {

    void Connect(Context context, int sessionId) throws IOException;

    void Write(byte[] packet) throws IOException;

    /**
     * Returns one whole packet, or null when none arrives in time or the client is disconnected.
     */
    byte[] Read() throws IOException;

    void Disconnect() throws IOException;

    /**
     * Sends print data as it is. Returns false when it could not be written.
     */
    boolean SendPrintData(Context context, byte[] data);
}
