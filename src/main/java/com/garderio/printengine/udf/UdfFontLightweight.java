package com.garderio.printengine.udf;

import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.udf.enumerations.BaselineAlignment;

import java.util.EnumSet;
import java.util.HashMap;

import labelcontent.FontStyle;

/**
 * Lightweight font that keeps its styles as a set of flags and pools font family names.
 */
public class UdfFontLightweight extends UdfFont
{
    //region Variable Fields
    public static final HashMap fontFamilyPool = new HashMap();
    /**
     * This array is static and shared. Every constructor refills it. For example, entry 1 is
     * "0x1.0p0" and entry 255 is "0x1.fep7".
     */
    public static final String[] hexStrings = new String[256];
    public double displaySize;
    public double originalSize;
    public EnumSet<FontStyle> fontStyles;
    public String fontFamilyName;
    public BaselineAlignment baselineAlignment2;
    public Color color2;
    //endregion Variable Fields

    //region Constructors
    public UdfFontLightweight() {
        // None starts in the set. The setters add and remove only the specific flags, so None
        // stays present.
        fontStyles = EnumSet.of(FontStyle.None);
        fontFamilyName = "";
        baselineAlignment2 = BaselineAlignment.BASELINE;
        color2 = Colors.BLACK;
        for (int i = 0; i < 256; ++i) {
            // Store the hexadecimal floating-point representation of the integer (i) into the cache.
            hexStrings[i] = Double.toHexString(i);
        }
    }

    public static UdfFont CreateFromUdfFont(UdfFont fontToClone) {
        // Null in, null out.
        if (fontToClone == null) { return null; }

        UdfFontLightweight font = new UdfFontLightweight();
        // This is assigned directly, so it bypasses the pooling in setFontFamily.
        font.fontFamilyName = fontToClone.getFontFamily();
        // Both sizes start from the source size.
        font.displaySize = font.originalSize = fontToClone.getSize();
        font.color2 = fontToClone.getColor();
        font.baselineAlignment2 = fontToClone.getBaselineAlignment();
        // The argument is boxed so the call resolves to setBold(Boolean). A primitive argument
        // would select the inherited setBold(boolean), which sets a field that isBold() never
        // reads.
        font.setBold(Boolean.valueOf(fontToClone.isBold()));
        font.setItalic(fontToClone.isItalic());
        font.setAllCaps(fontToClone.isAllCaps());
        // This is setStrikeout with a lowercase o. The inherited setStrikeOut only writes a base
        // field that isStrikeOut() ignores.
        font.setStrikeout(fontToClone.isStrikeOut());
        font.setUnderline(fontToClone.isUnderline());
        return font;
    }
    //endregion Constructors

    /**
     * Creates a new object that is a copy of the current instance.
     *
     * @return A new object that is a copy of this instance.
     */
    @Override
    public UdfFontLightweight clone() {
        // A fresh instance is built instead of calling super.clone.
        UdfFontLightweight clone = new UdfFontLightweight();
        clone.originalSize = this.originalSize;
        clone.fontFamilyName = fontFamilyName;
        // The style set is copied, so later style changes on either font do not affect the other.
        clone.fontStyles = fontStyles.clone();
        clone.displaySize = this.displaySize;
        clone.baselineAlignment2 = this.baselineAlignment2;
        clone.color2 = this.color2;
        return clone;
    }

    /**
     * The Baseline Alignment to use for text display in this font
     *
     * @return the baseline alignment
     */
    public BaselineAlignment getBaselineAlignment() {
        return baselineAlignment2;
    }

    /**
     * The color to use when leveraging this Font for text display purposes
     *
     * @return the color
     */
    public Color getColor() {
        return color2;
    }

    /**
     * The family name for the font
     *
     * @return the font family
     */
    public String getFontFamily() {
        return fontFamilyName;
    }

    /**
     * The original size of the Font
     *
     * @return the original size
     */
    public double getOriginalSize() {
        return originalSize;
    }

    /**
     * The Size to use for this Font while rendering text content
     *
     * @return the size to present upon rendering
     */
    public double getSize() {
        return displaySize;
    }

    //region Font Style Identifiers
    public boolean isAllCaps() {
        return fontStyles.contains(FontStyle.AllCaps);
    }
    public boolean isBold() {
        return fontStyles.contains(FontStyle.Bold);
    }
    public boolean isItalic() {
        return fontStyles.contains(FontStyle.Italic);
    }
    public boolean isStrikeOut() {
        return fontStyles.contains(FontStyle.StrikeOut);
    }
    public boolean isUnderline() {
        return fontStyles.contains(FontStyle.Underline);
    }
    //endregion Font Style Identifiers

