package app.print.encoder;

import com.garderio.printengine.renderers.Int32Rect;

/**
 * How one band bitmap is walked into scan lines: the rectangle copied per line and its step to the
 * next line, where the first line starts, and the pixel and line steps through the bitmap.
 */
public final class BandLayout {
    public final Int32Rect rect = new Int32Rect();
    public int rectStepX;
    public int rectStepY;
    public int startX;
    public int startY;
    public int pixelStep;
    public int pixelStart;
    public int pixelStepX;
    public int pixelStepY;
    public int lineStepX;
    public int lineStepY;
    /**
     * Bytes per row of the copied rectangle
     */
    public int stride;
}
