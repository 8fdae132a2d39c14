/*
 * Prints small designs with Type1DirectPrintProcessor for the M211, M511 and M611 drivers and
 * decodes the job bytes with PrintJobDecoder. The tests check page size per dpi, drawing
 * placement, label order under copies and collation, printer-side copies, the label saver row and
 * cut commands. design builds a portrait region with one filled black rectangle per label. print
 * wraps that region in PrintOptions and a minimal IPrinter and runs the processor into memory.
 * side and order reduce each decoded page to L, R or ? by sampling two dots.
 */
package com.garderio.printengine.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.common.EndOfJobCutOption;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.labeleditor.renderers.droid.DroidDrawingContextFactory;
import com.garderio.printengine.labelpartsdb.LabelOutputOrientation;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.printerservices.BiDiPartInfo;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printerservices.IPrinter;
import com.garderio.printengine.printerservices.PrintToPrinterResult;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.printing.enums.CopiesToPrint;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.entities.RectangleEntity;
import com.garderio.printengine.udf.entities.RichTextEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.PrintJobDecoder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Type1DirectPrintProcessorTest {
    /**
     * Label size in inches; LabelPartInfo takes ten-thousandths of an inch, so 1.0 becomes 10000
     * and 0.5 becomes 5000.
     */
    private static final double WIDTH = 1.0;
    private static final double HEIGHT = 0.5;

    /**
     * A portrait label WIDTH x HEIGHT inches; label n holds a black rectangle {x, y, w, h} (inches).
     */
    private static Region design(double[]... rectangles) {
        LabelPartInfo part = new LabelPartInfo();
        part.setWidth(WIDTH * 10000);
        part.setHeight(HEIGHT * 10000);
        part.setOutputOrientation(LabelOutputOrientation.Portrait);
        Design design = new Design();
        Region region = part.createRegion(design);
        region.setLabelPartInfo(part);
        design.getRegions().add(region);
        for (int label = 0; label < rectangles.length; label++) {
            RectangleEntity rectangle = new RectangleEntity();
            rectangle.setPosition(new Point(rectangles[label][0], rectangles[label][1]));
            rectangle.setWidth(rectangles[label][2]);
            rectangle.setHeight(rectangles[label][3]);
            rectangle.setFilled(true);
            rectangle.setBackColor(Colors.BLACK);
            // The loop index is the label number, so rectangle n lands on label n.
            region.addLabelEntity(rectangle, label);
        }
        // The last printable label is the last index, e.g. two rectangles give 1, so every built
        // label prints.
        region.getLabelContents().setLastPrintableLabelNumber(rectangles.length - 1);
        return region;
    }

    /**
     * Prints the region with the options LabelPrintJob.print sets, and decodes the job bytes.
     */
    private static PrintJobDecoder.Job print(String driver, Region region, int copies, boolean collate, EndOfJobCutOption cut, boolean printerCopies) throws Exception {
        // Row 1 starts at the first slot; the label saver test passes 2 to start one slot later.
        return print(driver, region, copies, collate, cut, printerCopies, 1);
    }

    private static PrintJobDecoder.Job print(String driver, Region region, int copies, boolean collate, EndOfJobCutOption cut, boolean printerCopies, int labelSaverRow) throws Exception {
        // Only the driver name and the copies flag set below vary between tests.
        PrinterInformation information = new BleGenericPrinterInformation("00:11:22:33:44:55");
        information.setDriverName(driver);
        // True means the printer makes copies itself, so the job carries a copy count instead of
        // repeated pages.
        information.setSupportsCopiesAndCollating(printerCopies);
        PrintOptions options = new PrintOptions();
        options.setLabelPartInfo(region.getLabelPartInfo());
        options.setCopiesToPrint(CopiesToPrint.UserLabelCopies);
        options.setEndOfJobCutOption(cut);
        options.setCollate(collate);
        options.setLabelCopies(copies);
        options.setLabelSaverRow(labelSaverRow);
        // Supplies only the name and printer information; the print and part info methods return
        // null.
        options.setSelectedPrinter(new IPrinter() {
            public String getName() { return driver; }
            public void setName(String value) { }
            public PrinterInformation getPrinterInfo() { return information; }
            public void setPrinterInfo(PrinterInformation value) { }
            public PrintToPrinterResult PrintToPrinter(OutputStream outputStream, boolean isDirectPrint) { return null; }
            public BiDiPartInfo GetPartInfo() { return null; }
        });
        // The trailer is turned off for every driver except M211.
        if (!driver.equals(PrinterData.M211PrinterName)) options.setDontPrintTrailer(Boolean.TRUE);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The job goes to memory and is decoded from there.
        new Type1DirectPrintProcessor().Print(options, information, region, new DroidDrawingContextFactory(), bos);
        return PrintJobDecoder.decode(bos.toByteArray());
    }

    /**
     * "L" or "R" for a page whose dots are in the left or right half, "?" otherwise.
     */
    private static String side(PrintJobDecoder.Page page) {
        // Samples the middle row at 1/5 and 4/5 of the width. On a 203-dot page these are x = 40
        // and x = 162. A rectangle over 0 to 0.4 inch is dark only at the first, giving "L", and
        // one over 0.6 to 1.0 inch only at the second, giving "R".
        int middle = page.height / 2;
        boolean left = page.dark(page.width / 5, middle);
        boolean right = page.dark(page.width * 4 / 5, middle);
        return left && !right ? "L" : right && !left ? "R" : "?";
    }

    @Test(timeout = 60000)
    public void eachPrinterPrintsTheLabelAtItsDpiWithTheDrawingInPlace() throws Exception {
        String[] drivers = {PrinterData.M211PrinterName, PrinterData.M511PrinterName, PrinterData.M611PrinterName};
        // Expected dpi for each driver, in the same order as drivers.
        int[] dpis = {203, 300, 300};
        for (int i = 0; i < drivers.length; i++) {
            int dpi = dpis[i];
            // A 0.5 x 0.25 inch rectangle at the origin covers the top left quarter of the 1 x 0.5
            // inch label.
            PrintJobDecoder.Job job = print(drivers[i], design(new double[]{0, 0, 0.5, 0.25}), 1, false, EndOfJobCutOption.EndOfLabel, false);

            assertEquals(drivers[i], 1, job.pages.size());
            PrintJobDecoder.Page page = job.pages.get(0);
            // Sizes truncate, e.g. 0.5 inch at 203 dpi is 101.5 and becomes 101 dots.
            assertEquals(drivers[i], (int) (WIDTH * dpi), page.width);
            assertEquals(drivers[i], (int) (HEIGHT * dpi), page.height);
            // One decoded row for each dot line of the page.
            assertEquals(drivers[i], page.height, page.rows.size());
            // The rectangle covers the top left quarter; its border may add a dot or two
            int inside = 0;
            for (int y = 0; y < page.height; y++) {
                for (int x = 0; x < page.width; x++) {
                    // Counts dark dots inside the rectangle plus 2 dots of slack on each far edge.
                    if (page.dark(x, y) && x < 0.5 * dpi + 2 && y < 0.25 * dpi + 2) inside++;
                }
            }
            // Every dark dot lies inside that area, so nothing was drawn elsewhere.
            assertEquals(drivers[i], page.darkPixels(), inside);
            // At 300 dpi the lower bound is (150 - 2) * (73) = 148 * 73 = 10804 dots, so the
            // rectangle is nearly full.
            assertTrue(drivers[i], inside >= (0.5 * dpi - 2) * (0.25 * dpi - 2));
        }
    }

    @Test(timeout = 60000)
    public void copiesAndCollationGiveTheLabelOrder() throws Exception {
        // Label 0 reads "L" and label 1 reads "R".
        Region region = design(new double[]{0, 0, 0.4, 0.5}, new double[]{0.6, 0, 0.4, 0.5});

        // Two collated copies repeat the whole set; two uncollated copies repeat each label in
        // place.
        assertEquals("LRLR", order(print(PrinterData.M611PrinterName, region, 2, true, EndOfJobCutOption.EndOfLabel, false)));
        assertEquals("LLRR", order(print(PrinterData.M211PrinterName, region, 2, false, EndOfJobCutOption.EndOfLabel, false)));

        // A printer that makes the copies itself gets each label once, with the copies and collation
        PrintJobDecoder.Job job = print(PrinterData.M511PrinterName, region, 3, true, EndOfJobCutOption.EndOfLabel, true);
        assertEquals("LR", order(job));
        // The copy count and collation travel in the job, not as repeated pages.
        assertEquals(Integer.valueOf(3), job.copies);
        assertEquals(Boolean.TRUE, job.collate);

        // With zones the job counts the labels up to the last one with text: a third label
        // without text is left out of the collated copies
        Region zoned = design(new double[]{0, 0, 0.4, 0.5}, new double[]{0.6, 0, 0.4, 0.5}, new double[]{0.45, 0, 0.1, 0.5});
        zoned.getZoneContainer(UUID.randomUUID(), 0, true);
        for (int label = 0; label < 2; label++) {
            RichTextEntity text = new RichTextEntity();
            text.getValue().setText("label " + label);
            // The texts themselves do not print, so each page still reads L or R from its
            // rectangle.
            text.setCanPrint(false);
            zoned.addLabelEntity(text, label);
        }
        // The third label's narrow centre rectangle would read "?" if printed; "LRLR" shows it was
        // left out.
        assertEquals("LRLR", order(print(PrinterData.M611PrinterName, zoned, 2, true, EndOfJobCutOption.EndOfLabel, false)));

        // Starting at the second row leaves the first slot blank
        job = print(PrinterData.M611PrinterName, design(new double[]{0, 0, 0.4, 0.5}), 1, false, EndOfJobCutOption.EndOfLabel, false, 2);
        assertEquals(2, job.pages.size());
        // The first page is the blank slot, with no dark dots at all.
        assertEquals(0, job.pages.get(0).darkPixels());
        assertEquals("L", side(job.pages.get(1)));
    }

    private static String order(PrintJobDecoder.Job job) {
        // The page count the job declares must equal the pages decoded.
        assertEquals(job.pageCount, job.pages.size());
        StringBuilder order = new StringBuilder();
        for (PrintJobDecoder.Page page : job.pages) order.append(side(page));
        return order.toString();
    }

    @Test(timeout = 60000)
    public void cutOptionsGiveTheCutCommands() throws Exception {
        Region region = design(new double[]{0, 0, 0.4, 0.5}, new double[]{0.6, 0, 0.4, 0.5});
        EndOfJobCutOption[] cuts = {EndOfJobCutOption.EndOfLabel, EndOfJobCutOption.EndOfJob, EndOfJobCutOption.Never};
        // Cut after each page for EndOfLabel, only after the last for EndOfJob, and never for
        // Never, across the two pages of one copy.
        String[] expected = {"[true, true]", "[false, true]", "[false, false]"};
        for (String driver : new String[]{PrinterData.M211PrinterName, PrinterData.M511PrinterName, PrinterData.M611PrinterName}) {
            for (int i = 0; i < cuts.length; i++) {
                PrintJobDecoder.Job job = print(driver, region, 1, false, cuts[i], false);
                List<Boolean> cutAfter = new ArrayList<>();
                for (PrintJobDecoder.Page page : job.pages) cutAfter.add(page.cut);
                assertEquals(driver + " " + cuts[i], expected[i], cutAfter.toString());
                // One document per page for the command stream, one block per page for the JSON
                assertEquals(driver + " " + cuts[i], job.pageCount, job.documents);
            }
        }
    }
}
