/*
 * Plain description of one font: path, family and full name, bold and italic support, and
 * embedded, default and visible markers. FontMapper uses it as both key and value of its
 * substitution map and matches fonts through MatchesFontFile.
 */
package com.garderio.printengine.fonts;

public class FontFile {
    public boolean isDefault;
    public boolean embedded;
    /**
     * Starts true; every other flag starts false.
     */
    public boolean visible = true;
    public String path;
    public String fullFontName;
    public String fontFamily;
    public boolean supportsBold;
    public boolean supportsItalic;

    /**
     * Compares two fonts. With matchBoldAndItalic the full font name, font family, bold and italic flags
     * must all match; otherwise the font matches if the full font name OR font family matches.
     *
     * @param fontFile           font to compare for match
     * @param matchBoldAndItalic match bold and italic flags
     * @return If fonts match
     */
    public boolean MatchesFontFile(FontFile fontFile, boolean matchBoldAndItalic) {
        // The argument's full font name and family must be non-null, or equalsIgnoreCase throws. A
        // null on this object only fails that comparison. In the loose mode, a shared family alone
        // is enough, so any two fonts of one family match.
        boolean match = false;

        if (matchBoldAndItalic) {
            match = fontFile.getFullFontName().equalsIgnoreCase(this.getFullFontName()) &&
                    fontFile.getSupportsBold() == this.getSupportsBold() &&
                    fontFile.getSupportsItalic() == this.getSupportsItalic() &&
                    fontFile.getFontFamily().equalsIgnoreCase(this.getFontFamily());
        } else {
            match = fontFile.getFullFontName().equalsIgnoreCase(this.getFullFontName()) ||
                    fontFile.getFontFamily().equalsIgnoreCase(this.getFontFamily());
        }

        return match;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public String getFullFontName() {
        return fullFontName;
    }

    public String getPath() {
        return path;
    }

    public boolean getSupportsBold() {
        return supportsBold;
    }

    public boolean getSupportsItalic() {
        return supportsItalic;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Setter for visible that reuses the getter's name.
     */
    public void isVisible(boolean visible) {
        if (this.visible != visible)
            this.visible = visible;
    }

    /**
     * Setters compare by reference before assigning, which has the same effect as a plain
     * assignment, so an equal string held in a different object still replaces the old one.
     */
    public void setFontFamily(String fontFamily) {
        if (this.fontFamily != fontFamily)
            this.fontFamily = fontFamily;
    }

    public void setFullFontName(String fullFontName) {
        if (this.fullFontName != fullFontName)
            this.fullFontName = fullFontName;
    }

    public void setIsDefault(boolean isDefault) {
        if (this.isDefault != isDefault)
            this.isDefault = isDefault;
    }

    public void setIsEmbedded(boolean embedded) {
        if (this.embedded != embedded)
            this.embedded = embedded;
    }

    public void setPath(String path) {
        if (this.path != path)
            this.path = path;
    }



    public void setSupportsBold(boolean supportsBold) {
        if (this.supportsBold != supportsBold)
            this.supportsBold = supportsBold;
    }

    public void setSupportsItalic(boolean supportsItalic) {
        if (this.supportsItalic != supportsItalic)
            this.supportsItalic = supportsItalic;
    }
}
