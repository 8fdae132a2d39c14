package com.garderio.printengine.renderers;

import com.garderio.printengine.renderers.textrendering.DroidFormattedParagraphContext;
import com.garderio.printengine.renderers.textrendering.FormattedParagraphState;
import com.garderio.printengine.renderers.textrendering.TextLine;
import com.garderio.printengine.udf.enumerations.TextAlignment;
import com.garderio.printengine.udf.enumerations.TextWrapping;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;
import com.garderio.printengine.udf.serialization.InvalidOperationException;

/**
 * Lays out one rich text paragraph at a time into lines. Widths are in standard units (96 per
 * inch). A line taken from GetLine is valid only until the next paragraph is formatted.
 */
public class TextFormatter {
    public final DroidFormattedParagraphContext paragraphContext = new DroidFormattedParagraphContext();

    /**
     * Lays out the paragraph within the given width.
     * @param paragraph The paragraph to lay out.
     * @param width The width available for each line.
     * @param wrapping The wrapping mode; NoWrap gives one line.
     * @param alignment The horizontal alignment of the lines.
     */
    public void FormatRichTextParagraph(RichTextParagraph paragraph, double width, TextWrapping wrapping, TextAlignment alignment) {
        paragraphContext.LayoutParagraph(paragraph, (float) width, wrapping, alignment);
    }

    /**
     * @return The number of lines of the last formatted paragraph.
     * @throws InvalidOperationException if no paragraph has been formatted.
     */
    public int GetNumberOfLines() throws InvalidOperationException {
        if (paragraphContext.state != FormattedParagraphState.LaidOut) {
            throw new InvalidOperationException("No paragraph has been formatted.");
        }
        return paragraphContext.GetLineCount();
    }

    /**
     * @param line The zero-based line index.
     * @return The line of the last formatted paragraph.
     * @throws InvalidOperationException if no paragraph has been formatted.
     */
    public TextLine GetLine(int line) throws InvalidOperationException {
        if (paragraphContext.state != FormattedParagraphState.LaidOut) {
            throw new InvalidOperationException("No paragraph has been formatted.");
        }
        return paragraphContext.GetLine(line);
    }
}
