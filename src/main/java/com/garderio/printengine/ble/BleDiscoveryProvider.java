/*
 * Starts a low-latency BLE scan that only passes advertisements for one service UUID, and sends
 * results to a BleScanCallback tied to a new discovery implementation. A background thread then
 * waits for BleDiscoveryService's static stop task to complete and stops the same scan.
 */
package com.garderio.printengine.ble;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import app.printer.ble.BleGattHelper;

import java.util.ArrayList;

public class BleDiscoveryProvider {
    public final Context context;
    public BleDiscoveryProvider(Context context) {
        this.context = context;
    }

    public void ScanForBleDevices() {
        BleDiscoveryService.BleDiscoveryServiceImplementation bleDiscoveryServiceImplementation = new BleDiscoveryService.BleDiscoveryServiceImplementation(context);

        BleScanCallback scanCallback = new BleScanCallback(context, bleDiscoveryServiceImplementation);

        BluetoothLeScanner scanner = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();

        // Only advertisements that list this service UUID reach the scan callback.
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000fd1c-0000-1000-8000-00805f9b34fb")).build();

        ArrayList<ScanFilter> scanFilters = new ArrayList<>();
        scanFilters.add(filter);

        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

        BleGattHelper.startScan(context, scanner, scanFilters, settings, scanCallback);

        // Stops the scan once discovery has been stopped
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Reads BleDiscoveryService.bleDiscoveryServiceStopped on every pass, so
                // BleDiscoveryService.Start must have created it before this thread runs; Start
                // does so before it starts the scan.
                while (!BleDiscoveryService.bleDiscoveryServiceStopped.getTask().isComplete()) {
                    // Just sit and do nothing while the scan happens
                }

                // Android identifies a scan by its callback, so stopScan must get the same scanner
                // and callback instances that startScan used.
                BleGattHelper.stopScan(context, scanner, scanCallback);
            }
        };

        thread.start();
    }
}
