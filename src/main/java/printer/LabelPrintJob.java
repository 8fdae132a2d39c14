/*
 * Builds one print job for a label and sends it to a printer. A constructor fixes the region, the
 * label part info and the job-level PrintOptions. Template jobs take these from the first region
 * of the design, and bitmap jobs get a new region sized by applyLabelZone. print() works on a
 * clone of those options and adjusts it for orientation, printer kind and driver. It then renders
 * either the template region or the bitmap into a byte buffer with Type1DirectPrintProcessor,
 * hands the bytes to the printer made by PrinterFactory, and reduces the outcome to
 * PrintingSucceeded or PrintingFailed.
 */
package printer;

import android.content.Context;

import com.garderio.api.printerconnection.CutOption;
import com.garderio.api.printerconnection.PrintingOptions;
import com.garderio.api.printerconnection.PrintingStatus;
import com.garderio.api.templates.Template;
import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.ble.IBlePrinterToolKit;
import com.garderio.printengine.ble.Operations.PrintJobOperation;
import com.garderio.printengine.common.EndOfJobCutOption;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.labeleditor.renderers.droid.DroidDrawingContextFactory;
import com.garderio.printengine.labelpartsdb.LabelOutputOrientation;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.labelpartsdb.LabelZoneInfo;
import com.garderio.printengine.labelpartsdb.ZoneType;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printerservices.BluetoothPrinterInformation;
import com.garderio.printengine.printerservices.IPrinter;
import com.garderio.printengine.printerservices.PrintToPrinterResult;
import com.garderio.printengine.printerservices.PrinterFactory;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.printerservices.WifiPrinterInformation;
import com.garderio.printengine.printing.PrintOptions;
import com.garderio.printengine.printing.PrintRange;
import com.garderio.printengine.printing.Type1DirectPrintProcessor;
import com.garderio.printengine.printing.enums.CopiesToPrint;
import com.garderio.printengine.printing.enums.LabelsToPrint;
import com.garderio.printengine.printinginterface.PrinterDetailsImpl;
import com.garderio.printengine.templateinterface.TemplateImpl;
import com.garderio.printengine.udf.Region;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

public final class LabelPrintJob {
    /**
     * Area passed to the print processor; it is taken from the template design, or created new and
     * sized for a bitmap job.
     */
    public final Region region;

    /**
     * When non-null, print() renders this bitmap instead of the region's template content; only
     * the two bitmap constructors set it.
     */
    public BitmapImage bitmapImage;
    public final PrinterInformation printerInformation;

    /**
     * Label part handed to the per-call print options; its output orientation decides whether
     * print() swaps the adjustment axes.
     */
    public LabelPartInfo labelPartInfo;

    public final void setLabelCopies(int labelCopies) {
        printOptions.setLabelCopies(labelCopies);
    }

    /**
     * Maps the public CutOption onto the engine's EndOfJobCutOption one to one; a value outside
     * the three cases keeps the EndOfJob default set first.
     */
    public final void setCutOption(CutOption cutOption) {
        EndOfJobCutOption endOfJobCutOption = EndOfJobCutOption.EndOfJob;
        switch (cutOption){
            case EndOfJob:
                endOfJobCutOption = EndOfJobCutOption.EndOfJob;
                break;
            case EndOfLabel:
                endOfJobCutOption = EndOfJobCutOption.EndOfLabel;
                break;
            case Never:
                endOfJobCutOption = EndOfJobCutOption.Never;
                break;
        }
        printOptions.setEndOfJobCutOption(endOfJobCutOption);
    }

    /**
     * Job-level options filled by the constructors and the two setters; print() reads from this
     * object and does its per-call changes on a clone.
     */
    public final PrintOptions printOptions = new PrintOptions();

