package com.garderio.printengine.printerservices;

import android.content.Context;

import com.garderio.printengine.monitoringengine.PICLService;
import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetResponse;
import com.garderio.printengine.monitoringengine.PrinterConnectionHelper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * A printer reached through the PICL service (Wi-Fi, Bluetooth Classic). Jobs and part queries go
 * over the session the connection helper's PICL service holds, so the printer must be connected
 * first.
 */
public abstract class PiclBasePrinter {
    public final Context context;
    public final PrinterInformation printerInformation;

    public PiclBasePrinter(Context context, PrinterInformation printerInformation) {
        this.context = context;
        this.printerInformation = printerInformation;
    }

    /**
     * Sends the encoded job, which the print processor wrote to a ByteArrayOutputStream, as print
     * data. Fails when the session is not fully connected or the write fails.
     */
    public PrintToPrinterResult PrintToPrinterImplementation(OutputStream outputStream, boolean isDirectPrint) {
        try {
            byte[] job = ((ByteArrayOutputStream) outputStream).toByteArray();
            if (PrinterConnectionHelper.PICLServiceInstance().SendPrintData(job, false)) {
                return new PrintToPrinterResult(true, null);
            }
            return new PrintToPrinterResult(false, new Exception("Unable to send print data to the printer"));
        } catch (Exception e) {
            return new PrintToPrinterResult(false, e);
        }
    }

    /**
     * Asks the printer for its substrate properties. Null when the printer gave no answer.
     */
    public BiDiPartInfo GetPartInfoImplementation() {
        PICLService piclService = PrinterConnectionHelper.PICLServiceInstance();
        PropertyGetResponse[] responses = piclService.RequestPartInformation();
        return responses.length > 0 ? new BiDiPartInfo() : null;
    }
}
