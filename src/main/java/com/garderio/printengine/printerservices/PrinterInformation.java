/*
 * Holds what is known about one discovered printer as a mutable record. Every field is public and
 * also has a getter and setter that store or return it with no checks. WifiPrinterServices creates
 * the Wi-Fi subclass, fills it through the setters after a network service resolves, and passes it
 * to each discovery listener.
 */
package com.garderio.printengine.printerservices;

import com.garderio.api.printerdiscovery.ConnectionType;
import com.garderio.api.printerdiscovery.DiscoveredPrinterInformation;
import com.garderio.printengine.monitoringengine.ConnectionContext;

import app.printer.discovery.PrinterStatus;

import java.util.UUID;

public class PrinterInformation implements DiscoveredPrinterInformation
{
    public boolean initialized;
    public boolean directPrinter;
    public boolean piclEnabled;
    /**
     * Paired with piclEnabled: the Wi-Fi discovery path sets both, storing a TCP connection
     * context built from the resolved host.
     */
    public ConnectionContext piclConnectionContext;
    public boolean bmpProtocol;
    public String comment;
    public String driverName;
    /**
     * Wi-Fi discovery assigns a fresh random UUID on each resolve, so the same device resolved
     * twice gets two different ids.
     */
    public UUID id;
    public String initialPrinterName;
    public String location;
    public String name;
    public ConnectionType connectionType;
    public PrinterStatus status;
    public boolean defaultPrinter;
    /**
     * The explicit false matches the default that a boolean field gets anyway.
     */
    public boolean supportsCopiesAndCollating = false;
    public boolean supportsColor;

    /**
     * Both setters write false, the value Java already gives boolean fields; every other field
     * stays null or false until a caller sets it.
     */
    public PrinterInformation() {
        setInitialized(false);
        setDirectPrinter(false);
    }

    public String getComment() { return comment; }
    public ConnectionType getConnectionType() { return connectionType; }

    /**
     * Gets the initial printer name followed by the printer name.
     */
    public String getDebugName() { return getInitialPrinterName() + " " + getName(); }

    public String getDriverName() { return driverName; }
    public UUID getId() { return id; }
    public String getInitialPrinterName() { return initialPrinterName; }
    public boolean getIsDefaultPrinter() { return defaultPrinter; }
    public String getLocation() { return location; }
    /**
     * Marked as an override of DiscoveredPrinterInformation; the Wi-Fi path sets it to the service
     * name, the same value it stores as the initial printer name.
     */
    @Override
    public String getName() { return name; }
    public ConnectionContext getPiclConnectionContext() { return piclConnectionContext; }
    public PrinterStatus getStatus() { return status; }
    public boolean getSupportsCopiesAndCollating() { return supportsCopiesAndCollating; }
    public boolean isBmpProtocol() { return bmpProtocol; }
    public boolean isDirectPrinter() { return directPrinter; }
    public boolean isInitialized() { return initialized; }
    public boolean isPiclEnabled() { return piclEnabled; }
    public boolean isSupportsColor() {
        return supportsColor;
    }

    public void setComment(String comment) { this.comment = comment; }
    public void setConnectionType(ConnectionType connectionType) { this.connectionType = connectionType; }
    public void setDirectPrinter(boolean directPrinter) { this.directPrinter = directPrinter; }
    public void setDriverName(String driverName) { this.driverName = driverName; }
    public void setId(UUID id) { this.id = id; }
    public void setInitialPrinterName(String initialPrinterName) { this.initialPrinterName = initialPrinterName; }
    public void setInitialized(boolean initialized) { this.initialized = initialized; }
    public void setIsBmpProtocol(boolean bmpProtocol) { this.bmpProtocol = bmpProtocol; }
    public void setIsDefaultPrinter(boolean defaultPrinter) { this.defaultPrinter = defaultPrinter; }
    public void setLocation(String location) { this.location = location; }
    public void setName(String name) { this.name = name; }
    /**
     * Stores the given reference as is, so the caller and this record share one context object.
     */
    public void setPiclConnectionContext(ConnectionContext connectionContext) { this.piclConnectionContext = connectionContext; }
    public void setPiclEnabled(boolean piclEnabled) { this.piclEnabled = piclEnabled; }
    public void setStatus(PrinterStatus status) { this.status = status; }
    public void setSupportsColor(boolean supportsColor) {
        this.supportsColor = supportsColor;
    }
    public void setSupportsCopiesAndCollating(boolean supportsCopiesAndCollating) { this.supportsCopiesAndCollating = supportsCopiesAndCollating; }
}