    public final PrintingStatus print(Context context) {

        // Per-call settings are made on the object returned by Clone(), while this field still
        // supplies the original adjustment values read just below.
        PrintOptions localPrintOptions = printOptions.Clone();

        // Landscape output swaps the two adjustments: horizontal 2 and vertical 5 on printOptions
        // become horizontal 5 and vertical 2 on the local options. Both values are read from
        // printOptions, so the second setter is not fed the first one's result.
        if (labelPartInfo.getOutputOrientation() == LabelOutputOrientation.Landscape) {
            localPrintOptions.setPrintAdjustmentHorizontal(printOptions.getPrintAdjustmentVertical());
            localPrintOptions.setPrintAdjustmentVertical(printOptions.getPrintAdjustmentHorizontal());
        }
        try {
            PrinterInformation printerInformation = this.printerInformation;
            localPrintOptions.setLabelPartInfo(labelPartInfo);
            localPrintOptions.setCopiesToPrint(CopiesToPrint.UserLabelCopies);
            localPrintOptions.setEndOfJobCutOption(printOptions.getEndOfJobCutOption());
            localPrintOptions.setCollate(printOptions.getCollate());
            // With range printing, every range is given the job-level copy count, so the
            // constructor's number of copies applies to each range.
            if (localPrintOptions.getLabelsToPrint() == LabelsToPrint.Ranges) {
                for (PrintRange range : localPrintOptions.getPrintRanges()) {
                    range.setLabelCopies(printOptions.getLabelCopies());
                }
            }
            Type1DirectPrintProcessor type1DirectPrintProcessor = new Type1DirectPrintProcessor();
            DroidDrawingContextFactory iDrawingContextFactory = new DroidDrawingContextFactory();
            PrinterFactory printerFactory = new PrinterFactory();
            IPrinter printer;
            // A failure while creating the printer is caught by the outer handler and reported as
            // PrintingFailed.
            printer = printerFactory.CreatePrinter(context, printerInformation);
            Exception exception;
            PrintToPrinterResult printToPrinterResult = null;
            localPrintOptions.setSelectedPrinter(printer);

            try {
                // Only Bluetooth Classic, Wi-Fi and generic BLE printer information is accepted;
                // any other kind throws, and the catch below turns that into PrintingFailed.
                if (!(printerInformation instanceof BluetoothPrinterInformation)
                        && !(printerInformation instanceof WifiPrinterInformation)
                        && !(printerInformation instanceof BleGenericPrinterInformation))
                    throw new IllegalArgumentException("printer not supported");
                // For every driver except M211PrinterName the trailer is suppressed whatever
                // forReprint was given to the constructor; for that driver the constructor's
                // setting is not overridden here.
                if (!printerInformation.getDriverName().equals(PrinterData.M211PrinterName))
                    localPrintOptions.setDontPrintTrailer(Boolean.TRUE);
                // Holds the rendered printer data in memory; nothing reaches the printer until one
                // of the calls below is given this buffer.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // A template job, with no bitmap, is rendered from region; a bitmap job renders
                // the bitmap with the same region, options and drawing context factory.
                if (bitmapImage == null) {
                    type1DirectPrintProcessor.Print(localPrintOptions, printerInformation, region, iDrawingContextFactory, bos);
                } else {
                    type1DirectPrintProcessor.Print(bitmapImage, localPrintOptions, printerInformation, region, iDrawingContextFactory, bos);
                }
                // Printers that implement the BLE toolkit are driven through a PrintJobOperation:
                // printMultiple by default, printFullPicl for PICL or BMP protocol, otherwise
                // print(bos) for the M211PrinterName driver. The protocol check comes first, so a
                // PICL-enabled printer of that driver still uses printFullPicl.
                if (printer instanceof IBlePrinterToolKit) {

                    IBlePrinterToolKit printerTool = (IBlePrinterToolKit) printer;


                    Callable<PrintJobOperation> callable = () -> printerTool.printMultiple(bos, localPrintOptions);
                    if (printerInformation.isPiclEnabled() || printerInformation.isBmpProtocol()) {
                        callable = () -> printerTool.printFullPicl(bos, localPrintOptions);
                    } else if (printerInformation.getDriverName().equals(PrinterData.M211PrinterName)) {
                        callable = () -> printerTool.print(bos);
                    }

                    PrintJobOperation printJobOperation = callable.call();

                    // Any other job status gives a failed result.
                    if (printJobOperation.jobStatus() == PrintJobOperation.PrintJobStatus.PrintedOk) {
                        printToPrinterResult = new PrintToPrinterResult(true, null);
                    } else if (printJobOperation.jobStatus() == PrintJobOperation.PrintJobStatus.NeedsReprint) {
                        // The exception attached here is rethrown below and then caught, so the
                        // caller still sees only PrintingFailed.
                        printToPrinterResult = new PrintToPrinterResult(false, new Exception("Printing Failed...Needs to Reprint"));
                    } else {
                        printToPrinterResult = new PrintToPrinterResult(false, null);
                    }

                } else {
                    // Printers without the BLE toolkit take the whole buffer through
                    // PrintToPrinter, with false as the second argument.
                    Callable<PrintToPrinterResult> callable = () -> printer.PrintToPrinter(bos, false);

                    printToPrinterResult = callable.call();
                }
                // Success when the result is missing or ReturnCode is true. A failed result with
                // no exception is reported as PrintingFailed.
                if (printToPrinterResult == null || printToPrinterResult.ReturnCode) {
                    return PrintingStatus.PrintingSucceeded;
                } else {
                    if ((exception = printToPrinterResult.Exception) != null) {
                        throw exception;
                    } else return PrintingStatus.PrintingFailed;

                }
            } catch (Exception exception1) {
                return PrintingStatus.PrintingFailed;
            }

        } catch (Exception exception) {
            return PrintingStatus.PrintingFailed;
        }

    }


