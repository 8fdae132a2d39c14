package com.garderio.printengine.printinginterface;

/**
 * Printer status with the title, message and remedy shown for it. A new model has the NoPrinter
 * status and no texts.
 */
public final class PrinterStatusDetailsModel {
    public enum PrinterStatus {
        NoPrinter,
        Connecting,
        Connected,
        Warning,
        Disconnected,
        Error
    }

    public PrinterStatus status = PrinterStatus.NoPrinter;
    public String title;
    public String message;
    public String remedyExplanation;

    public PrinterStatus getCurrentStatus() { return status; }
    public String getMessageTitle() { return title; }
    public String getMessage() { return message; }
    public String getRemedyExplanationMessage() { return remedyExplanation; }

    public void setCurrentStatus(PrinterStatus status) { this.status = status; }
    public void setMessageTitle(String title) { this.title = title; }
    public void setMessage(String message) { this.message = message; }
    public void setRemedyExplanationMessage(String remedyExplanation) { this.remedyExplanation = remedyExplanation; }
}
