package com.garderio.printengine.printinginterface;

import android.content.Context;

import com.garderio.api.printerdiscovery.PrinterDiscovery;
import com.garderio.api.printerdiscovery.PrinterDiscoveryListener;

import printer.PrinterDiscoveryImpl;

import java.util.List;

/**
 * Creates the PrinterDiscovery an app starts from.
 */
public final class PrinterDiscoveryFactory {
    /**
     * @param context                   application context
     * @param printerDiscoveryListeners told about every printer found
     */
    public static PrinterDiscovery getPrinterDiscovery(Context context, List<PrinterDiscoveryListener> printerDiscoveryListeners) {
        return new PrinterDiscoveryImpl(context, printerDiscoveryListeners);
    }
}
