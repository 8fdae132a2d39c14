/*
 * Pairs a printer's PrinterData with the file name of its image. The static list is filled once,
 * when the class is initialized, by finding each of three drivers in PrinterData.PrinterDataList
 * by driver name.
 */
package printer;

import com.garderio.printengine.common.PrinterData;

import java.util.ArrayList;

public final class PrinterImageEntry {
    public final PrinterData getPrinterData() {
        return printerData;
    }

    public final String getImageName() {
        return imageName;
    }

    /**
     * get() throws if a driver is absent from PrinterDataList, and during class initialization
     * that shows up as ExceptionInInitializerError.
     */
    public static ArrayList<PrinterImageEntry> printers = new ArrayList<PrinterImageEntry>(){
        {
            add(new PrinterImageEntry(PrinterData.PrinterDataList.stream().filter(mu -> mu.getDriverName().equals(PrinterData.M611PrinterName)).findFirst().get(), "printer_m611.png"));
            add(new PrinterImageEntry(PrinterData.PrinterDataList.stream().filter(mu -> mu.getDriverName().equals(PrinterData.M211PrinterName)).findFirst().get(), "printer_m211.png"));
            add(new PrinterImageEntry(PrinterData.PrinterDataList.stream().filter(mu -> mu.getDriverName().equals(PrinterData.M511PrinterName)).findFirst().get(), "printer_m511.png"));
        }
    };

    public PrinterData printerData;

    public String imageName;

    public PrinterImageEntry(PrinterData printerData, String imageName)
    {
        this.printerData = printerData;
        this.imageName = imageName;
    }

}
