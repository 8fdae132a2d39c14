/*
 * An immutable value for one module of a linear barcode: whether it is filled, whether it is wide,
 * and a height code that Segment supplies, which is 0 when it has none.
 */
package com.garderio.printengine.barcodelibrary.encoders.barcodemodel;

public class Block
{
    public final boolean filled;
    public final boolean wide;
    public final byte height;

    public byte GetHeight()
    {
        return height;
    }

    public boolean IsFilled()
    {
        return filled;
    }

    public boolean IsWide()
    {
        return wide;
    }

    public Block(boolean filled, boolean wide, byte height)
    {
        this.filled = filled;
        this.wide = wide;
        this.height = height;
    }
}
