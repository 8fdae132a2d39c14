package com.garderio.api.printerdiscovery;

/**
 * A printer found by discovery, as handed to a PrinterDiscoveryListener.
 */
public interface DiscoveredPrinterInformation {
    String getName();
}
