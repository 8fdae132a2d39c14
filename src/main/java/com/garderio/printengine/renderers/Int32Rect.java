package com.garderio.printengine.renderers;

/**
 * Structure that represents rect with 32 bit integers for parameters.
 */
public class Int32Rect {
    /**
     * Plain mutable fields with no checks. Width and Height may be set negative.
     */
    public int X;
    public int Y;
    public int Width;
    public int Height;
}
