/*
 * Pairs a UdfFont with a FontStyleContext, open both as public fields and through plain getters
 * and setters; nothing here links the two values or checks either for null.
 */
package com.garderio.printengine.renderers.textrendering;

import com.garderio.printengine.udf.UdfFont;

public class FontStylesMapItem
{
    public UdfFont udfFont;

    public FontStyleContext fontStyleContext;

    public FontStyleContext getFontStyleContext()
    {
        return this.fontStyleContext;
    }

    public UdfFont getUdfFont()
    {
        return this.udfFont;
    }

    public void setFontStyleContext(FontStyleContext value)
    {
        this.fontStyleContext = value;
    }

    public void setUdfFont(UdfFont value)
    {
        this.udfFont = value;
    }
}