    /**
     * @param template The Template object representing the design.
     * @param printingOptions The PrintingOptions object containing number of copies and end of job cut option.
     * @param printerInformation The PrinterInformation object representing the connected printer.
     */
    public LabelPrintJob(Template template, PrintingOptions printingOptions, PrinterInformation printerInformation, Boolean forReprint){

        // Template jobs use the first region of the design, which get(0) and firstElement() both
        // read; the template must be a TemplateImpl for the cast to succeed.
        region = ((TemplateImpl) template).getDesign().getRegions().get(0);

        this.labelPartInfo = ((TemplateImpl) template).getDesign().getRegions().firstElement().getLabelPartInfo();

        this.printerInformation = printerInformation;
        // bitmapImage stays null, so print() takes the template rendering path. These four option
        // steps are the same in all three constructors: trailer from forReprint, collation, cut
        // option and copy count.
        printOptions.setDontPrintTrailer(forReprint);
        printOptions.setCollate(printingOptions.getIsCollated());
        setCutOption(printingOptions.getCutOption());
        setLabelCopies(printingOptions.getNumberOfCopies());
    }

    /**
     * bitmapImage is assigned before applyLabelZone because that method reads its pixel size
     * outside Wi-Fi Direct.
     */
    public LabelPrintJob(BitmapImage image, PrinterDetailsImpl printerDetails, PrintingOptions printingOptions, PrinterInformation printerInformation, Boolean forReprint) {

        this.bitmapImage = image;

        region = new Region();

        this.printerInformation = printerInformation;

        // The first zone typed Printable is chosen; with no label part, or no printable zone, null
        // is passed and applyLabelZone falls back to the substrate size.
        applyLabelZone(printerDetails, printerDetails.getLabelPartInfo() != null ? printerDetails.getLabelPartInfo().getZones().stream().
                filter(x -> x.getZoneType() == ZoneType.Printable).findFirst().orElse(null) : null);

        printOptions.setDontPrintTrailer(forReprint);
        printOptions.setCollate(printingOptions.getIsCollated());
        setCutOption(printingOptions.getCutOption());
        setLabelCopies(printingOptions.getNumberOfCopies());
    }


