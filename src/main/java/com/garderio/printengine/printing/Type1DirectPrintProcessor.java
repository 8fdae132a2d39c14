/*
 * Turns a label region into printer command bytes on an output stream by drawing each page into a
 * bitmap, band by band, and packing it into one-bit monochrome scan lines. A Print overload
 * prepares the region and options, stores them in fields and calls runJob. runJob picks an encoder
 * and resolution from the selected printer's driver name, writes a prologue, drives runPasses and
 * ends the document. runPasses builds one sheet per page with buildPasses, allocates a band
 * bitmap, fills a ColorPanel through renderBands, emits it with spoolPanels, and in a cut pass
 * draws the labels again in cut mode. All steps share state through the fields and the
 * RenderContext in context, so runJob needs region, options and drawables set first.
 */
package com.garderio.printengine.printing;

import android.util.Log;

import androidx.core.util.Pair;

import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.Types.ColorType;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.PointF;
import com.garderio.printengine.common.EndOfJobCutOption;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.labeleditor.renderers.droid.DroidDrawingContextFactory;
import com.garderio.printengine.labelpartsdb.LabelOutputOrientation;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.printing.enums.LabelsToPrint;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;

import app.print.encoder.TagPosition;
import app.print.encoder.PageLabels;
import app.print.encoder.PageLayout;
import app.print.encoder.SheetSettings;
import app.print.encoder.RenderContext;
import app.print.encoder.JsonPageWriter;
import app.print.encoder.BandLayout;
import app.print.encoder.LabelCommandWriter;
import app.print.encoder.LengthPrefixedWriter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Keeps all per-job state in public fields, so one instance runs one job at a time; printing marks
 * a job in progress for the region overload of Print.
 */
public class Type1DirectPrintProcessor {
    /**
     * Created new by runJob and set back to null at its end; renderBands, runPasses, spoolPanels
     * and the panel helpers all read and write the job through it.
     */
    public RenderContext context;
    /**
     * The caller's image in the bitmap overload of Print, null in the region overload; when set,
     * runJob leaves twoSided alone and runPasses uses the whole label length as a single band.
     */
    public BitmapImage bitmap;
    public UUID processorTypeId;
    /**
     * Boxed flag set true by the region overload and false again by the cleanup of both overloads.
     */
    public Boolean printing;
    public Region region;
    public PrintOptions options;
    /**
     * Page layout that buildPasses walks; it must be set before runJob, and both overloads clear
     * it afterwards.
     */
    public PageLayout drawables;
    /**
     * Tag attached to options during a region job and detached in the cleanup.
     */
    public TagPosition offsets;

    public Type1DirectPrintProcessor() {
        // Fixed identifier returned by getProcessorTypeId; every instance gets the same value.
        processorTypeId = UUID.fromString("c7d5bb52-83c7-4937-aa26-584d75a1ff7a");
        printing = false;
    }

    public UUID getProcessorTypeId() {
        return processorTypeId;
    }

    public Boolean getIsPrinting() {
        return printing;
    }

