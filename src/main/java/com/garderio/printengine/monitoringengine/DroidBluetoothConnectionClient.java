/*
 * Connect resolves the context's MAC address to a remote device, opens an RFCOMM socket to its
 * serial port service and hands the socket's streams to the stream base class, whose reader task
 * then feeds Read; the socket is also what Disconnect closes.
 */
package com.garderio.printengine.monitoringengine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * PICL connection to a printer over Bluetooth Classic: an RFCOMM socket to the serial port service
 * of the device with the context's MAC address.
 */
public class DroidBluetoothConnectionClient extends StreamConnectionClient {

    /**
     * The well-known Serial Port Profile UUID, which createRfcommSocketToServiceRecord looks up
     * among the device's service records.
     */
    private static final UUID SerialPortServiceClass = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final DroidBluetoothConnectionContext connectionContext;

    public DroidBluetoothConnectionClient(ConnectionContext connectionContext) {
        // Any other context kind throws ClassCastException here; the Bluetooth factory builds this
        // client only for Bluetooth contexts.
        this.connectionContext = (DroidBluetoothConnectionContext) connectionContext;
    }

    @Override
    public void Connect(Context context, int sessionId) throws IOException {
        Log.i(getClass().getName(), String.format("Session %d connecting to %s", sessionId, connectionContext.getMacAddress()));
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(connectionContext.getMacAddress());
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SerialPortServiceClass);
        try {
            socket.connect();
        } catch (IOException e) {
            // Closing before rethrowing means a failed connect leaves no open socket behind.
            socket.close();
            throw e;
        }
        attach(socket.getInputStream(), socket.getOutputStream(), socket);
    }
}
