/*
 * Checks that RichTextDocument.clone copies its paragraphs, which then point to the clone as
 * parent and change without touching the original. It also checks that collapseDownToOneParagraph
 * joins the paragraphs' text with no separator.
 */
package com.garderio.printengine.udf.richtextdocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.garderio.printengine.udf.enumerations.TextAlignment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RichTextDocumentTest {

    // runs each case on its own thread, so a case that never returns still fails
    @Rule
    public Timeout timeout = Timeout.seconds(30);

    @Test
    public void cloneOwnsItsParagraphs() throws Exception {
        RichTextDocument document = new RichTextDocument();
        // The newline splits the text into two paragraphs, and getText joins them back with the
        // newline.
        document.setText("one\ntwo");

        RichTextDocument clone = document.clone();
        clone.getParagraphs().get(0).setTextAlignment(TextAlignment.Right);

        assertEquals(2, clone.getParagraphs().size());
        assertNotSame(document.getParagraphs().get(0), clone.getParagraphs().get(0));
        assertSame(clone, clone.getParagraphs().get(1).getParent());
        // The original's first paragraph keeps Left alignment after the clone's copy is set to
        // Right.
        assertEquals(TextAlignment.Left, document.getParagraphs().get(0).getTextAlignment());
        assertEquals("one\ntwo", clone.getText());
    }

    @Test
    public void collapseFoldsLaterParagraphsIntoTheFirst() {
        RichTextDocument document = new RichTextDocument();
        document.setText("one\ntwo");

        document.collapseDownToOneParagraph();

        assertEquals(1, document.getParagraphs().size());
        // The newline between the paragraphs is dropped, so "one" and "two" become "onetwo".
        assertEquals("onetwo", document.getText());
    }
}
