/*
 * A linear barcode model built from an ordered list of Segments. The constructor walks the
 * segments once to total their thin and wide block counts and to keep the largest bar height code.
 * GetBlocks flattens every segment into a single Block list, in segment order.
 */
package com.garderio.printengine.barcodelibrary.encoders.barcodemodel;

import com.garderio.printengine.barcodelibrary.Extensions;
import com.garderio.printengine.barcodelibrary.encoders.Bearer;
import com.garderio.printengine.udf.enumerations.BarcodeType;

import java.util.ArrayList;
import java.util.List;

public class LinearBarcodeModel extends BarcodeModel
{
    public Bearer bearerBars;
    public final List<Segment> segments;
    public int thinBarCount;
    public int wideBarCount;
    /**
     * Starts at 0, so the result is 0 when there are no segments or when no segment carries
     * heights.
     */
    public byte maxBarHeight = 0;

    public Bearer getBearerBars() {
        return bearerBars;
    }

    public void setBearerBars(Bearer bearerBars) {
        this.bearerBars = bearerBars;
    }

    public String getHumanReadableTextWithCheckDigit() {
        return getHumanReadableText() + getCheckDigit();
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public int getThinBarCount() {
        return thinBarCount;
    }

    public int getWideBarCount() {
        return wideBarCount;
    }

    public List<Block> GetBlocks()
    {
        ArrayList<Block> blocks = new ArrayList<>();
        for (Segment segment : segments)
        {
            blocks.addAll(segment.GetAllBlocks());
        }
        return blocks;
    }

    /**
     * A constant 0, which is the smallest value a two-bit height code in Segment can take.
     */
    public byte getMinBarHeight() {
        return 0;
    }

    public byte getMaxBarHeight() {
        return maxBarHeight;
    }

    /**
     * The list is kept by reference and the totals are computed only here. Segments added to it
     * later appear in GetBlocks but not in thinBarCount, wideBarCount or maxBarHeight.
     */
    public LinearBarcodeModel(BarcodeType barcodeType, List<Segment> segments, String humanReadableText, String checkDigit) {
        super(barcodeType, humanReadableText);
        this.segments = segments;
        // The check digit is filtered the same way the superclass filters the text.
        this.setCheckDigit(Extensions.RemoveEscapeSequences(checkDigit));

        for (Segment segment : segments) {
            thinBarCount += segment.GetThinBlockCount();
            wideBarCount += segment.GetWideBlockCount();
            // For example, segments whose maximum heights are 1, 3 and 2 leave maxBarHeight at 3.
            maxBarHeight = (byte) Math.max(this.maxBarHeight, segment.GetMaxBarHeight());
        }
    }
}
