package com.garderio.api.printerdiscovery;

/**
 * Told when discovery starts or stops and when a printer is found.
 */
public interface PrinterDiscoveryListener {
    void printerDiscovered(DiscoveredPrinterInformation printerInformation);
    void printerDiscoveryStarted();
    void printerDiscoveryStopped();
}
