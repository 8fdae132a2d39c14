/*
 * Reports Bluetooth Classic printers to the registered discovery listeners. onResume registers the
 * object as a receiver for device-found and discovery start and finish broadcasts. onPause or
 * onDestroy unregisters it and cancels any running scan. startPrinterDiscovery reports bonded
 * printers directly; scan results then come back through onReceive, which turns each device into
 * printer information with toPrinterInformation and forwards only the devices it accepts. Every
 * event goes to each listener in the order the listeners were added.
 */
package com.garderio.printengine.printerservices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.garderio.api.printerdiscovery.ConnectionType;
import com.garderio.api.printerdiscovery.PrinterDiscoveryListener;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.monitoringengine.DroidBluetoothConnectionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Finds Bluetooth Classic printers: the bonded ones, and, unless only paired printers are shown,
 * the ones a discovery scan finds. Printers are devices whose name starts with a known driver
 * name; they are reached over PICL.
 */
public class BluetoothPrinterServices extends BroadcastReceiver {
    public final Context context;
    public final ArrayList<PrinterDiscoveryListener> printerDiscoveryListeners;
    /**
     * Null when the device has no Bluetooth adapter; getIsBluetoothEnabled then returns false,
     * getBondedDevices returns an empty list and stopPrinterDiscovery does nothing.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * When true, startPrinterDiscovery starts no scan and onReceive drops found devices, so
     * listeners only hear about bonded printers.
     */
    public boolean showPairedPrintersOnly;

    public BluetoothPrinterServices(Context context) {
        this.context = context;
        this.printerDiscoveryListeners = new ArrayList<>();
        this.bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Appends without removing duplicates, as WifiPrinterServices does.
     */
    public void addPrinterDiscoveryListeners(List<PrinterDiscoveryListener> printerDiscoveryListeners) {
        // A listener passed twice gets every event twice.
        this.printerDiscoveryListeners.addAll(printerDiscoveryListeners);
    }

    public boolean getIsBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void setShowPairedPrintersOnly(boolean showPairedPrintersOnly) {
        this.showPairedPrintersOnly = showPairedPrintersOnly;
    }

    /**
     * The bonded devices that are printers.
     */
    public List<PrinterInformation> getBondedDevices() {
        List<PrinterInformation> printers = new ArrayList<>();
        // Without an adapter the loop is skipped and the list stays empty.
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                BluetoothPrinterInformation printer = toPrinterInformation(device);
                if (printer != null) {
                    printers.add(printer);
                }
            }
        }
        return printers;
    }

    /**
     * unregisterReceiver throws when the receiver is not registered; that is ignored so discovery
     * still stops.
     */
    public void onDestroy() {
        try {
            // Unregistering before cancelling means the discovery-finished broadcast from the
            // cancel no longer reaches listeners.
            context.unregisterReceiver(this);
        } catch (Exception exception) {
        }
        stopPrinterDiscovery();
    }

    public void onPause() {
        try {
            context.unregisterReceiver(this);
        } catch (Exception exception) {
        }
        stopPrinterDiscovery();
    }

    public void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Must run before startPrinterDiscovery, or the scan's finds and its start and stop events
        // are broadcast while nothing here is listening.
        this.context.registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            BluetoothPrinterInformation printer = device == null ? null : toPrinterInformation(device);
            // The flag is checked per broadcast because setting it does not cancel a scan already
            // running; finds from that scan are dropped here.
            if (printer != null && !showPairedPrintersOnly) {
                printerDiscovered(printer);
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            // Start and finish events are forwarded for any scan while registered, including one
            // started outside this class.
            for (PrinterDiscoveryListener listener : printerDiscoveryListeners) {
                listener.printerDiscoveryStarted();
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            for (PrinterDiscoveryListener listener : printerDiscoveryListeners) {
                listener.printerDiscoveryStopped();
            }
        }
    }

    /**
     * Reports the bonded printers at once, then, unless only paired printers are shown, starts a
     * scan whose finds arrive through onReceive while the receiver is registered.
     */
    public void startPrinterDiscovery() {
        for (PrinterInformation printer : getBondedDevices()) {
            printerDiscovered(printer);
        }
        // A scan already in progress is left running rather than restarted; its finds still arrive
        // through onReceive.
        if (!showPairedPrintersOnly && !bluetoothAdapter.isDiscovering()) {
            Log.d(this.getClass().getName(), "Calling BluetoothAdapter.startDiscovery");
            bluetoothAdapter.startDiscovery();
        }
    }

    public void stopPrinterDiscovery() {
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            Log.i(this.getClass().getName(), "Calling BluetoothAdapter.cancelDiscovery");
            bluetoothAdapter.cancelDiscovery();
        }
    }

    private void printerDiscovered(PrinterInformation printer) {
        for (PrinterDiscoveryListener listener : printerDiscoveryListeners) {
            listener.printerDiscovered(printer);
        }
    }

    /**
     * Null for a device whose name names no printer. The driver is the printer name the device
     * name starts with, for example M611 for "M611-123".
     */
    private static BluetoothPrinterInformation toPrinterInformation(BluetoothDevice device) {
        String name = device.getName();
        if (name == null) {
            return null;
        }
        // The list is checked in order and the first driver name that prefixes the device name
        // wins; for "M611-123", M211 and M511 fail and M611 matches. Matching is case-sensitive,
        // so "m611-123" returns null.
        for (PrinterData printerData : PrinterData.PrinterDataList) {
            if (name.startsWith(printerData.getDriverName())) {
                BluetoothPrinterInformation printer = new BluetoothPrinterInformation();
                // A fresh random id on each call, so a bonded printer reported at start and found
                // again by the scan reaches listeners as two objects with different ids.
                printer.setId(UUID.randomUUID());
                printer.setConnectionType(ConnectionType.Bluetooth);
                printer.setMacAddress(device.getAddress());
                printer.setName(name);
                printer.setInitialPrinterName(name);
                printer.setDriverName(printerData.getDriverName());
                printer.setPiclEnabled(true);
                // The context compares by MAC address, so either of those objects matches a
                // session already opened for the same printer.
                printer.setPiclConnectionContext(new DroidBluetoothConnectionContext(device.getAddress()));
                return printer;
            }
        }
        return null;
    }
}
