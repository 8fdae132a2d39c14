/*
 * Draws runs of barcode blocks as rectangles, merging each stretch of consecutive filled blocks
 * into a single rectangle, and measures blocks and segments. All sizes come from a thin width, a
 * wide width and a common height. Draw works on a plain block list starting at x = 0, DrawSegment
 * works on a Segment from a given origin, and the Measure overloads compute widths without
 * drawing. The three dimensions are public and mutable, so a change affects later calls on the
 * same instance.
 */
package com.garderio.printengine.barcodelibrary.renderers;

import androidx.core.util.Pair;

import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Block;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.renderers.Brush;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.Pen;

import java.util.List;

public class SegmentRenderer {
    public double thinBlockWidth;
    public double wideBlockWidth;
    public double blockHeight;

    public SegmentRenderer(double thinBlockWidth, double wideBlockWidth, double blockHeight) {
        this.thinBlockWidth = thinBlockWidth;
        this.wideBlockWidth = wideBlockWidth;
        this.blockHeight = blockHeight;
    }

    /**
     * A filled block widens the pending rectangle. An empty block draws the pending rectangle if
     * the previous block was filled, then restarts it at the empty block's right edge. Example
     * with thin 1, wide 3 and blocks filled thin, filled wide, empty thin, filled thin: it draws
     * (0, 0, 4, h) at the empty block and (5, 0, 1, h) at the last one.
     */
    public void Draw(DrawingContext context, Brush brush, Pen pen, List<Block> blocks) {
        double currentWidth = 0;

        Rect activeRect = new Rect(0, 0, 0, blockHeight);
        Block prevBlock = null;
        for (int i = 0; i < blocks.size(); i++) {
            Block currentBlock = blocks.get(i);
            double blockWidth = currentBlock.IsWide() ? wideBlockWidth : thinBlockWidth;
            if (currentBlock.IsFilled()) {
                activeRect.setWidth(activeRect.getWidth() + blockWidth);
                // A filled run at the end has no empty block after it, so it is drawn here at the
                // final index.
                if (i == blocks.size()-1) {
                    // Last, draw block
                    context.DrawRectangle(brush, pen, new Rect(activeRect.getLeft(), activeRect.getTop(), activeRect.getWidth(), activeRect.getHeight()));
                }
            } else {
                if (prevBlock != null) {
                    if(prevBlock.IsFilled()) {
                        context.DrawRectangle(brush, pen, new Rect(activeRect.getLeft(), activeRect.getTop(), activeRect.getWidth(), activeRect.getHeight()));
                    }
                }

                // The next run can start no earlier than the end of this empty block.
                activeRect.setX(currentWidth + blockWidth);
                activeRect.setWidth(0);
            }

            currentWidth += blockWidth;
            prevBlock = currentBlock;
        }
    }

    /**
     * Works like Draw but offset by startX and startY, draws any final run after the loop, and
     * returns the x just past the last block together with startY unchanged.
     */
    public Pair<Double, Double> DrawSegment(DrawingContext context, Brush brush, Pen pen, Segment segment, double startX, double startY) {
        double currentWidth = startX;
        double currentHeight = startY;
        List<Block> blocks = segment.GetAllBlocks();

        Rect activeRect = new Rect(startX, startY, 0, blockHeight);
        Block prevBlock = null;
        for (Block currentBlock : blocks) {
            double blockWidth = currentBlock.IsWide() ? wideBlockWidth : thinBlockWidth;
            if (currentBlock.IsFilled()) {
                activeRect.setWidth(activeRect.getWidth() + blockWidth);
            } else {
                if (prevBlock != null) {
                    if (prevBlock.IsFilled()) {
                        context.DrawRectangle(brush, pen, new Rect(activeRect.getLeft(), activeRect.getTop(), activeRect.getWidth(), activeRect.getHeight()));
                    }
                }

                activeRect.setX(currentWidth + blockWidth);
                activeRect.setWidth(0);
            }

            currentWidth += blockWidth;
            prevBlock = currentBlock;
        }

        // A nonzero width means the blocks ended on a filled run that still needs drawing.
        if (activeRect.getWidth() != 0) {
            context.DrawRectangle(brush, pen, new Rect(activeRect.getLeft(), activeRect.getTop(), activeRect.getWidth(), activeRect.getHeight()));
        }

        return Pair.create(currentWidth, currentHeight);
    }

    public Size Measure(Block pBlock) {
        return new Size(pBlock.IsWide() ? wideBlockWidth : thinBlockWidth, blockHeight);
    }

    /**
     * Uses the segment's own thin and wide counts, so the result matches the summed block widths
     * only if those counts agree with its blocks.
     */
    public Size Measure(Segment pSegment) {
        return new Size(thinBlockWidth * pSegment.GetThinBlockCount() +
                wideBlockWidth * pSegment.GetWideBlockCount(), blockHeight);
    }

    public Size Measure(Block[] pBlocks) {
        double width = 0;
        for (Block pBlock : pBlocks) {
            width += (pBlock.IsWide() ? wideBlockWidth : thinBlockWidth);
        }
        return new Size(width, blockHeight);
    }

    public double getBlockHeight() {
        return blockHeight;
    }

    public double getThinBlockWidth() {
        return thinBlockWidth;
    }

    public double getWideBlockWidth() {
        return wideBlockWidth;
    }

    public void setBlockHeight(double blockHeight) {
        this.blockHeight = blockHeight;
    }

    public void setThinBlockWidth(double thinBlockWidth) {
        this.thinBlockWidth = thinBlockWidth;
    }

    public void setWideBlockWidth(double wideBlockWidth) {
        this.wideBlockWidth = wideBlockWidth;
    }
}
