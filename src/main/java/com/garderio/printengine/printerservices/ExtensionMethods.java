package com.garderio.printengine.printerservices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.garderio.api.printerdiscovery.ConnectionType;

/**
 * Conversions from Android discovery results to printer information.
 */
public final class ExtensionMethods {
    private ExtensionMethods() {
    }

    /**
     * Describes a printer found by a BLE scan. The MAC address is the connection token, and the
     * advertised name is both the name and the initial name that discovery matches on.
     */
    public static BleGenericPrinterInformation BleDeviceToInformation(Context context, BluetoothDevice device, String driverName,
                                                                      boolean piclEnabled, boolean bmpProtocol, boolean supportsCopiesAndCollating) {
        BleGenericPrinterInformation information = new BleGenericPrinterInformation(device.getAddress());
        information.setName(device.getName());
        information.setInitialPrinterName(device.getName());
        information.setDriverName(driverName);
        information.setConnectionType(ConnectionType.BLE);
        information.setPiclEnabled(piclEnabled);
        information.setIsBmpProtocol(bmpProtocol);
        information.setSupportsCopiesAndCollating(supportsCopiesAndCollating);
        return information;
    }
}
