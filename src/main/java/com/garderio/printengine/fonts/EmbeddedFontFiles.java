/*
 * Lazily builds a static list of embedded FontFile entries. Each entry carries only a file name as
 * its path and the embedded flag; names and style flags stay unset here.
 */
package com.garderio.printengine.fonts;

import java.util.ArrayList;

public class EmbeddedFontFiles {
    public static ArrayList<FontFile> fonts;


    /**
     * Built once, so later calls return the same list object and every caller sees changes made to
     * it.
     */
    public static ArrayList<FontFile> getFontFiles() {
        if(fonts != null)
            return fonts;

        fonts = new ArrayList<>();

        var alpineFontFile = new FontFile();
        alpineFontFile.setIsEmbedded(true);
        alpineFontFile.setPath("Brady Alpine.ttf");
        fonts.add(alpineFontFile);

        var alpineBoldFontFile = new FontFile();
        alpineBoldFontFile.setIsEmbedded(true);
        alpineBoldFontFile.setPath("Brady Alpine Bold.ttf");
        fonts.add(alpineBoldFontFile);

        var fixedWidthFontFile = new FontFile();
        fixedWidthFontFile.setIsEmbedded(true);
        fixedWidthFontFile.setPath("Brady Fixed Width.ttf");
        fonts.add(fixedWidthFontFile);

        var fixedWidthBoldFontFile = new FontFile();
        fixedWidthBoldFontFile.setIsEmbedded(true);
        fixedWidthBoldFontFile.setPath("Brady Fixed Width Bold.ttf");
        fonts.add(fixedWidthBoldFontFile);

        var arialUniFontFile = new FontFile();
        arialUniFontFile.setIsEmbedded(true);
        arialUniFontFile.setPath("ARIALUNI.ttf");
        fonts.add(arialUniFontFile);

        return fonts;
    }

}