    /**
     * Rejects a null region or a job already in progress on this instance with
     * IllegalArgumentException. It then fixes the label count, folds the margins into the region
     * size, builds the page layout and runs the job. runJob casts the stream to
     * ByteArrayOutputStream, so printStream has to be one.
     */
    public void Print(PrintOptions options, PrinterInformation printer, Region region, DroidDrawingContextFactory ddcFactory, OutputStream printStream) {

        if (region == null || getIsPrinting()) {
            throw new IllegalArgumentException();
        }

        printing = true;

        // Applies the label part info to the region for this printer's driver before any size or
        // content is read from it.
        options.getLabelPartInfo().updateRegionFromPartInfo(region, printer.getDriverName());

        // Sorting happens before the layout is built, so the layout sees the region's entities in
        // sorted order.
        region.sortByZOrder();

        // Only for an all-labels job, the total count becomes one more than the label number of
        // the last content worth printing, or 1 when no such content is found.
        if (options.getLabelsToPrint() == LabelsToPrint.AllLabels)
        {
            LabelContent latestContentWithTextOnIt = null;
            // Zone containers change how the last content is chosen: if any exist, contents are
            // scanned from the end for one with non-blank rich text; otherwise the last printable
            // label number picks the content directly.
            boolean zoneContainersExist = region.getLabelEntities().stream().filter(entity -> entity instanceof ZoneContainerEntity).collect(Collectors.toList()).size() > 0;
            if(zoneContainersExist)
            {
                List<LabelContent> labelContentsList = region.getLabelContents();
                // The outer condition stops at the first match from the end, while the inner break
                // only leaves the entity loop. With contents 0 to 4 and text only in content 2, i
                // runs 4, 3, 2 and stops, and the count becomes 3.
                for (int i = labelContentsList.size() - 1 ; i >= 0 && latestContentWithTextOnIt == null; i--) {
                    LabelContent currentContent = labelContentsList.get(i);
                    List<RichTextEntity> textEntitiesListInCurrentLabelContent = currentContent.getLabelEntities().getNonContainerEntities().stream().filter(entity -> entity instanceof RichTextEntity ).map(element -> (RichTextEntity) element).collect(Collectors.toList());
                    for(RichTextEntity entity : textEntitiesListInCurrentLabelContent)
                    {
                        if(entity == null) continue;
                        // Text is trimmed first, so an entity holding only spaces counts as empty.
                        if(!(entity.getValue().getText().trim()).equals("" ))
                        {
                            latestContentWithTextOnIt = currentContent;
                            break;
                        }
                    }
                }
            }
            else
            {
                latestContentWithTextOnIt = region.getLabelContents().get(region.getLabelContents().getLastPrintableLabelNumber());
            }

            if (latestContentWithTextOnIt == null)
            {
                // Even when no content has text, one label is still printed.
                options.setTotalLabelCount(1);
            }
            else
            {
                // Turns a label number into a count by adding one, so label number 4 gives a count
                // of 5.
                options.setTotalLabelCount(latestContentWithTextOnIt.getLabelNumber() + 1);
            }
        }

        // A new tag is made and attached to options for this job; the finally block below detaches
        // it.
        offsets = new TagPosition();
        this.region = region;
        this.options = options;
        this.options.setTag(offsets);
        this.bitmap = null;

        // An override length on content 0 replaces the region height after dividing by 10000, e.g.
        // 255000 gives 25.5; the division is in double, so fractions are kept.
        LabelContent firstContent = this.region.getLabelContents().find(0);
        if (firstContent != null && firstContent.getOverrideLabelLength() != null) {
            this.region.setHeight(firstContent.getOverrideLabelLength().intValue() / 10000D);
        }

        // The margins are taken out of the size and then set to zero, e.g. width 60 with a left
        // margin of 2 becomes 58 with a margin of 0.
        this.region.setWidth(this.region.getWidth() - this.region.getPageProperties().getLeftMargin());
        this.region.setHeight(this.region.getHeight() - this.region.getPageProperties().getTopMargin());

        this.region.getPageProperties().setLeftMargin(0);
        this.region.getPageProperties().setTopMargin(0);

        // Read after the margins were zeroed, so the offsets take the zeroed values.
        offsets.offsetX = this.region.getPageProperties().getLeftMargin();
        offsets.offsetY = this.region.getPageProperties().getTopMargin();

        // The layout is built from the reduced width and height with no bitmap, which makes runJob
        // and runPasses take their region path.
        this.drawables = new PageLayout(region, options, this.region.getWidth(), this.region.getHeight(), null);

        // The finally block clears the per-job fields and the printing flag even if runJob throws,
        // so the same instance can print again.
        try {
            runJob(ddcFactory, printStream);
        } finally {
            this.offsets = null;
            this.options.setTag(null);
            this.drawables = null;
            this.printing = false;
        }
    }

    /**
     * Prints a ready bitmap. It stores the bitmap, options and region and builds the layout from
     * the region's own size and the bitmap, without the label-count, margin and busy steps of the
     * region overload.
     */
    public void Print(BitmapImage bitmap, PrintOptions options, PrinterInformation printer, Region region, DroidDrawingContextFactory ddcFactory, ByteArrayOutputStream printStream) {
        this.bitmap = bitmap;
        this.options = options;
        this.region = region;

        this.drawables = new PageLayout(region, options, region.getWidth(), region.getHeight(), bitmap);

        runJob(ddcFactory, printStream);

        // Clears the same per-job fields as the region overload.
        this.offsets = null;
        this.options.setTag(null);
        this.drawables = null;
        this.printing = false;
    }

