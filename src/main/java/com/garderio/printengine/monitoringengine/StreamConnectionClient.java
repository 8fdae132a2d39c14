package com.garderio.printengine.monitoringengine;

import android.content.Context;
import android.util.Log;

import com.garderio.printengine.common.ExecutorServiceInstance;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A connection client over a byte stream. A reader task cuts the incoming stream into packets
 * (16-byte identifier, 4-byte little-endian length, JSON body) and queues them for Read, so Read
 * can give up after a time-out whatever the stream is.
 */
public abstract class StreamConnectionClient implements IConnectionClient {

    /**
     * How long Read waits for a packet before it returns null.
     */
    public static long readTimeoutMillis = 5000;

    /**
     * Queued when the stream ends; stays queued so every later Read sees it.
     */
    private static final byte[] EndOfStream = new byte[0];

    private final LinkedBlockingQueue<byte[]> packets = new LinkedBlockingQueue<>();
    private final Object writeLock = new Object();
    private volatile boolean disconnected = false;
    private volatile IOException streamError;
    private OutputStream outputStream;
    private Closeable connection;

    /**
     * Called by Connect once the connection is open: starts reading its stream.
     */
    protected void attach(InputStream inputStream, OutputStream outputStream, Closeable connection) {
        this.outputStream = outputStream;
        this.connection = connection;
        ExecutorServiceInstance.instance().submit(() -> readStream(inputStream));
    }

    private void readStream(InputStream inputStream) {
        DataInputStream in = new DataInputStream(inputStream);
        try {
            while (true) {
                byte[] header = new byte[20];
                in.readFully(header);
                int length = ByteBuffer.wrap(header, 16, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                byte[] packet = Arrays.copyOf(header, header.length + length);
                in.readFully(packet, header.length, length);
                packets.add(packet);
            }
        } catch (IOException e) {
            streamError = e;
        } finally {
            packets.add(EndOfStream);
        }
    }

    /**
     * Throws when the printer ended the stream, so the session disconnects.
     */
    @Override
    public byte[] Read() throws IOException {
        if (disconnected)
            return null;

        byte[] packet;
        try {
            packet = packets.poll(readTimeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }

        if (packet != EndOfStream)
            return packet;

        packets.add(EndOfStream);
        if (disconnected)
            return null;
        throw new IOException("Connection closed by the printer", streamError);
    }

    @Override
    public void Write(byte[] packet) throws IOException {
        synchronized (writeLock) {
            outputStream.write(packet);
            outputStream.flush();
        }
    }

    @Override
    public boolean SendPrintData(Context context, byte[] data) {
        try {
            Write(data);
            return true;
        } catch (IOException e) {
            Log.e(getClass().getName(), "Unable to send print data", e);
            return false;
        }
    }

    @Override
    public void Disconnect() throws IOException {
        disconnected = true;
        packets.add(EndOfStream);
        if (connection != null)
            connection.close();
    }
}
