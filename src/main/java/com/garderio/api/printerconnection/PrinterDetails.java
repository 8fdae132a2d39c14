package com.garderio.api.printerconnection;

import android.content.Context;
import android.graphics.Bitmap;

import com.garderio.api.printerdiscovery.ConnectionType;
import com.garderio.api.templates.Template;

/**
 * A connected printer: its current status, supply and power details, and the print, cut, feed,
 * power-off and disconnect actions.
 */
public interface PrinterDetails {
    String getPrinterName();
    PrinterStatus getPrinterStatus();
    String getPrinterStatusMessageTitle();
    String getPrinterStatusMessage();
    String getPrinterStatusRemedyExplanationMessage();

    /**
     * Compares the template's part with the supply installed in the printer.
     */
    boolean checkForPartMismatch(Template template);

    String getPrinterModel();
    String getSupplyName();
    String getSupplyDimensions();

    /**
     * Connects again to the last connected printer. Returns true when the printer is connected.
     */
    boolean reconnect();

    PrintingStatus print(Context context, Bitmap bitmap, PrintingOptions printingOptions, Boolean waitForComplete);
    PrintingStatus print(Context context, Bitmap bitmap, Double offsetX, Double offsetY, PrintingOptions printingOptions, Boolean waitForComplete);
    PrintingStatus print(Context context, Template template, PrintingOptions printingOptions, Boolean waitForComplete);

    /**
     * Disconnects and forgets the printer, so it is not connected again on the next start.
     */
    void disconnect();

    /**
     * Disconnects but keeps the printer saved, so reconnect() can find it.
     */
    void disconnectWithoutForget();

    boolean getIsAcConnected();
    Integer getSupplyRemainingPercentage();
    Integer getRibbonRemainingPercentage();
    Integer getBatteryLevelPercentage();
    ConnectionType getConnectionType();
    double getSubstrateWidthInInches();
    double getSubstrateHeightInInches();
    double getSubstrateLeftOffset();
    double getSubstrateVerticalOffset();
    Boolean getIsSupplyPreSized();
    String getYNumber();

    /**
     * Sets the time without activity after which the printer turns itself off.
     */
    void turnOff(int minutes);

    void feed();
    void cutLabel();
    String getRibbonName();
}