    /**
     * Fills a new RenderContext from the job fields, chooses the encoder and dots per unit from
     * the driver name, writes the prologue, runs the passes for the chosen cut option and ends the
     * document. Every encoder call receives the context, which carries the output stream.
     */
    public final void runJob(DroidDrawingContextFactory ddcFactory, OutputStream OS) {
        context = new RenderContext();

        ((ByteArrayOutputStream)OS).toByteArray();

        context.outputStream = OS;

        context.options = options;

        // twoSided comes from the mirror-print option only for region jobs; bitmap jobs leave it
        // unset.
        if (bitmap == null) {
            context.twoSided = options.getMirrorPrint();
        }

        context.region = region;

        // The job name is the part name up to its first colon, e.g. "Tag:Large" gives "Tag", or
        // empty when the part has no name.
        context.jobName = context.region.getLabelPartInfo().getName() != null ? context.region.getLabelPartInfo().getName().split(":")[0] : "";

        context.options.getLabelPartInfo().getDefaultYNumber();

        // Collating starts on; M511 and M211 switch it off, and noPanelWritten returns false
        // whenever it is off.
        context.collate = true;

        boolean useM500Driver = false;
        ArrayList<SheetSettings> renderPasses;

        // The name is upper-cased with Locale.ROOT, so the match does not depend on the device
        // language. Each case sets an encoder, a resolution and scan mode 0; a name that matches
        // no case leaves the encoder unset.
        switch (context.options.getSelectedPrinter().getPrinterInfo().getDriverName().toUpperCase(Locale.ROOT)) {
            case "M611":
                // M611 writes pages with JsonPageWriter at 300 by 300, keeps collating and forces
                // monochrome below.
                context.encoder = new JsonPageWriter();
                useM500Driver = true;
                context.scaleX = 300;
                context.scaleY = 300;
                context.scanMode = 0;
                break;
            case "M511":
                // M511 uses LengthPrefixedWriter at 300 by 300, takes mirrored from the
                // don't-print-trailer option, turns cutAtEnd off and extraMode on.
                context.encoder = new LengthPrefixedWriter();
                ((LengthPrefixedWriter)context.encoder).mirrored = context.options.getDontPrintTrailer();
                ((LengthPrefixedWriter)context.encoder).cutAtEnd = false;
                ((LengthPrefixedWriter)context.encoder).extraMode = true;
                context.scaleX = 300;
                context.scaleY = 300;
                context.collate = false;
                context.scanMode = 0;
                break;
            case "M211":
                context.encoder = new LengthPrefixedWriter();
                ((LengthPrefixedWriter)context.encoder).mirrored = context.options.getDontPrintTrailer();
                // M211 uses LengthPrefixedWriter at 203 by 203 with mirrored from the same option
                // and the writer's other settings left as they are.
                context.scaleX = 203;
                context.scaleY = 203;
                context.collate = false;
                context.scanMode = 0;
                break;
        }

        // Only the M611 case forces monochrome here; renderBands and runPasses pack pixels only
        // when the color type is monochrome.
        if (useM500Driver) {
            options.setColorType(ColorType.Monochrome);
        }

        new Point(0, 0);
        // Passes are built here to give pageCount a value before the prologue; runPasses builds
        // them again on each call.
        renderPasses = buildPasses();
        context.pageCount = renderPasses.size();

        // The flag is static, so it is shared by every LengthPrefixedWriter and must be reset
        // before each job's prologue.
        LengthPrefixedWriter.headerWritten = false;

        context.encoder.writePrologue(context, true);

        // End-of-label cutting uses pass 3, which draws and cuts each sheet in one walk. Otherwise
        // pass 1 draws every sheet, and pass 2 goes back for the cuts only when pass 1 spooled all
        // of its panels.
        if (context.options.getEndOfJobCutOption() == EndOfJobCutOption.EndOfLabel) {
            runPasses(3, ddcFactory);
        } else {
            boolean noErrorsDuringPrint = runPasses(1, ddcFactory);
            if (noErrorsDuringPrint) {
                runPasses(2, ddcFactory);
            }
        }

        // The context and its stream reference are dropped after the document ends, so nothing
        // from the job stays reachable through this instance.
        context.encoder.endDocument(context);

        context.outputStream = null;
        context = null;
    }

