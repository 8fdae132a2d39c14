/*
 * Turns a LinearBarcodeModel's sequence of thin or wide, filled or empty blocks into rectangles on
 * a DrawingContext, and reports the barcode's size and the rectangles set aside for human-readable
 * text. SegmentRenderer merges the bars. All sizes come from the four constructor values: a thin
 * width, a wide width, a common bar height, and a quiet zone of quietZoneModules thin widths on
 * each side. The drawing methods paint bars starting at x = 0, while measureSize and
 * MeasureSpaceForText include both quiet zones, and calculatePosition returns the left quiet zone
 * width as the bars' x offset. Interleaved 2 of 5 models can also get bearer bars or a bearer box,
 * chosen by the model's Bearer setting.
 */
package com.garderio.printengine.barcodelibrary.renderers;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.encoders.Bearer;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Block;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.SegmentType;
import com.garderio.printengine.renderers.Brush;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.renderers.TranslateTransform;
import com.garderio.printengine.udf.enumerations.PositionPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinearBarcodeRenderer implements ISupportSpaceForText {
    public final double thinBarWidth;
    public final double wideBarWidth;
    public final double blockHeight;
    /**
     * Quiet zone width on each side, counted in thin bar widths; for example, 10 with thinBarWidth
     * 2 gives 20 units per side.
     */
    public final double quietZoneModules;

    public LinearBarcodeRenderer(double thinBarWidth, double wideBarWidth, double blockHeight, double quietZoneModules) {
        this.thinBarWidth = thinBarWidth;
        this.wideBarWidth = wideBarWidth;
        this.blockHeight = blockHeight;
        this.quietZoneModules = quietZoneModules;
    }

    public void DrawInterleaved25(DrawingContext drawingContext, Brush pFill, Pen pPen, LinearBarcodeModel model) {
        List<Block> itfBlocks = model.GetBlocks();

        SegmentRenderer br = new SegmentRenderer(thinBarWidth, wideBarWidth, blockHeight);
        br.Draw(drawingContext, pFill, pPen, itfBlocks);

        double dCurrentWidth = 0;
        for (Block block : itfBlocks) {
            dCurrentWidth += block.IsWide() ? wideBarWidth : thinBarWidth;
            // For BearerBars or BearerBox, each iteration repaints a top strip and a bottom strip
            // spanning the width added up so far, so after the loop they cover the whole block
            // run. Each strip is 4 thin widths thick, so with thinBarWidth 2 it is 8 units tall,
            // and it lies inside blockHeight.
            if (model.getBearerBars() == Bearer.BearerBars || model.getBearerBars() == Bearer.BearerBox) {
                drawingContext.DrawRectangle(pFill, pPen, new Rect(0, 0, dCurrentWidth, thinBarWidth * 4));
                drawingContext.DrawRectangle(pFill, pPen, new Rect(0, blockHeight - thinBarWidth * 4, dCurrentWidth, thinBarWidth * 4));
            }

        }

        // Only BearerBox adds the two vertical strips, one at x = 0 and one ending at the total
        // block width, which closes the frame around the bars.
        if (model.getBearerBars() == Bearer.BearerBox) {
            drawingContext.DrawRectangle(pFill, pPen, new Rect(0, 0, thinBarWidth * 4, blockHeight));
            drawingContext.DrawRectangle(pFill, pPen, new Rect(dCurrentWidth - thinBarWidth * 4, 0, thinBarWidth * 4, blockHeight));
        }
    }

    /**
     * Draws guard segments taller than data segments so guard bars reach into the text band, and
     * shifts everything down when the text sits above. Only Guard and Data segments are drawn and
     * advance x; any other segment type is skipped without moving x.
     */
    @Override
    public void DrawWithSpaceForText(DrawingContext drawingContext, Brush pFill, Pen pPen, BarcodeModel model, double segmentHeight, double textHeight, PositionPoint textPosition) {
        LinearBarcodeModel barcodeModel = (LinearBarcodeModel) model;
        SegmentRenderer sRendererForGuardSegments = new SegmentRenderer(thinBarWidth, wideBarWidth, blockHeight + (textHeight / 2));
        SegmentRenderer sRendererForRegualarSegments = new SegmentRenderer(thinBarWidth, wideBarWidth, blockHeight);

        boolean bIsBaseAlign = (textPosition == PositionPoint.BottomMiddle) || (textPosition == PositionPoint.HRBaseMiddle);

        double dX = 0;
        // Bottom-aligned text needs no vertical shift; otherwise the bars move down by
        // segmentHeight thin widths plus the text height. Example with segmentHeight 0, textHeight
        // 10, blockHeight 50 and text on top: data bars span 10 to 60, and guards start at 5 and
        // are 55 tall, so both end at 60. With bottom text both start at 0, and guards end 5 below
        // the data bars.
        double dY = bIsBaseAlign ? 0 : (segmentHeight * thinBarWidth) + textHeight;

        for (Segment segment : barcodeModel.getSegments()) {
            if (segment.GetSegmentType() == SegmentType.Guard) {
                // Guards use half the vertical shift, which together with their extra textHeight /
                // 2 of height gives the alignment traced above.
                TranslateTransform transform = new TranslateTransform(dX, dY / 2);
                drawingContext.PushTransform(transform);
                List<Block> guardPatternBlocks = Arrays.asList(segment.ToArray());
                sRendererForGuardSegments.Draw(drawingContext, pFill, pPen, guardPatternBlocks);
                drawingContext.Pop();

                // Width depends only on block counts and widths, so measuring with the taller
                // guard renderer gives the same width as the regular one would.
                Size segmentSize = sRendererForGuardSegments.Measure(segment);

                dX += segmentSize.getWidth();
            } else if (segment.GetSegmentType() == SegmentType.Data) {
                TranslateTransform transform = new TranslateTransform(dX, dY);
                drawingContext.PushTransform(transform);
                List<Block> dataBlocks = Arrays.asList(segment.ToArray());

                sRendererForRegualarSegments.Draw(drawingContext, pFill, pPen, dataBlocks);
                drawingContext.Pop();

                Size segmentSize = sRendererForRegualarSegments.Measure(segment);

                dX += segmentSize.getWidth();
            }
        }
    }

    /**
     * Returns the text rectangles from left to right: the left quiet zone, one rectangle per run
     * of consecutive Data segments, then the right quiet zone, all textHeight tall at one y.
     * Example with thinBarWidth 1, quietZoneModules 10 and segment widths Guard 3, Data 42, Guard
     * 5, Data 42, Guard 3: the rectangles start at x 0, 13, 60 and 105, with widths 10, 42, 42 and
     * 10.
     */
    @Override
    public Rect[] MeasureSpaceForText(BarcodeModel model, double segmentHeight, double textHeight, PositionPoint textPosition) {
        LinearBarcodeModel barcodeModel = (LinearBarcodeModel) model;
        SegmentRenderer sRendererForRegularSegments = new SegmentRenderer(thinBarWidth, wideBarWidth, blockHeight);
        double currentX = quietZoneModules * thinBarWidth;

        boolean bIsBaseAlign = (textPosition == PositionPoint.BottomMiddle)
                || (textPosition == PositionPoint.HRBaseMiddle);
        // Bottom text sits below the bars plus segmentHeight; top text starts at y 0.
        double currentY = bIsBaseAlign ? blockHeight + segmentHeight : 0;

        List<Rect> entries = new ArrayList<>();
        Rect leftQuietZone = new Rect(0, currentY, currentX, textHeight);
        entries.add(leftQuietZone);
        List<Segment> segments = barcodeModel.getSegments();
        int iter_begin = 0;
        int iter_end;
        Segment[] segmentsArray = segments.toArray(new Segment[0]);

        // Group consecutive segments of the same type and measure each group
        while (iter_begin < segmentsArray.length) {
            iter_end = iter_begin;
            Segment current_segment = segmentsArray[iter_begin];
            // Extends iter_end while the next segment has the same type, so iter_begin to iter_end
            // is a maximal run of one type.
            while (iter_end + 1 < segmentsArray.length
                    && current_segment.GetSegmentType() == segmentsArray[iter_end + 1].GetSegmentType()) {
                iter_end++;
            }

            double segment_length = 0;
            for (int i = iter_begin; i <= iter_end; i++) {
                segment_length += sRendererForRegularSegments.Measure(segmentsArray[i]).getWidth();
            }

            // Only Data runs get a text rectangle; guard and other runs just advance currentX.
            switch (segmentsArray[iter_begin].GetSegmentType()) {
                case Data:
                    entries.add(new Rect(currentX, currentY, segment_length, textHeight));
                    break;
            }

            currentX += segment_length;
            iter_begin = iter_end + 1;
        }

        // The right zone takes the left zone's y and size and is moved to the x where the last
        // segment ends.
        Rect rightQuietZone = new Rect(leftQuietZone.getLocation(), leftQuietZone.getSize());
        rightQuietZone.setX(currentX);
        entries.add(rightQuietZone);

        return entries.toArray(new Rect[entries.size()]);
    }

    /**
     * The bars begin after the left quiet zone, so the x offset is quietZoneModules thin widths.
     */
    @Override
    public Point calculatePosition() {
        return new Point(thinBarWidth * quietZoneModules, 0);
    }

  /**
   * Interleaved2of5 goes through DrawInterleaved25 for bearer handling; every other type draws its
   * blocks as one flat row.
   */
  @Override
  public void draw(DrawingContext graphics, Brush currentFill, Pen pen,
                   BarcodeModel model) {
        LinearBarcodeModel builtModel = (LinearBarcodeModel) model;

        switch (model.getBarcodeType()) {
            case Interleaved2of5:
                DrawInterleaved25(graphics, currentFill, pen, builtModel);
                break;
            default:
                List<Block> itfBlocks = builtModel.GetBlocks();
                SegmentRenderer br = new SegmentRenderer(thinBarWidth,
                        wideBarWidth, blockHeight);
                br.Draw(graphics, currentFill, pen, itfBlocks);
                break;
        }
    }

    /**
     * Width counts both quiet zones; for example, thin 1, wide 3, 40 thin and 20 wide bars and
     * quietZoneModules 10 give 40 + 60 + 20 = 120. The height is only blockHeight, with no room
     * for text.
     */
    @Override
    public Size measureSize(BarcodeModel model) {
        LinearBarcodeModel builtModel = (LinearBarcodeModel) model;
        return new Size(
                thinBarWidth * builtModel.getThinBarCount() +
                        wideBarWidth * builtModel.getWideBarCount() +
                        thinBarWidth * quietZoneModules * 2,
                blockHeight
        );
    }
}
