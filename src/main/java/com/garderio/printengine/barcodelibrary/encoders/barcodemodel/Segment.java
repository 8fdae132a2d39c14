/*
 * Decodes a run of barcode modules from packed integers. value gives the filled flags, an optional
 * wideValue marks wide modules, and an optional heightValue gives two-bit heights. Each integer is
 * read most significant bit first, so bit length-1 becomes block 0. The constructors compute the
 * counts and the maximum height once, and GetBlockAt, GetAllBlocks and ToArray build new Block
 * objects from the stored bits on each call.
 */
package com.garderio.printengine.barcodelibrary.encoders.barcodemodel;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class Segment
{
    public final SegmentType type;
    public final BitSet bits;
    /**
     * Null unless a wideValue other than 0 was given.
     */
    public BitSet wideBits;
    public int wideBlockCount;
    public int thinBlockCount;
    public byte[] heights;
    public byte maxBarHeight = 0;
    public int segmentLength;

    public SegmentType GetSegmentType()
    {
        return type;
    }

    public Block GetBlockAt(int i)
    {
        boolean isFilled = bits.get(i);
        // Where no wide or height data was supplied, a block reads as thin with height 0.
        boolean isWide = wideBits != null && wideBits.get(i);
        byte height = heights != null ? heights[i] : 0;
        return new Block(isFilled, isWide, height);
    }

    public List<Block> GetAllBlocks()
    {
        int segmentLength = GetSegmentLength();
        List<Block> blocks = new ArrayList<>(segmentLength);
        for (int i = 0; i < segmentLength; i++)
        {
            blocks.add(this.GetBlockAt(i));
        }

        return blocks;
    }

    public int GetSegmentLength()
    {
        return segmentLength;
    }

    public int GetWideBlockCount()
    {
        return wideBlockCount;
    }

    public int GetThinBlockCount()
    {
        return thinBlockCount;
    }

    public Block[] ToArray()
    {
        int segmentLength = GetSegmentLength();
        Block[] blocks = new Block[segmentLength];
        for (int i = 0; i < segmentLength; i++)
        {
            blocks[i] = this.GetBlockAt(i);
        }

        return blocks;
    }

    /**
     * With no wide data, every block counts as thin.
     */
    public Segment(SegmentType type, byte length, int value) {
        this.type = type;
        bits = new BitSet(length);
        for (byte power = 0;  power < length; power++)
        {
            // For example, with length 4 and value 10 (binary 1010): power 0 sets index 3 false,
            // power 1 sets index 2 true, power 2 sets index 1 false and power 3 sets index 0 true.
            // The blocks are therefore filled, empty, filled, empty.
            bits.set(length - power - 1, (1 << power & value) != 0);
        }
        this.thinBlockCount = length;
        this.segmentLength = length;
    }

    public Segment(SegmentType type, byte length, int value, int wideValue)
    {
        this.type = type;
        bits = new BitSet(length);
        for (byte power = 0; power < length; power++)
        {
            bits.set(length - power - 1, (1 << power & value) != 0);
        }

        // A wideValue of 0 allocates no wideBits, and every block counts as thin.
        if (wideValue == 0)
        {
            thinBlockCount = length;
        }
        else
        {
            wideBits = new BitSet(length);
            for (byte power = 0; power < length; power++)
            {
                boolean wide = (1 << power & wideValue) != 0;
                wideBits.set(length - power - 1, wide);
                // Each block is counted exactly once, as wide or as thin, so the two counts always
                // sum to length.
                if (wide)
                {
                    wideBlockCount++;
                }
                else
                {
                    thinBlockCount++;
                }
            }
        }
        this.segmentLength = length;
    }

    public byte GetMaxBarHeight()
    {
        return maxBarHeight;
    }

    public Segment(SegmentType type, byte length, int value, int wideValue, int heightValue)
    {
        // Runs the four-argument constructor first, so bits, wideBits and the counts exist before
        // the heights are decoded.
        this(type, length, value, wideValue);

        heights = new byte[length];

        // each block height is packed into two bits of heightValue
        int shiftIndex = 0;
        // shiftIndex is recomputed after power advances, so block power is read from bits 2*power
        // and 2*power+1.
        for (int power = 0; power < length; power++, shiftIndex = power * 2)
        {
            // For example, with heightValue 13 (binary 1101) and length 2: power 0 takes bits 0-1
            // (01), giving 1 for index 1, and power 1 takes bits 2-3 (11), giving 3 for index 0.
            // The heights are 3 and 1, and maxBarHeight is 3.
            byte height = (byte)((heightValue & (3 << shiftIndex)) >> shiftIndex);
            maxBarHeight = (byte)Math.max(maxBarHeight, height);
            heights[length - power - 1] = height;
        }
        this.segmentLength = length;
    }
}
