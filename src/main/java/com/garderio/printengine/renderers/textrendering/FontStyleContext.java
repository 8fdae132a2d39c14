/*
 * Wraps an Android TextPaint, its Typeface and the integer font metrics taken from that paint, and
 * offers them through ITextMetrics for measuring and drawing. The metric getters return the
 * FontMetricsInt values as floats, and text widths come straight from the paint. Disposing only
 * sets a flag; the paint and typeface stay usable.
 */
package com.garderio.printengine.renderers.textrendering;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

public class FontStyleContext implements AutoCloseable, ITextMetrics {
    public TextPaint _textPaint;
    public TextPaint getTextPaint() {
        return _textPaint;
    }

    public Typeface _typeface;
    public Typeface getTypeFace() {
        return _typeface;
    }

    public Paint.FontMetricsInt _metrics;
    public Paint.FontMetricsInt getMetrics() {
        return _metrics;
    }

    public boolean disposed = false;

    public FontStyleContext(
        TextPaint textPaint,
        Typeface typeface,
        Paint.FontMetricsInt metrics) {
        super();

        _textPaint = textPaint;

        _typeface = typeface;

        _metrics = metrics;
    }

    @Override
    public void close() {
        Dispose();
    }

    public void Dispose() {
        Dispose(true);
    }

    /**
     * Only the first call changes state.
     */
    public void Dispose(boolean disposing) {
        if (disposed) {
            return;
        }

        disposed = true;
    }

    @Override
    public void GetTextWidths(String text, float[] widths) {
        // The widths array needs at least one slot per character of text, as Paint.getTextWidths
        // requires.
        _textPaint.getTextWidths(text, widths);
    }

    @Override
    public float getBottom() {
        return _metrics.bottom;
    }

    @Override
    public float getLeading() {
        return _metrics.leading;
    }

    @Override
    public float getTop() {
        // Android conventions apply: top and ascent are negative above the baseline, and descent
        // and bottom are positive below it.
        return _metrics.top;
    }

    @Override
    public float getAscent() {
        return _metrics.ascent;
    }

    @Override
    public float getDescent() {
        return _metrics.descent;
    }

}
