/*
 * Receives Android BLE scan results, one at a time or in batches, and routes both through
 * HandleScanResults. It keeps only devices whose advertised name contains one of three printer
 * model identifiers. For each match it builds printer information and, where permissions allow, a
 * BleDevice. It then hands both lists so far to the discovery service. Scan failures are only
 * logged.
 */
package com.garderio.printengine.ble;

import android.Manifest;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printerservices.ExtensionMethods;

import java.util.ArrayList;
import java.util.List;

public class BleScanCallback extends ScanCallback {
    public final BleDiscoveryService.BleDiscoveryServiceImplementation discoveryService;
    public final Context context;

    public BleScanCallback(Context context, BleDiscoveryService.BleDiscoveryServiceImplementation service) {
        this.context = context;
        discoveryService = service;
    }

    @Override
    public void onScanResult(final int callbackType, final ScanResult result) {
        // Wraps the single result so both callbacks share one path.
        final List<ScanResult> results = new ArrayList<>();
        results.add(result);
        HandleScanResults(results);
    }

    @Override
    public void onBatchScanResults(final List<ScanResult> results) {
        // A null batch is ignored; null entries inside a batch are skipped in the loop.
        if (results == null) {
            return;
        }

        HandleScanResults(results);
    }

    /**
     * Both lists build up over the whole call, and the service is called after each supported
     * result with everything so far. Example: a batch of three supported printers gives three
     * calls, with lists of 1, 2 and 3 entries.
     */
    public void HandleScanResults(final List<ScanResult> results) {
        ArrayList<BleDevice> deviceList = new ArrayList<BleDevice>();
        ArrayList<BleGenericPrinterInformation> informationList = new ArrayList<BleGenericPrinterInformation>();
        //Iterate over each scan result returned
        for(int i =0;i<results.size();i++){
            ScanResult rs = results.get(i);
            if(rs != null) {
                String name = "";
                // A missing scan record leaves the name null, and that result is skipped like an
                // empty name.
                name = rs.getScanRecord() != null ? rs.getScanRecord().getDeviceName() : null;
                if(name == null || name.equals(""))
                    continue;

                //Check to see if the printer is a 511
                if(name.contains(PrinterData.M511PrinterName)) {
                    rs.getScanRecord().getBytes();

                    //Add the printer information to the list
                    informationList.add(ExtensionMethods.BleDeviceToInformation(
                            this.context,
                            rs.getDevice(),
                            PrinterData.M511PrinterName,
                            false,
                            false,
                            true));
                }
                else if(name.contains(PrinterData.M611PrinterName)) {
                    rs.getScanRecord().getBytes();

                    //Add the printer information to the list
                    informationList.add(ExtensionMethods.BleDeviceToInformation(
                            this.context,
                            rs.getDevice(),
                            PrinterData.M611PrinterName, true,
                            false,
                            false));
                }
                else if(name.contains(PrinterData.M211PrinterName)) {
                    rs.getScanRecord().getBytes();

                    //Add the printer information to the list
                    informationList.add(ExtensionMethods.BleDeviceToInformation(
                            this.context,
                            rs.getDevice(),
                            PrinterData.M211PrinterName, false,
                            false,
                            false));
                } else {
                    //Unsupported device
                    continue;
                }

                //Add the device to the list
                BleDevice device = null;
                // On API 31 and above, reading the device name needs BLUETOOTH_CONNECT. Without it
                // the device is left out of deviceList while its information is still added, so
                // the two lists can differ in length.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                        device = new BleDevice(rs.getDevice(), rs.getDevice().getName());
                        deviceList.add(device);
                    }
                } else {
                    device = new BleDevice(rs.getDevice(), rs.getDevice().getName());
                    deviceList.add(device);
                }

                //Check the size of the list and return the results
                if(informationList.size() < 1) {
                    return;
                }
                this.discoveryService.HandleDiscoveredBleDevices(deviceList, informationList);
            }
        }
    }


    /**
     * The error code is not logged or passed on, so the discovery service gets no report of the
     * failure.
     */
    @Override
    public void onScanFailed(final int errorCode) {
        Log.d(this.getClass().getName(), "Scan Failed!");
    }
}
