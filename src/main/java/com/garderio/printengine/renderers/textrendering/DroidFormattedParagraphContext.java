/*
 * Android version of the paragraph formatting context: it measures and draws runs through
 * TextPaint objects kept in a FontStylesMap built at the device's horizontal dpi. prepareText
 * fills that map from the current paragraph and must run before style lookups. Lookups return
 * cached contexts, preferring the run's font over the paragraph's. Dispose releases the map and
 * resets the inherited layout state, and close calls it.
 */
package com.garderio.printengine.renderers.textrendering;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.labeleditor.renderers.droid.DroidDrawingContext;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.udf.UdfFont;
import com.garderio.printengine.udf.richtextdocument.RichTextRun;

import java.util.UUID;

public class DroidFormattedParagraphContext extends FormattedParagraphContextBase
    implements AutoCloseable {
    public static DisplayMetrics displayMetrics;
    public boolean disposed = false;
    public FontStylesMap fontStyles;

    static {
        // Read once per process from system resources, so every instance uses the same dpi.
        displayMetrics = Resources.getSystem().getDisplayMetrics();
    }

    public DroidFormattedParagraphContext() {
        fontStyles = new FontStylesMap(this.getDpi());
    }

    @Override
    public float getMeasurementToDeviceScale() {
        // Divides the device dpi by itself, giving 1 for any nonzero dpi.
        return this.getDeviceDpiX() / this.getDeviceDpiX();
    }

    @Override
    public float getMeasurementToStandardScale() {
        // Example: at 320 dpi this is 0.3, which turns device units into 96-dpi units; the next
        // method is its inverse.
        return 96f / this.getDeviceDpiX();
    }

    @Override
    public float getStandardToMeasurementScale() {
        return this.getDeviceDpiX() / 96f;
    }

    public void Dispose() {
        // Repeated calls do nothing.
        if (disposed) {
            return;
        }
        try {
            fontStyles.Dispose();
        } finally {
            fontStyles = null;
            disposed = true;
        }

        // Resets the inherited layout fields, so the context reads as never laid out.
        state = FormattedParagraphState.NotLaidOut;
        version = new UUID(0, 0);
        paragraph = null;
        text = null;
        lines = null;
        chars = null;
    }

    @Override
    public final Rect measureText(ITextMetrics font, String text, int length) {
        FontStyleContext fontStyleContext = (FontStyleContext) font;

        android.graphics.Rect bounds = new android.graphics.Rect();
        // Gets the tight ink bounds of the first length characters, measured from the baseline
        // origin, so top is usually negative.
        fontStyleContext.getTextPaint().getTextBounds(text, 0, length, bounds);

        // Passes left and top plus width and height, not right and bottom.
        Rect rect =
            new Rect(bounds.left, bounds.top, bounds.width(), bounds.height());

        return rect;
    }

    @Override
    public final FontStyleContext createFontStyleContext(UdfFont font) {
        // The map ignores the third font, so this returns the paragraph font's context, or null if
        // it was never added.
        return fontStyles.Lookup(null, paragraph.getFont(), font);
    }

    @Override
    public final FontStyleContext createRunStyleContext(
            RichTextRun chr, UdfFont font) {
        return fontStyles.Lookup(chr.getFont(), chr.getParent().getFont(), font);
    }

    @Override
    public final void prepareText() {
        // Disposes and clears every cached style once the map holds 10 or more, then adds the
        // styles for this paragraph.
        fontStyles.TrimFontStyles(10);
        fontStyles.AddFontStylesForParagraph(paragraph);
    }

    @Override
    public final void drawRun(
        DrawingContext graphics,
        ITextMetrics fontStyle,
        Color color,
        String text,
        int start,
        int length,
        float x,
        float y,
        float ascent,
        float additionalSpacingPerChar) {

        DroidDrawingContext droidGraphicsContext =
            (DroidDrawingContext) graphics;
        FontStyleContext fontStyleContext = (FontStyleContext) fontStyle;

        // The paint comes from the style cache, so its color is swapped for the run color and
        // restored after drawing.
        int oldColor = fontStyleContext.getTextPaint().getColor();
        fontStyleContext.getTextPaint().setColor(color.ToUInt32().intValue());

        droidGraphicsContext.DrawString(
                    fontStyleContext.getTextPaint(),
                    text,
                    x,
                    y + ascent,
                    start,
                    length,
                    additionalSpacingPerChar);
        fontStyleContext.getTextPaint().setColor(oldColor);
    }

    @Override
    public final float getDpi() {
        return getDeviceDpiX();
    }

    @Override
    public void close() {
        this.Dispose();
    }

    public float getDeviceDpiX() {
        return displayMetrics.xdpi;
    }

}
