/*
 * Mutable holder that pairs a printer's information with its BLE PICL state, exposed through
 * public fields and also through plain getters and setters.
 */
package com.garderio.printengine.ble;

import com.garderio.printengine.printerservices.PrinterInformation;

public class BlePrinterPiclStateChangedEventArgs {
        /**
         * Public, so callers can change it without the setter.
         */
        public PrinterInformation printerInformation;
        public BlePiclState piclState;

        public BlePiclState getPiclState() {
            return piclState;
        }

        public PrinterInformation getPrinterInformation() {
            return printerInformation;
        }

        public void setPiclState(BlePiclState piclState) {
            this.piclState = piclState;
        }

        public void setPrinterInformation(PrinterInformation printerInformation) {
            this.printerInformation = printerInformation;
        }
}
