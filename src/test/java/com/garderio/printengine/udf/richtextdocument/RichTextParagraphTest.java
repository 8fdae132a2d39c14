/*
 * Checks that copyFrom gives a new paragraph the source's center alignment and 1.5 line spacing,
 * and that the copy leaves the source's own alignment as it was.
 */
package com.garderio.printengine.udf.richtextdocument;

import static org.junit.Assert.assertEquals;

import com.garderio.printengine.udf.enumerations.TextAlignment;

import org.junit.Test;

public class RichTextParagraphTest {

    @Test(timeout = 10000)
    public void copyFromTakesAlignmentAndSpacingOfTheSource() {
        RichTextParagraph source = new RichTextParagraph();
        source.setTextAlignment(TextAlignment.Center);
        source.setLineSpacing(1.5);
        RichTextParagraph target = new RichTextParagraph();

        target.copyFrom(source);

        assertEquals(TextAlignment.Center, target.getTextAlignment());
        // A delta of 0 asks for the exact double, which works because 1.5 is exactly representable
        // and is only copied, never computed.
        assertEquals(1.5, target.getLineSpacing(), 0);
        assertEquals(TextAlignment.Center, source.getTextAlignment());
    }
}
