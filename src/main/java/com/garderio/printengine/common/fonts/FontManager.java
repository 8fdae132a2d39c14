/*
 * Static font lookup: once a loader is set, every name goes to it. Until then, the platform builds
 * a Typeface by family name with normal style.
 */
package com.garderio.printengine.common.fonts;

import android.graphics.Typeface;

public abstract class FontManager {
    public static IFontLoader fontLoader;

    public static Typeface getFontForName(String fontName) {
        if (fontLoader == null) {
            return Typeface.create(fontName, 0);
        }
        return fontLoader.getFontForName(fontName);
    }

    public static void setFontLoader(IFontLoader loader) {
        fontLoader = loader;
    }
}
