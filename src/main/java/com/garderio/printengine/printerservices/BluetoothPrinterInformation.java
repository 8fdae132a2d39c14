package com.garderio.printengine.printerservices;

/**
 * A printer reached over Bluetooth Classic, known by its MAC address. Only the address is kept, not
 * the BluetoothDevice, so the object can be saved as the last connected printer.
 */
public class BluetoothPrinterInformation extends PrinterInformation {

    public String macAddress;

    public BluetoothPrinterInformation() { }

    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }
}
