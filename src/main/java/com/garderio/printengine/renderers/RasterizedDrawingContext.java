package com.garderio.printengine.renderers;

import android.graphics.Canvas;

/**
 * A drawing context that draws into pixels. Callers draw in standard units of 96 per inch, which
 * the context multiplies by its scale, dpi / 96. For example, at 300 dpi one inch (96 units) is
 * 300 pixels.
 */
public abstract class RasterizedDrawingContext extends DrawingContext {
    public static final double STANDARD_DPI = 96.0;

    public final double dpiX;
    public final double dpiY;

    public RasterizedDrawingContext(double dpiX, double dpiY) {
        this.dpiX = dpiX;
        this.dpiY = dpiY;
    }

    public static double getStandardDpiX() {
        return STANDARD_DPI;
    }

    public static double getStandardDpiY() {
        return STANDARD_DPI;
    }

    public double getDpiX() {
        return dpiX;
    }

    public double getScaleX() {
        return dpiX / STANDARD_DPI;
    }

    public double getScaleY() {
        return dpiY / STANDARD_DPI;
    }

    /**
     * Width of the drawing area in pixels. Divided by getScaleX it gives the width in standard
     * units.
     */
    public double getWidth() {
        return ((Canvas) GetDrawingArea()).getWidth();
    }

    /**
     * Height of the drawing area in pixels.
     */
    public double getHeight() {
        return ((Canvas) GetDrawingArea()).getHeight();
    }

    /**
     * Returns the native surface the context draws on.
     */
    public abstract Object GetDrawingArea();
}
