package com.garderio.printengine.common.fonts;

import android.graphics.Typeface;

/**
 * Supplies typefaces by font name for FontManager.
 */
public interface IFontLoader {
    /**
     * Returns the typeface for the named font.
     * @param fontName The font name, e.g. a family name.
     * @return The typeface to draw the font with.
     */
    Typeface getFontForName(String fontName);
}
