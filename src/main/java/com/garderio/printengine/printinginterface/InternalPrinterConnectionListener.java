package com.garderio.printengine.printinginterface;

import com.garderio.printengine.ble.BlePiclState;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;

/**
 * Told by the PICL service and the BLE monitoring engine when the connection or the printer's
 * properties change.
 */
public interface InternalPrinterConnectionListener {
    /**
     * New property values read from a BLE printer that does not speak PICL.
     */
    void BleBiDiPropertiesChanged(BleGenericPrinterInformation information, BlePiclState state);

    void ServiceStatusChanged();

    void BiDiPropertiesChanged();

    void PrintQueueChanged();
}
