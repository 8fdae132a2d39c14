/*
 * Wraps the PICL base printer as an IPrinter. Printing and part-info queries go to the base class
 * implementations, while the printer information lives in this class's public field, set from the
 * constructor. getName always returns null and setName ignores its value, so this type carries no
 * name of its own.
 */
package app.printer.discovery;

import android.content.Context;

import com.garderio.printengine.printerservices.BiDiPartInfo;
import com.garderio.printengine.printerservices.IPrinter;
import com.garderio.printengine.printerservices.PiclBasePrinter;
import com.garderio.printengine.printerservices.PrintToPrinterResult;
import com.garderio.printengine.printerservices.PrinterInformation;

import java.io.OutputStream;

/**
 * Printer that supports PICL protocol
 */
public final class PiclPrinter extends PiclBasePrinter implements IPrinter {
    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String value) {

    }

    @Override
    public PrinterInformation getPrinterInfo() {
        return this.printerInfo;
    }

    @Override
    public void setPrinterInfo(PrinterInformation value) {
        this.printerInfo = value;
    }

    public PrinterInformation printerInfo;

    @Override
    public PrintToPrinterResult PrintToPrinter(OutputStream outputStream, boolean isDirectPrint) {
        // Passes the stream and direct-print flag unchanged to the base implementation and returns
        // its result.
        return super.PrintToPrinterImplementation(outputStream, isDirectPrint);
    }

    @Override
    public BiDiPartInfo GetPartInfo() {
        return GetPartInfoImplementation();
    }

    /**
     * Creates new PICL printer
     *
     * @param context application context
     * @param info    printer information
     */
    public PiclPrinter(Context context, PrinterInformation info) {
        super(context, info);

        // getPrinterInfo reads only this class's field, so without this call it would return null.
        setPrinterInfo(info);
    }
}
