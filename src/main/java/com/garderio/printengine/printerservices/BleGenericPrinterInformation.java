package com.garderio.printengine.printerservices;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A printer reached over Bluetooth LE. The connection token is the device's MAC address. The
 * session ownership GUID identifies this app's session to printers that keep one owner at a time.
 */
public class BleGenericPrinterInformation extends PrinterInformation {

    /**
     * Length of the session id the printer stores: the 16 GUID bytes followed by zero bytes.
     */
    public static final int SessionIdWithPrinterExtensionLength = 36;

    public String connectionToken;
    public UUID sessionOwnershipGuid;
    public boolean appIniting;

    /**
     * Starts with a new random session ownership GUID. A printer loaded from storage gets its saved
     * GUID back through setSessionOwnershipGuid.
     */
    public BleGenericPrinterInformation(String connectionToken) {
        this.connectionToken = connectionToken;
        this.sessionOwnershipGuid = UUID.randomUUID();
    }

    public String getConnectionToken() { return connectionToken; }
    public UUID getSessionOwnershipGuid() { return sessionOwnershipGuid; }
    public boolean isAppIniting() { return appIniting; }

    public void setSessionOwnershipGuid(UUID sessionOwnershipGuid) { this.sessionOwnershipGuid = sessionOwnershipGuid; }
    public void setAppIniting(boolean appIniting) { this.appIniting = appIniting; }

    /**
     * The GUID as 16 bytes: most significant half first, each half big-endian.
     */
    public byte[] SessionOwnershipGuidAsBytes() {
        return ByteBuffer.allocate(16)
                .putLong(sessionOwnershipGuid.getMostSignificantBits())
                .putLong(sessionOwnershipGuid.getLeastSignificantBits())
                .array();
    }

    /**
     * The value written to the printer's session id: the 16 GUID bytes, then zero bytes up to 36.
     * Clearing the session writes the same layout for the all-zero GUID.
     */
    public byte[] SessionOwnershipGuidAsBytesWithPrinterExtension() {
        return ByteBuffer.allocate(SessionIdWithPrinterExtensionLength)
                .put(SessionOwnershipGuidAsBytes())
                .array();
    }
}