    /**
     * Works like the other bitmap constructor, but the given width and height replace whatever
     * applyLabelZone computed; the label part info chosen there is kept.
     */
    public LabelPrintJob(BitmapImage image,Double width, Double height, PrinterDetailsImpl printerDetails, PrintingOptions printingOptions, PrinterInformation printerInformation, Boolean forReprint) {

        this.bitmapImage = image;

        region = new Region();

        this.printerInformation = printerInformation;

        applyLabelZone(printerDetails, printerDetails.getLabelPartInfo() != null ? printerDetails.getLabelPartInfo().getZones().stream().
                filter(x -> x.getZoneType() == ZoneType.Printable).findFirst().orElse(null) : null);

        region.setWidth(width);
        region.setHeight(height);

        region.setLabelPartInfo(labelPartInfo);

        printOptions.setDontPrintTrailer(forReprint);
        printOptions.setCollate(printingOptions.getIsCollated());
        setCutOption(printingOptions.getCutOption());
        setLabelCopies(printingOptions.getNumberOfCopies());
    }

    /**
     * Chooses the label part, sizes region for a bitmap job, then names the part. Zone sizes are
     * divided by 10000, so a zone width of 20000 gives 2.0, while substrate sizes are used as
     * given.
     */
    public final void applyLabelZone(PrinterDetailsImpl printerDetails, LabelZoneInfo labelZoneInfo){

        if (labelZoneInfo != null) {
            this.labelPartInfo = printerDetails.getLabelPartInfo();
            // Outside Wi-Fi Direct only the width comes from the zone and the height follows the
            // bitmap: width 2.0 with a 400 by 200 pixel bitmap gives 2.0 * 400 / 200 = 4.0. Wi-Fi
            // Direct takes both sides from the zone.
            if (!printerDetails.state.wifiDirect) {
                // height adjust to aspect to match the label.
                region.setWidth(labelZoneInfo.getWidth() / 10000.0);
                region.setHeight(labelZoneInfo.getWidth() / 10000.0 * (double)
                        this.bitmapImage.PixelWidth() / this.bitmapImage.PixelHeight());
            }else{
                region.setWidth(labelZoneInfo.getWidth() / 10000.0);
                region.setHeight(labelZoneInfo.getHeight() / 10000.0);
            }
        } else {
            // Without a zone, a new LabelPartInfo is used and the substrate sizes the region by
            // the same two rules.
            this.labelPartInfo = new LabelPartInfo();
            if (!printerDetails.state.wifiDirect) {
                // height adjust to aspect to match the label.
                region.setWidth(printerDetails.getSubstrateWidthInInches());
                region.setHeight(printerDetails.getSubstrateWidthInInches() * (double)
                        this.bitmapImage.PixelWidth() / this.bitmapImage.PixelHeight());
            } else {
                region.setWidth(printerDetails.getSubstrateWidthInInches());
                region.setHeight(printerDetails.getSubstrateHeightInInches());
            }
        }

        // A non-empty supply name from the printer state wins; otherwise two drivers get fixed
        // part names, and any other driver leaves the name unchanged.
        if (printerDetails.state.supplyName != null && !printerDetails.state.supplyName.equals("")) {
            this.labelPartInfo.setName(printerDetails.state.supplyName);
        } else if (printerDetails.state.driverName.equals(PrinterData.M211PrinterName)) {
            this.labelPartInfo.setName("M21-750-499");
        } else if (printerDetails.state.driverName.equals(PrinterData.M511PrinterName)) {

            this.labelPartInfo.setName("M5C-1500-595-WT-BK");
        }

        // The region carries the chosen label part, so rendering uses the same part that print()
        // puts into its options.
        region.setLabelPartInfo(labelPartInfo);
    }
}