    /**
     * Indicator whether the rendered text should be displayed in ALL CAPS
     *
     * @param nextStyleValue Whether the rendered text should be display in ALL CAPS
     */
    public void setAllCaps(boolean nextStyleValue) {
        if (nextStyleValue == this.isAllCaps()) { return; }

        if (nextStyleValue) {
            fontStyles.add(FontStyle.AllCaps);
        } else {
            fontStyles.remove(FontStyle.AllCaps);
        }
    }

    /**
     * Baseline Alignment to use in this Font for text display
     *
     * @param toConfigure can be one of the types from the {@link BaselineAlignment} enumeration.
     */
    public void setBaselineAlignment(BaselineAlignment toConfigure) {
        if (toConfigure == this.baselineAlignment2) { return; }

        baselineAlignment2 = toConfigure;
    }

    /**
     * Indicator whether the rendered text should be displayed in bold format
     *
     * @param shouldBold Whether the rendered text should be displayed in bold format
     */
    public void setBold(Boolean shouldBold) {
        // A null shouldBold throws NullPointerException on unboxing.
        if (shouldBold.booleanValue() == this.isBold()) {
            return;
        }

        if (shouldBold) {
            fontStyles.add(FontStyle.Bold);
        } else {
            fontStyles.remove(FontStyle.Bold);
        }
    }

    /**
     * The color to use for text-font rendering purposes
     *
     * @param toConfigure Color test rendering
     */
    public void setColor(Color toConfigure) {
        if (this.color2 == toConfigure) { return; }

        color2 = toConfigure;
    }

    public void setFontFamily(String familyToConfigure) {
        // A null name throws NullPointerException here. A whitespace-only name stores "" without
        // touching the pool.
        if (familyToConfigure.equals(this.getFontFamily())) {
            return;
        }
        // reset the font family if we receive an empty string or blank space
        if (familyToConfigure.trim().length() == 0) {
            fontFamilyName = "";
            return;
        }
        // Obtain a lock on the pooling collection so that no other thread can manipulate it, then add the new font name, or return current font
        synchronized (fontFamilyPool) {
            // If the pooling collection does not already have this font family, add it
            if (!fontFamilyPool.containsKey(familyToConfigure)) {
                // The pool keeps the first String instance seen for each name, so equal names
                // share one instance. Entries are never removed.
                fontFamilyPool.put(familyToConfigure, familyToConfigure);
            }

            // Retrieve the pooled object and set it to the local accessor in this class
            fontFamilyName = ((String)fontFamilyPool.get(familyToConfigure));
        }
    }

    /**
     * Indicator whether the rendered text should be displayed in italic format
     *
     * @param nextValue Whether the rendered text should be displayed in italic format
     */
    public void setItalic(boolean nextValue) {
        if (nextValue == this.isItalic()) { return; }

        if (nextValue) {
            fontStyles.add(FontStyle.Italic);
        }
        else {
            fontStyles.remove(FontStyle.Italic);
        }
    }

    /**
     * The size with which to render Texts using this Font
     *
     * @param nextCalculatedSize The size value to render Texts with
     */
    public void setSize(double nextCalculatedSize) {
        // Only the display size changes. originalSize is changed only through setOriginalSize.
        if (nextCalculatedSize == displaySize) { return; }

        displaySize = nextCalculatedSize;
    }

    /**
     * Store the original size associated with this font object
     *
     * @param nextOriginalSize The original size of Texts rendered with this font
     */
    public void setOriginalSize(double nextOriginalSize) {
        originalSize = nextOriginalSize;
    }

    /**
     * Indicator whether the rendered text should have a strikethrough effect when drawn
     *
     * @param nextValue Whether the rendered text should display with a strikethrough
     */
    public void setStrikeout(boolean nextValue) {
        if (nextValue == isStrikeOut()) { return; }

        if (nextValue) {
            fontStyles.add(FontStyle.StrikeOut);
        } else {
            fontStyles.remove(FontStyle.StrikeOut);
        }
    }

    /**
     * Indicator whether the rendered text should display with an underline upon rendering
     *
     * @param shouldUnderline Whether the rendered text should display with an underline
     */
    public void setUnderline(boolean shouldUnderline) {
        if (shouldUnderline == isUnderline()) {
            return;
        }

        if (shouldUnderline) {
            fontStyles.add(FontStyle.Underline);
        }
        else {
            fontStyles.remove(FontStyle.Underline);
        }
    }
}
