package com.garderio.printengine.printerservices;

import java.io.OutputStream;

/**
 * A printer that print jobs are sent to.
 */
public interface IPrinter {
    String getName();
    void setName(String value);
    PrinterInformation getPrinterInfo();
    void setPrinterInfo(PrinterInformation value);

    /**
     * Sends the encoded job in the stream to the printer.
     */
    PrintToPrinterResult PrintToPrinter(OutputStream outputStream, boolean isDirectPrint);

    BiDiPartInfo GetPartInfo();
}
