/*
 * Caches FontStyleContext objects for one dpi, matched by UdfFont equality, along with a
 * process-wide Typeface cache keyed by font-file string or by family and style.
 * AddFontStylesForParagraph adds a context for the paragraph font and for each run font not yet
 * present, storing each font's clone() as its key. Lookup searches the list linearly, first for
 * the run font and then for the paragraph font. TrimFontStyles disposes every context and empties
 * the list once it reaches a threshold, and Dispose uses it with a threshold of zero.
 */
package com.garderio.printengine.renderers.textrendering;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import com.garderio.printengine.fonts.AndroidFontServices;
import com.garderio.printengine.fonts.FontFile;
import com.garderio.printengine.udf.UdfFont;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;
import com.garderio.printengine.udf.richtextdocument.RichTextRun;

import java.util.ArrayList;
import java.util.HashMap;

public class FontStylesMap implements AutoCloseable {
    /**
     * Static, so every map shares it; nothing here removes entries.
     */
    public static final HashMap<String, Typeface> typefaceCache =
            new HashMap<>();

    public final ArrayList<FontStylesMapItem> items =
            new ArrayList<>();

    public final float dpi;

    public boolean disposed = false;

    public FontStylesMap() {
        // Defaults to 160 dpi.
        this(160);
    }

    public FontStylesMap(float dpi) {
        this.dpi = dpi;
    }

    public static FontStyleContext CreateFontStyleContext(UdfFont font, float dpi) {
        if (font == null) {
            return null;
        }

        // Sizes are treated as 96-dpi values and scaled to the map's dpi: a size of 12 at 320 dpi
        // becomes 40.
        double pointSize = font.getSize();

        // scale the font size from 96 dpi to the destination dpi
        double size = pointSize / 96.0 * dpi;

        Typeface typeface = null;

        String logTag = FontStylesMap.class.getName();

        // try to use managed font
        AndroidFontServices fontServices = AndroidFontServices.instance();
        FontFile fontFile = new FontFile();
        fontFile.setFullFontName(font.getFontFamily());
        fontFile.setFontFamily(font.getFontFamily());
        fontFile.setSupportsBold(font.isBold());
        fontFile.setSupportsItalic(font.isItalic());
        // Asks the substitution service for a file matching family, bold and italic; null means no
        // substitute was found.
        fontFile = fontServices.GetSubstituteFont(fontFile);

        // unable to find exact font, choose default font instead
        if (fontFile == null) {
            fontFile = AndroidFontServices.instance().getDefaultFont();
        }
        if ((fontFile != null) && AndroidFontServices.instance() != null) {
            try {
                // Bold and italic are set again on whichever file came back, the default font
                // included, before its toString() is used as the cache key.
                fontFile.setSupportsBold(font.isBold());
                fontFile.setSupportsItalic(font.isItalic());
                if (typefaceCache.containsKey(fontFile.toString())) {
                    typeface = typefaceCache.get(fontFile.toString());
                } else {
                    typeface = (Typeface) fontServices.LoadTypeface(fontFile);


                    // A null result from loading is cached too, so later lookups for that key also
                    // get null and go to the system-font path.
                    typefaceCache.put(fontFile.toString(), typeface);
                }
            } catch (Exception e) {
                // A load failure is logged and leaves the typeface null, which selects the
                // system-font path below.
                Log.e(
                        logTag,
                        String.format(
                                "Exception %s loading typeface from font: %s.",
                                e.getMessage(), fontFile),
                        e);
            }
        }

        if (typeface == null) {
            Log.d(
                    logTag,
                    String.format(
                            "No typeface available. Using system font for UDF font"
                                    + " {%s}",
                            font.getFontFamily()));

            int style = Typeface.NORMAL;

            if (font.isBold() && font.isItalic()) {
                style = Typeface.BOLD_ITALIC;
            } else if (font.isBold()) {
                style = Typeface.BOLD;
            } else if (font.isItalic()) {
                style = Typeface.ITALIC;
            }

            // The key joins the family with the default typeface for the style, keeping bold and
            // italic variants apart.
            String lookupKey = font.getFontFamily() + "-" + Typeface.defaultFromStyle(style).toString();

            if (typefaceCache.containsKey(lookupKey)) {
                typeface = typefaceCache.get(lookupKey);
            } else {
                // Typeface.create falls back to the default family when the name is unknown.
                typeface = Typeface.create(font.getFontFamily(), style);
                typefaceCache.put(lookupKey, typeface);
            }
        }

        // Every paint gets subpixel positioning, antialiasing, hinting and linear text.
        TextPaint textPaint = new TextPaint(Paint.SUBPIXEL_TEXT_FLAG);

        textPaint.setColor(font.getColor().ToUInt32().intValue());
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(1);

        textPaint.setHinting(Paint.HINTING_ON);

        textPaint.setStrikeThruText(font.isStrikeOut());
        textPaint.setUnderlineText(font.isUnderline());
        textPaint.setTextSize((float) size);

        textPaint.setLinearText(true);

        // create the synthetic oblique
        // or cursive face if necessary
        if (font.isItalic() && !typeface.isItalic()) {
            // A skew of -0.25 leans the glyphs right to imitate italics when the typeface has no
            // italic.
            float skewX = -0.25f;
            textPaint.setTextSkewX(skewX);
        }

        // fix boldness, if typeface has failed to do it
        if (font.isBold() && !typeface.isBold()) {
            textPaint.setFakeBoldText(true);
        }

        textPaint.setTypeface(typeface);

        // setTypeface and then call the metrics
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();

        FontStyleContext fontStyleContext = new FontStyleContext(textPaint, typeface, fontMetrics);

        return fontStyleContext;
    }

