/*
 * A listener gets these values in a list, so one update can report several changed properties at
 * once, such as supply size, ribbon, battery and status text.
 */
package com.garderio.api.printerconnection;

/**
 * Printer properties whose changes are reported to a PrinterUpdateListener.
 */
public enum PrinterProperties {
    AcConnected,
    AutoShutoffTime,
    BatteryChargePercentage,
    CurrentStatus,
    FirmwareVersion,
    JobsInQueue,
    Message,
    MessageTitle,
    RemedyExplanationMessage,
    RibbonPartNumber,
    RibbonRemainingPercent,
    SupplyHeight,
    SupplyIsPreSized,
    SupplyIsTearoff,
    SupplyLeftOffset,
    SupplyName,
    SupplyRemainingPercent,
    SupplyVerticalOffset,
    SupplyWidth,
    SupplyYNumber
}
