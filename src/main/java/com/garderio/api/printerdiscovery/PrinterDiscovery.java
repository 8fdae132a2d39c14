package com.garderio.api.printerdiscovery;

import android.content.Context;

import com.garderio.api.printerconnection.PrinterDetails;
import com.garderio.api.printerconnection.PrinterUpdateListener;

import java.util.List;

/**
 * Finds printers over BLE, Wi-Fi and Bluetooth Classic, connects to one and remembers the last
 * connected printer.
 */
public interface PrinterDiscovery {
    void startWifiPrinterDiscovery();
    void startBlePrinterDiscovery();

    /**
     * @param paired true to list only the printers already paired with the device
     */
    void startBluetoothPrinterDiscovery(boolean paired);

    void stopPrinterDiscovery();

    /**
     * Connects to the printer and saves it as the last connected printer. Returns null when the
     * connection failed.
     */
    PrinterDetails connectToDiscoveredPrinter(Context context, DiscoveredPrinterInformation printer, List<PrinterUpdateListener> printerUpdateListeners);

    void forgetLastConnectedPrinter();

    /**
     * Whether this app owns the BLE session of the printer; null when that is unknown or the last
     * connection was not over BLE.
     */
    Boolean getHaveOwnership();

    /**
     * The saved last connected printer, or null when none is saved.
     */
    DiscoveredPrinterInformation getLastConnectedPrinter();

    void onDestroy();
    void onPause();
    void onResume();
}