    /**
     * Needs the band bitmap, bandCount, bandLength, lastBandLength and lineWidthPixels that
     * runPasses sets. For each band it draws every label of the sheet into the bitmap, then reads
     * the pixels in the order given by scanMode and sets one bit per printed pixel in
     * colorPanels[0], calling NextLine once per scan line.
     */
    public final void renderBands(SheetSettings lblSettings, DroidDrawingContextFactory ddcFactory) {
        // Modes 0 and 1 walk the bands forward from 1, and modes 2 and 3 walk them backward from
        // the last band. This is the same in landscape and portrait.
        int dir;
        if (context.landscape) {
            if (context.scanMode == 0 || context.scanMode == 1)
            {
                context.currentBand = 1;
                dir = 1;
            }
            else
            {
                context.currentBand = context.bandCount;
                dir = -1;
            }
        }
        else
        {
            if (context.scanMode == 0 || context.scanMode == 1)
            {
                context.currentBand = 1;
                dir = 1;
            }
            else
            {
                context.currentBand = context.bandCount;
                dir = -1;
            }
        }

        // The band count is kept as text only for the log line.
        String dbgMsg = String.valueOf(context.bandCount);
        // bnd only counts bands; currentBand moves separately in direction dir, so in the backward
        // modes it runs from bandCount down to 1.
        for (int bnd = 0; bnd < context.bandCount; ) {
            try {
                // A new drawing context over the band bitmap for each band; anti-aliasing is off,
                // so edges are not blended with the background.
                context.drawingContext = ddcFactory.CreateDrawingContext(true, context.bitmap);
                context.drawingContext.setUseAntiAlias(false);
                boolean isFirstLabelGlobal = true;
                // Only the first label of the sheet is drawn with the first-label flag set.
                for (int i = 0; i < lblSettings.labelList.size(); i++) {
                    lblSettings.labelList.get(i).renderLabels(context, isFirstLabelGlobal, lblSettings.pageList.get(i));
                    isFirstLabelGlobal = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The last band may be shorter than the others
            int strideStep = (int) ((context.currentBand == context.bandCount ? context.lastBandLength : context.bandLength) * context.scaleY);

            bnd = bnd + 1;
            Log.e("banding", "band " + bnd + " of " + dbgMsg + " pixels = " + strideStep);

            // strideStep is the number of scan lines in this band, e.g. a band of 3 at 300 gives
            // 900 lines, and a short last band of 1.5 gives 450.
            BandLayout bandLayout = new BandLayout();

            // Landscape reads one-pixel-wide columns and moves the copy rectangle along X;
            // portrait reads one-pixel-tall rows and moves it along Y. pixelStart, pixelStep and
            // rect drive the copy path, while startX, startY and the step fields drive the buffer
            // path.
            if (context.landscape == true) {
                switch (context.scanMode) {
                    // Columns left to right, pixels in each column bottom to top.
                    case 0:
                        bandLayout.rect.X = 0;
                        bandLayout.rectStepX = 1;
                        bandLayout.rect.Y = 0;
                        bandLayout.rect.Width = 1;
                        bandLayout.rect.Height = context.lineWidthPixels;
                        bandLayout.rectStepY = 0;
                        bandLayout.startX = 0;
                        bandLayout.startY = context.lineWidthPixels - 1;
                        bandLayout.pixelStep = -1;
                        bandLayout.pixelStart = context.lineWidthPixels - 1;
                        bandLayout.pixelStepX = 0;
                        bandLayout.pixelStepY = -1;
                        bandLayout.lineStepX = 1;
                        bandLayout.lineStepY = 0;
                        // A one-pixel-wide column is 4 bytes per row; portrait rows use rowStride,
                        // the full row width in bytes.
                        bandLayout.stride = 1 * 4;
                        break;

                    // Columns left to right, pixels top to bottom.
                    case 1:
                        bandLayout.rect.X = 0;
                        bandLayout.rectStepX = 1;
                        bandLayout.rect.Y = 0;
                        bandLayout.rect.Width = 1;
                        bandLayout.rect.Height = context.lineWidthPixels;
                        bandLayout.rectStepY = 0;
                        bandLayout.startX = 0;
                        bandLayout.startY = 0;
                        bandLayout.pixelStep = 1;
                        bandLayout.pixelStart = 0;
                        bandLayout.pixelStepX = 0;
                        bandLayout.pixelStepY = 1;
                        bandLayout.lineStepX = 1;
                        bandLayout.lineStepY = 0;
                        bandLayout.stride = 1 * 4;
                        break;

                    // Columns right to left from strideStep - 1, pixels top to bottom.
                    case 2:
                        bandLayout.rect.X = strideStep - 1;
                        bandLayout.rectStepX = -1;
                        bandLayout.rect.Y = 0;
                        bandLayout.rect.Width = 1;
                        bandLayout.rect.Height = context.lineWidthPixels;
                        bandLayout.rectStepY = 0;
                        bandLayout.startX = strideStep - 1;
                        bandLayout.startY = 0;
                        bandLayout.pixelStep = 1;
                        bandLayout.pixelStart = 0;
                        bandLayout.pixelStepX = 0;
                        bandLayout.pixelStepY = 1;
                        bandLayout.lineStepX = -1;
                        bandLayout.lineStepY = 0;
                        bandLayout.stride = 1 * 4;
                        break;

                    // Columns right to left, pixels bottom to top; any mode outside 0 to 3 also
                    // falls here.
                    case 3:
                    default:
                        bandLayout.rect.X = strideStep - 1;
                        bandLayout.rectStepX = -1;
                        bandLayout.rect.Y = 0;
                        bandLayout.rect.Width = 1;
                        bandLayout.rect.Height = context.lineWidthPixels;
                        bandLayout.rectStepY = 0;
                        bandLayout.startX = strideStep - 1;
                        bandLayout.startY = context.lineWidthPixels - 1;
                        bandLayout.pixelStep = -1;
                        bandLayout.pixelStart = context.lineWidthPixels - 1;
                        bandLayout.pixelStepX = 0;
                        bandLayout.pixelStepY = -1;
                        bandLayout.lineStepX = -1;
                        bandLayout.lineStepY = 0;
                        bandLayout.stride = 1 * 4;
                        break;
                }
            } else {
                switch (context.scanMode) {
                    // Rows top to bottom, pixels left to right.
                    case 0:
                        bandLayout.rect.X = 0;
                        bandLayout.rectStepX = 0;
                        bandLayout.rect.Y = 0;
                        bandLayout.rect.Width = context.lineWidthPixels;
                        bandLayout.rect.Height = 1;
                        bandLayout.rectStepY = 1;
                        bandLayout.startX = 0;
                        bandLayout.startY = 0;
                        bandLayout.pixelStep = 1;
                        bandLayout.pixelStart = 0;
                        bandLayout.lineStepX = 0;
                        bandLayout.lineStepY = 1;
                        bandLayout.pixelStepX = 1;
                        bandLayout.pixelStepY = 0;
                        bandLayout.stride = context.rowStride;
                        break;

                    // Rows top to bottom, pixels right to left.
                    case 1:
                        bandLayout.rect.X = 0;
                        bandLayout.rectStepX = 0;
                        bandLayout.rect.Y = 0;
                        bandLayout.rect.Width = context.lineWidthPixels;
                        bandLayout.rect.Height = 1;
                        bandLayout.rectStepY = 1;
                        bandLayout.startX = context.lineWidthPixels - 1;
                        bandLayout.startY = 0;
                        bandLayout.pixelStep = -1;
                        bandLayout.pixelStart = context.lineWidthPixels - 1;
                        bandLayout.pixelStepX = -1;
                        bandLayout.pixelStepY = 0;
                        bandLayout.lineStepX = 0;
                        bandLayout.lineStepY = 1;
                        bandLayout.stride = context.rowStride;
                        break;

                    // Rows bottom to top from strideStep - 1, pixels right to left, the full
                    // reverse of mode 0.
                    case 2:
                        bandLayout.rect.X = 0;
                        bandLayout.rectStepX = 0;
                        bandLayout.rect.Y = strideStep - 1;
                        bandLayout.rect.Width = context.lineWidthPixels;
                        bandLayout.rect.Height = 1;
                        bandLayout.rectStepY = -1;
                        bandLayout.startX = context.lineWidthPixels - 1;
                        bandLayout.startY = strideStep - 1;
                        bandLayout.pixelStep = -1;
                        bandLayout.pixelStart = context.lineWidthPixels - 1;
                        bandLayout.pixelStepX = -1;
                        bandLayout.pixelStepY = 0;
                        bandLayout.lineStepX = 0;
                        bandLayout.lineStepY = -1;
                        bandLayout.stride = context.rowStride;
                        break;

                    // Rows bottom to top, pixels left to right, the full reverse of mode 1.
                    case 3:
                    default:
                        bandLayout.rect.X = 0;
                        bandLayout.rectStepX = 0;
                        bandLayout.rect.Y = strideStep - 1;
                        bandLayout.rect.Width = context.lineWidthPixels;
                        bandLayout.rect.Height = 1;
                        bandLayout.rectStepY = -1;
                        bandLayout.startX = 0;
                        bandLayout.startY = strideStep - 1;
                        bandLayout.pixelStep = 1;
                        bandLayout.pixelStart = 0;
                        bandLayout.pixelStepX = 1;
                        bandLayout.pixelStepY = 0;
                        bandLayout.lineStepX = 0;
                        bandLayout.lineStepY = -1;
                        bandLayout.stride = context.rowStride;
                        break;
                }
            }

            // The bitmap can give a byte buffer, an int buffer or neither; which of them is
            // present picks the packing path below.
            Pair pixelColors = context.bitmap.GetBitmapPixelValues(null, null);
            byte[] pixelScanline8bpp = (byte[]) pixelColors.first;
            int[] pixelScanline32bpp = (int[]) pixelColors.second;

            // Only monochrome output is packed into the panel.
            if (options.getColorType() == ColorType.Monochrome)
            {
                ColorPanel surface = null;

                if (pixelScanline8bpp == null && pixelScanline32bpp == null) {
                    // No pixel buffer available, copy the bitmap one scan line at a time
                    surface = context.colorPanels[0];
                    // clrBlock holds one copied scan line; x walks it from pixelStart by
                    // pixelStep, so the reversed modes read it backwards.
                    int[] clrBlock = new int[context.lineWidthPixels];
                    // This path prints any pixel that differs from the region background in ARGB,
                    // while the buffer path prints anything that is not opaque white.
                    int backcolor = context.region.getBackColor().ToGdiColor().ToArgb();

                    // Bits are packed most significant first: the mask starts at 0x80 and moves
                    // right, so pixels 0 to 7 fill bin 0 and pixel 8 starts bin 1 at 0x80.
                    byte bndStart = (byte)(0x1 << 7);
                    for (int y = 0; y < strideStep; y += 1)
                    {
                        int x = bandLayout.pixelStart;
                        // Copies the current rectangle into clrBlock; the rectangle moves one step
                        // by rectStepX and rectStepY after each line.
                        context.bitmap.CopyPixels(bandLayout.rect, clrBlock, bandLayout.stride, 0);
                        int bin = 0;
                        byte mask = bndStart;

                        for (int cx = 0; cx < context.lineWidthPixels; cx++)
                        {
                            if (clrBlock[x] != backcolor)
                            {
                                surface.SetPixel(bin, mask);
                            }
                            // Masking with 0xff before the shift keeps the byte unsigned: 0x80 as
                            // a byte is -128, and shifting its widened value would give 0xC0
                            // instead of 0x40.
                            mask = (byte) ((mask & 0xff) >>> 1);
                            if (mask == 0)
                            {
                                bin++;
                                mask = bndStart;
                            }
                            x += bandLayout.pixelStep;
                        }

                        // Called once per scan line, after all lineWidthPixels bits of that line
                        // are set.
                        surface.NextLine(context, context.lineWidthPixels, 1);

                        bandLayout.rect.X += bandLayout.rectStepX;
                        bandLayout.rect.Y += bandLayout.rectStepY;
                    }
                }
                else
                {
                    try {
                        surface = context.colorPanels[0];
                        context.region.getBackColor().ToGdiColor();

                        // The bitmap width in pixels is the row length that turns x and y into a
                        // buffer index.
                        int bpl = context.bitmap.GetBitmapWidth();
                        int x = bandLayout.startX, y = bandLayout.startY;
                        // The byte buffer holds four bytes per pixel, the int buffer one int per pixel
                        int fmt = pixelScanline8bpp != null ? 4 : 1;

                        byte bndStart = (byte)(0x1 << 7);
                        for (int ly = 0; ly < strideStep; ly += 1)
                        {
                            // Start index of the line, e.g. width 600 with x 0 and y 2 gives 1200,
                            // or 4800 in the byte buffer.
                            int pixel = (y * bpl + x) * fmt;
                            int bin = 0;
                            byte mask = bndStart;
                            for (int lx = 0; lx < context.lineWidthPixels; lx++)
                            {
                                // Bytes at offsets 3, 2, 1 and 0 become the high to low bytes of
                                // the int, so four 0xFF bytes give -1, which counts as white.
                                int sampleValue = pixelScanline8bpp != null
                                        ? (pixelScanline8bpp[pixel + 3] & 0xff) << 24 | (pixelScanline8bpp[pixel + 2] & 0xff) << 16
                                                | (pixelScanline8bpp[pixel + 1] & 0xff) << 8 | (pixelScanline8bpp[pixel] & 0xff)
                                        : pixelScanline32bpp[pixel];
                                // Anything but opaque white is printed
                                if (sampleValue != -1)
                                {
                                    surface.SetPixel(bin, mask);
                                }

                                mask = (byte) ((mask & 0xff) >>> 1);

                                if (mask == 0)
                                {
                                    bin++;
                                    mask = bndStart;
                                }

                                // Each pixel moves by pixelStepY rows plus pixelStepX columns,
                                // i.e. by one whole row of bpl for landscape columns and by one
                                // pixel for portrait rows, scaled by fmt.
                                pixel += (bandLayout.pixelStepY * bpl + bandLayout.pixelStepX) * fmt;
                            }

                            surface.NextLine(context, context.lineWidthPixels, 1);
                            // The start of the next line moves by the line step, one column in
                            // landscape or one row in portrait.
                            x = x + bandLayout.lineStepX;
                            y = y + bandLayout.lineStepY;
                        }
                    }catch(Exception e)
                    {
                        String s = e.getMessage();
                        // Unlike drawing failures, a packing failure ends the job.
                        throw new RuntimeException(e);
                    }
                }
            }
            // currentBand moves only after packing, so the short-band check above used the band
            // just drawn; going backward, the first band packed is the short one.
            context.currentBand += dir;
        }
    }

    /**
     * Pass 1 only draws, pass 2 only cuts, pass 3 does both for each sheet. Returns false if
     * spooling a sheet's panels failed, which also stops the loop after that sheet.
     */
    public final boolean runPasses(int passno, DroidDrawingContextFactory ddcFactory) {
        // Rebuilt from drawables on each call, so pass 1 and pass 2 see the same sheets.
        ArrayList<SheetSettings> renderPasses = buildPasses();
        context.pageCount = renderPasses.size();
        boolean cutsCompleted = true;
        // Set while no page is open for cutting
        boolean pageClosed = true;
        int j = 0;
        while (j < renderPasses.size() && cutsCompleted) {
            // If we're on a second entry of a pass that renders, close the previous document and
            // start a new one.
            if (j > 0 && passno != 2)
            {
                // From the second sheet on, in the drawing passes, M211 and M511 end the document
                // and start a new one; M511 passes false to the new prologue. The names are
                // compared exactly here, not upper-cased as in runJob.
                if (context.options.getSelectedPrinter().getPrinterInfo().getDriverName().equals(PrinterData.M211PrinterName))
                {
                    context.encoder.endDocument(context);
                    context.encoder.writePrologue(context, true);
                }
                else if (context.options.getSelectedPrinter().getPrinterInfo().getDriverName().equals(PrinterData.M511PrinterName))
                {
                    context.encoder.endDocument(context);
                    context.encoder.writePrologue(context, false);
                }
            }
            SheetSettings lblSettings = renderPasses.get(j);
            context.currentPage = j + 1;
            // Every orientation other than Portrait counts as landscape.
            context.landscape = options.getLabelPartInfo().getOutputOrientation() != LabelOutputOrientation.Portrait;
            // Width and height are stored swapped: scan lines run across context.labelHeight, and
            // context.labelWidth is the length covered by the bands.
            context.labelHeight = lblSettings.labelWidth;
            context.labelWidth = lblSettings.labelHeight;
            // setPrintMode is called before the rotation flip below.
            context.encoder.setPrintMode(context);
            // Flip the scan direction for labels rotated by 180 degrees
            if (options.getLabelPartInfo().getRotation() == 180)
            {
                // Swaps 0 with 2 and 1 with 3, which reverses both the line order and the pixel
                // order; in portrait, mode 0 (rows down, pixels right) becomes mode 2 (rows up,
                // pixels left).
                switch (context.scanMode)
                {
                    case 0:
                        context.scanMode = 2;
                        break;
                    case 1:
                        context.scanMode = 3;
                        break;
                    case 2:
                        context.scanMode = 0;
                        break;
                    case 3:
                        context.scanMode = 1;
                        break;
                }
            }
            // The sheet's content flags pick what happens to it: 0 and 3 are rendered and cut, 1 is
            // only rendered, 2 is only cut.
            context.contentFlags = lblSettings.contentFlags;
            // Drawing happens here for flags 0, 1 and 3 in passes 1 and 3, and cutting in the next
            // switch for flags 0, 2 and 3 in passes 2 and 3; any other flag does neither.
            switch (context.contentFlags)
            {
                case 0:
                case 1:
                case 3:
                    if (passno == 1 || passno == 3)
                    {
                        context.skipRendering = false;
                        // Labels are drawn in print mode before the encoder starts the page.
                        options.setDrawMode(DrawMode.Print);
                        context.encoder.startPage(context);
                        // Pixels per scan line, e.g. a 2-unit side at 300 gives 600, and a row
                        // stride of 2400 at 4 bytes per pixel.
                        context.lineWidthPixels = (int)(context.labelHeight * context.scaleX);
                        context.rowStride = context.lineWidthPixels * 4;
                        // Number of lines along the label length, e.g. 7.5 at 300 gives 2250.
                        context.lineCount = (int)(context.labelWidth * context.scaleY);
                        // Bitmap jobs take the whole label length as one band; region jobs cap a
                        // band at 3 units, so 7.5 gives 3 and 2 gives 2.
                        context.bandLength = bitmap != null ? context.labelWidth : Math.min(3d, context.labelWidth);
                        // Each failed allocation shrinks the band to 75% and truncates it to whole
                        // units (3 → 2 → 1) and tries again. The loop ends when an allocation
                        // succeeds, or throws once the band has shrunk to zero length.
                        while (true)
                        {
                            try
                            {
                                // A landscape band is band-lines wide and lineWidthPixels tall; a
                                // portrait band is lineWidthPixels wide and band-lines tall, with
                                // the scale arguments swapped to match.
                                context.bitmap = ddcFactory.CreateRenderTargetBitmap(
                                        context.landscape ? (int)(context.bandLength * context.scaleY) : context.lineWidthPixels,
                                        context.landscape ? context.lineWidthPixels : (int)(context.bandLength * context.scaleY),
                                        context.landscape ? context.scaleY : context.scaleX,
                                        context.landscape ? context.scaleX : context.scaleY);
                                break;
                            }
                            catch (Exception ex)
                            {
                                // Retry with a smaller band
                                context.bandLength = (int)(context.bandLength * 0.75);
                                if (context.bandLength <= 0) throw new RuntimeException(ex);
                            }
                        }
                        // Band count is the number of whole bands of bandLength plus one for any
                        // remainder. With labelWidth 7.5 and bandLength 3 this gives 2 whole
                        // bands and a remainder of 1.5, so 3 bands with a short last one of 1.5.
                        // With 6 and 3 the remainder is 0, so there are 2 bands and lastBandLength
                        // becomes a full 3.
                        context.bandCount = (int)(context.labelWidth / context.bandLength);
                        context.lastBandLength = context.labelWidth - (context.bandCount * context.bandLength);
                        if (context.lastBandLength != 0) { context.bandCount = context.bandCount + 1; } else { context.lastBandLength = context.bandLength; }
                        try
                        {
                            // A single panel exists only for monochrome; for other color types
                            // colorPanels stays null, and spoolPanels then writes nothing.
                            context.colorPanels = null;
                            if (options.getColorType() == ColorType.Monochrome)
                            {
                                context.colorPanels = new ColorPanel[1];
                                context.colorPanels[0] = new ColorPanel(context, context.lineWidthPixels);
                            }
                            if (options.getColorType() == ColorType.Monochrome)
                            {
                                renderBands(lblSettings, ddcFactory);
                            }
                        }
                        finally
                        {
                            // Releases the band bitmap even if renderBands throws; the drawing
                            // context is dropped because it drew into that bitmap.
                            if (context.bitmap != null)
                            {
                                try
                                {
                                    context.bitmap.close();
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }

                                context.bitmap = null;
                            }
                            context.drawingContext = null;
                        }
                        // The panels are spooled after the bitmap is released, and the result
                        // decides whether the loop goes on.
                        cutsCompleted = spoolPanels();
                        // Flag 1 sheets are only drawn, so their page ends here; flags 0 and 3
                        // keep the page open for the cut step.
                        if (context.contentFlags == 1)
                        {
                            context.encoder.endPage(context);
                        }
                    }
                    break;
            }
            switch (context.contentFlags)
            {
                case 0:
                case 2:
                case 3:
                    if (passno == 2 || passno == 3)
                    {
                        // The drawing step did not start a page for a flag 2 sheet, so it is
                        // started here.
                        if (context.contentFlags == 2) context.encoder.startPage(context);
                        // Go back through and do peels and cuts now
                        context.skipRendering = true;
                        // The flag is set to 2 and the draw mode to Cut, so the labels are walked
                        // again for cutting with no drawing context.
                        context.contentFlags = 2;
                        options.setDrawMode(DrawMode.Cut);
                        // The encoder is reset once when a cut page opens; pageClosed stays false
                        // until that page is flushed and ended.
                        if (pageClosed) { context.encoder.reset(); pageClosed = false; }
                        context.drawingContext = null;
                        boolean offsetImposed = false;
                        // Only the first label of the sheet is passed true, as in renderBands.
                        for (int k = 0; k < lblSettings.labelList.size(); k++)
                        {
                            lblSettings.labelList.get(k).renderLabels(context, !offsetImposed, lblSettings.pageList.get(k));
                            offsetImposed = true;
                        }
                        // With end-of-label cutting each sheet's page is flushed and closed here;
                        // otherwise one page stays open across sheets and is closed after the
                        // loop.
                        if (context.options.getEndOfJobCutOption() == EndOfJobCutOption.EndOfLabel)
                        {
                            context.encoder.flush();
                            context.encoder.endPage(context);
                            pageClosed = true;
                        }
                    }
                    break;
            }
            j++;
        }
        // Closes a cut page still left open when the loop ends.
        if (!pageClosed)
        {
            context.encoder.flush();
            context.encoder.endPage(context);
        }
        return cutsCompleted;
    }


    /**
     * Returns true with the panels in index order, e.g. [0] for the single monochrome panel;
     * spoolPanels spools them in this order.
     */
    public Pair<Boolean, int[]> GetColorPanelOrder(int[] passnos)
    {
        boolean b = true;
        int numPasses = context.colorPanels.length;
        int[] passOrder = null;
        passOrder = new int[numPasses];
        // linear order render passes
        for (byte j = 0; j < numPasses; j++) passOrder[j] = j;
        options.getColorType();

        return new Pair<>(b, passOrder);
    }


    /**
     * One sheet per page, each holding that page's labels at origin (0, 0). The PointF instance is
     * shared by all sheets. copies carries the content flags runPasses reads as the sheet mode.
     */
    public final ArrayList<SheetSettings> buildPasses()
    {
        ArrayList<SheetSettings> renderList = new ArrayList<SheetSettings>();

        PointF origPt = new PointF((float)0.0, (float)0.0);
        double xTotal;
        double yTotal;
        for (int i = 0; i < drawables.getPageCount(); ++i)
        {
            PageLabels lr = drawables.getPage(i);
            SheetSettings sheet = new SheetSettings();
            sheet.labelList = new ArrayList<PageLabels>();
            sheet.pageList = new ArrayList<PointF>();
            sheet.labelList.add(lr);
            sheet.pageList.add(origPt);
            // The page size's first value becomes the sheet's labelWidth and the second its
            // labelHeight.
            Pair<Double, Double> ret = lr.getPageSize();
            xTotal = ret.first.doubleValue();
            yTotal = ret.second.doubleValue();
            sheet.labelWidth = xTotal;
            sheet.labelHeight = yTotal;
            sheet.contentFlags = lr.getContentFlags();
            renderList.add(sheet);
        }
        return renderList;
    }

    // Spools the non-overprint panels first, then the overprint panels; returns false if any panel fails
    public final boolean spoolPanels()
    {
        boolean b1 = true, b = true;

        // Worked out once before any panel is spooled and passed the same to every SpoolPanel
        // call.
        b1 = noPanelWritten();

        // Each SpoolPanel call returns the next onTop value, which is passed on to the following
        // call.
        boolean onTop = false;

        // With no panels nothing is spooled and true is returned.
        if (context.colorPanels != null)
        {
            boolean monochrome = options.getColorType() == ColorType.Monochrome;
            Pair<Boolean, int[]> passOrder = GetColorPanelOrder(null);

            if (passOrder.first)
            {
                int j = passOrder.second.length;

                for (int ji = 0; ji < j; ji++)
                {
                    int jp = passOrder.second[ji];
                    if (context.colorPanels[jp].IsOverPrint()) continue;
                    Pair<Boolean, Boolean> ret = context.colorPanels[jp].SpoolPanel(context, monochrome, 1, false, true, false, b1, onTop);
                    onTop = ret.second;
                    // A failure breaks only this loop, so the overprint panels are still spooled,
                    // but the result stays false.
                    if (!ret.first) { b = false; break; }
                }
                for (int ji = 0; ji < j; ji++)
                {
                    int jp = passOrder.second[ji];
                    if (!context.colorPanels[jp].IsOverPrint()) continue;
                    Pair<Boolean, Boolean> ret = context.colorPanels[jp].SpoolPanel(context, monochrome, 1, false, true, false, b1, onTop);
                    onTop = ret.second;
                    if (!ret.first) { b = false; break; }
                }
            }
            else
            {
                b = false;
            }
        }
        return b;
    }

    // Returns true when collating and no panel has data flagged written in
    public final boolean noPanelWritten()
    {
        // With collating off this returns false without looking at the panels; otherwise the loop
        // stops at the first panel that reports it was written in.
        boolean b1 = context.collate;
        if (b1)
        {
            int i = 0;
            for (i = 0; i < context.colorPanels.length && b1; i++)
                if (context.colorPanels[i].WasPanelWrittenIn()) b1 = false;
        }
        return b1;
    }
}
