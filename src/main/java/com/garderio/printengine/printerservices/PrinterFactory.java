package com.garderio.printengine.printerservices;

import android.content.Context;

import app.printer.discovery.PiclPrinter;

/**
 * Creates the printer that print jobs and printer operations are sent to.
 */
public class PrinterFactory {

    /**
     * A BLE printer gets an IPrinter that is also the BLE printer toolkit; the others (Wi-Fi,
     * Bluetooth Classic) are reached over PICL.
     */
    public IPrinter CreatePrinter(Context context, PrinterInformation printerInformation) {
        if (printerInformation instanceof BleGenericPrinterInformation) {
            return new BleGenericPrinter(context, printerInformation);
        }
        return new PiclPrinter(context, printerInformation);
    }
}
