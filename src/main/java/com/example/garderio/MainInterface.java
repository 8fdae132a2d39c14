/*
 * Callbacks through which a presenter reports template names, printer details, progress, the
 * discovery object and messages to its screen.
 */
package com.example.garderio;

import com.garderio.api.printerconnection.PrinterDetails;
import com.garderio.api.printerdiscovery.PrinterDiscovery;

public interface MainInterface {
    void getTemplate(String templateName);

    void setPrinterDetails(PrinterDetails printerDetails, boolean showDetailPage);

    void showProgress();

    void hideProgress();

    void sendPrintDiscovery(PrinterDiscovery printerDiscovery);

    void showToast(String s);
}
