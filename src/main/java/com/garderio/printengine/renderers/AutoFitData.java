package com.garderio.printengine.renderers;

import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;

/**
 * An object to store data about AutoResizing text.
 */
public class AutoFitData {
    /**
     * The fields are public and also have getters and setters. Both paths read and write the same
     * value.
     */
    public double height;
    public RichTextParagraph paragraph;
    /**
     *  The height of the object after the size change.
     */
    public double getHeight() {
        return this.height;
    }
    /**
     * The height of the object after the size change.
     * @param height the new height
     */

    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * The sign and unit of this change are not checked or set here. The value is stored exactly as
     * given.
     */
    public double fontDelta;
    /**
     * The change of the font size.
     */

    public double getFontDelta() {
        return this.fontDelta;
    }
    /**
     * The change of the font size.
     * @param fontDelta the new font delta
     */

    public void setFontDelta(double fontDelta) {
        this.fontDelta = fontDelta;
    }
    /**
     * The paragraph used when calculating AutoResize.
     */
    public RichTextParagraph getParagraph() {
        return this.paragraph;
    }
    /**
     * The paragraph used when calculating AutoResize.
     * @param paragraph the new paragraph
     */

    public void setParagraph(RichTextParagraph paragraph) {
        this.paragraph = paragraph;
    }
}
