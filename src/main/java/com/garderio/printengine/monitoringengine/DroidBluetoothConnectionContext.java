package com.garderio.printengine.monitoringengine;

import java.util.Objects;

/**
 * MAC address of a printer reached over Bluetooth Classic.
 */
public class DroidBluetoothConnectionContext extends ConnectionContext {

    private final String macAddress;

    public DroidBluetoothConnectionContext(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Contexts with the same address are equal.
     */
    @Override
    public boolean Equals(Object obj) {
        if (!(obj instanceof DroidBluetoothConnectionContext))
            return false;

        return Objects.equals(getMacAddress(), ((DroidBluetoothConnectionContext) obj).getMacAddress());
    }

    public String getMacAddress() {
        return macAddress;
    }
}
