/*
 * Abstracts font measurement: vertical metrics plus per-character widths written into a
 * caller-supplied array.
 */
package com.garderio.printengine.renderers.textrendering;

public interface ITextMetrics {
    float getAscent();

    float getDescent();

    float getLeading();

    float getTop();

    float getBottom();

    void GetTextWidths(String text, float[] textWidths);
}
