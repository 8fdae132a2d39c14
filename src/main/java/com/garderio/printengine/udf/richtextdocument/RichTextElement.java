/*
 * Base for rich text parts that carry a font. Each instance starts with its own new UdfFont, and
 * every conversion to or from FlowDocument or TextElement throws UnsupportedOperationException.
 */
package com.garderio.printengine.udf.richtextdocument;

import com.garderio.printengine.udf.UdfFont;

import flowdocument.FlowDocument;
import flowdocument.TextElement;

public class RichTextElement {
    public UdfFont font = new UdfFont();

    public void CopyTo(FlowDocument flowDocument) {
        throw new UnsupportedOperationException("implement method com.garderio.labelmark.datamodel.richtextdocument.RichTextElement.copyTo(FlowDocument source)");
    }

    public void CopyTo(TextElement textElement) {
        throw new UnsupportedOperationException("implement method com.garderio.labelmark.datamodel.richtextdocument.RichTextElement.copyTo(TextElement source)");
    }


    public void copyFrom(FlowDocument flowDocument) {
        throw new UnsupportedOperationException("implement method com.garderio.labelmark.datamodel.richtextdocument.RichTextElement.copyFrom(FlowDocument source)");
    }

    public void copyFrom(TextElement textElement) {
        throw new UnsupportedOperationException("implement method com.garderio.labelmark.datamodel.richtextdocument.RichTextElement.copyFrom(TextElement source)");
    }

    public UdfFont getFont() {
        return font;
    }

    /**
     * Stores the given reference without copying, so the caller and this element share one
     * UdfFont.
     */
    public void setFont(UdfFont font) {
        this.font = font;
    }
}