    public void AddFontStylesForParagraph(RichTextParagraph paragraph) {
        // add the style for paragraph, If it exists
        UdfFont paragraphFont = paragraph.getFont();
        if (paragraphFont != null) {
            boolean paragraphFontFound = false;
            for (FontStylesMapItem item : items) {
                // Matching uses UdfFont.Equals, so an equal font added earlier is reused.
                if (paragraphFont.Equals(item.getUdfFont())) {
                    paragraphFontFound = true;
                    break;
                }
            }
            if (paragraphFontFound == false) {
                // Must clone it to create our own memory
                UdfFont clonedFont = paragraphFont.clone();
                // CreateFontStyleContext returns null only for a null font, which was ruled out
                // above.
                FontStyleContext fsc = CreateFontStyleContext(clonedFont, dpi);
                // Create a ConfiguredStyle and for the para and add to font styles
                FontStylesMapItem paraFont = new FontStylesMapItem();
                paraFont.setUdfFont(clonedFont);
                paraFont.setFontStyleContext(fsc);

                // Add a new format for the paragraph
                items.add(paraFont);
            }
        }

        // walk all runs in paragraph
        for (RichTextRun run : paragraph.getRuns()) {
            // - skip pre-calculated styles
            // - add any unknown to configured fonts
            UdfFont contextUdfFont = run.getFont();

            // Runs without their own font are skipped; lookups for them fall back to the paragraph
            // font.
            if (contextUdfFont == null) {
                continue;
            }

            boolean contextFontFound = false;
            // Also matches fonts added by earlier runs of the same paragraph, so equal run fonts
            // give one item.
            for (FontStylesMapItem item : items) {
                if (contextUdfFont.Equals(item.getUdfFont())) {
                    contextFontFound = true;
                    break;
                }
            }
            if (contextFontFound) {
                continue;
            }

            // Must clone it to create our own memory
            UdfFont clonedFont = contextUdfFont.clone();

            FontStyleContext fsc = CreateFontStyleContext(clonedFont, dpi);
            // Create a ConfiguredStyle for the run and add to font styles
            FontStylesMapItem contextFont = new FontStylesMapItem();
            contextFont.setUdfFont(clonedFont);
            contextFont.setFontStyleContext(fsc);
            items.add(contextFont);
        }
    }

    public void Dispose() {
        if (!disposed) {
            try {
                // Disposes every context whatever the count, and marks the map disposed even if
                // that throws.
                TrimFontStyles(0);
            } finally {
                disposed = true;
            }
        }
    }

    public FontStyleContext Lookup(UdfFont font) {
        if (font == null) {
            return null;
        }

        // The stored font is the receiver of Equals, and the first match wins.
        for (FontStylesMapItem item : items) {
            if (item.getUdfFont().Equals(font)) {
                return item.getFontStyleContext();
            }
        }

        return null;
    }

    /**
     * newFont is not used. A null or unknown run font falls back to the paragraph font, and null
     * is returned if neither is cached.
     */
    public FontStyleContext Lookup(UdfFont runFont, UdfFont paragraphFont, UdfFont newFont) {
        // Look for run font first
        FontStyleContext result = Lookup(runFont);
        if (result != null) {
            return result;
        }

        // If not found try the paragraph font
        return Lookup(paragraphFont);
    }

    public void TrimFontStyles() {
        TrimFontStyles(0);
    }

    public void TrimFontStyles(int minCount) {
        if (items == null) {
            return;
        }

        // Example: with minCount 10, a list of 9 is kept, while a list of 10 or more is disposed
        // and cleared completely, not cut down to a size.
        if (items.size() < minCount) {
            return;
        }

        for (FontStylesMapItem item : items) {
            // An error from one context is swallowed, so the others are still disposed and the
            // list is still cleared.
            try {
                FontStyleContext fontStyleContext = item.getFontStyleContext();
                if (fontStyleContext != null) {
                    fontStyleContext.Dispose();
                }

            } catch (Exception ex) {
                // ignored
            }
        }
        items.clear();
    }

    @Override
    public void close() {}
}
