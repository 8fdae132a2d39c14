package com.garderio.printengine.renderers;

import androidx.core.util.Pair;

/**
 * A bitmap a drawing context renders into, whose pixels can be read back.
 */
public abstract class RenderTargetBitmap implements AutoCloseable {

    public abstract int GetBitmapWidth();

    public abstract int GetBitmapHeight();

    /**
     * Returns every pixel, row by row: first as 4 bytes per pixel with the alpha byte last, or
     * second as one ARGB int per pixel. Either may be null; both null means the pixels must be
     * read with CopyPixels.
     * @param bytes A buffer to reuse for the byte form, or null.
     * @param pixels A buffer to reuse for the int form, or null.
     */
    public abstract Pair<byte[], int[]> GetBitmapPixelValues(byte[] bytes, int[] pixels);

    /**
     * Copies the ARGB pixels of rect into pixels, starting at offset.
     * @param stride The length of one copied row in bytes, 4 per pixel.
     */
    public abstract void CopyPixels(Int32Rect rect, int[] pixels, int stride, int offset);

    /**
     * Releases the pixels; the bitmap must not be used afterwards.
     */
    @Override
    public abstract void close();
}
