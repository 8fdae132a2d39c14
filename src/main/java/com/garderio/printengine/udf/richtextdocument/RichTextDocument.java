/*
 * Models rich text as an ordered collection of paragraphs, each holding runs of text, with a
 * document-level font, alignment and auto-size delta. Text operations walk paragraphs and then
 * runs, treating the document as one character sequence whose offsets count only run text, not
 * paragraph breaks. setFont and getDocumentEnd use that view, while getText adds a newline between
 * paragraphs. serialize and deserialize share one order: auto-size delta, alignment ordinal, font,
 * paragraph count, then each paragraph. Conversions to or from FlowDocument, Paragraph and RTF
 * throw UnsupportedOperationException.
 */
package com.garderio.printengine.udf.richtextdocument;

import android.text.TextUtils;

import com.garderio.printengine.common.StringConstants;
import com.garderio.printengine.udf.UdfFont;
import com.garderio.printengine.udf.enumerations.TextAlignment;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import flowdocument.FlowDocument;
import flowdocument.Paragraph;

public class RichTextDocument extends RichTextElement implements Cloneable, IUdfSerializable {

    /**
     * 0.75 points per pixel and 96/72 (about 1.333) pixels per point are exact inverses at 96
     * pixels per inch, so coerceLineSpacings can convert both ways.
     */
    public static final double PixelToPoint = 0.75D;
    public static final double PointToPixel = 96D / 72D;

    public RichTextParagraphCollection paragraphs = new RichTextParagraphCollection(this);
    public TextAlignment textAlignment = TextAlignment.Left;

    public double autoSizeDoubleDelta;

    /**
     * Separators go only between paragraphs, so a single paragraph gives its text unchanged and no
     * paragraphs give an empty string.
     */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        for (RichTextParagraph paragraph : this.paragraphs) {
            if (!first)
                sb.append(StringConstants.NEWLINE);
            first = false;

            sb.append(paragraph.getText());
        }

        return sb.toString();
    }

    /**
     * Applies the font to whole runs from start onward; only the run that contains start may be
     * split. Example: with runs "Hello" and "World", start 2 and end 7 split "Hello" into "He" and
     * "llo". The font then goes on "llo" (offsets 2 to 5) and on all of "World" (5 to 10), even
     * though end is 7. start must be below the total run text length, because a start at or past
     * it finds no run.
     */
    public void setFont(UdfFont font, int start, int end) {
        if (start > end)
            throw new IllegalArgumentException("start index cannot be greater than end index");

        if (start < 0)
            throw new IllegalArgumentException("index must be greater than 0");

        // Offset of the current run's first character, counting run text only; paragraph breaks
        // add nothing.
        int startScan = 0;

        // find the run at the start index, splitting it if needed
        RichTextRun currentRun = null;
        search:
        for (RichTextParagraph paragraph : paragraphs)
        {
            for (RichTextRun run : paragraph.getRuns())
            {
                int runLength = run.getText().length();
                int endScan = startScan + runLength;

                // start lands on a run boundary, so this run is used as is. A zero-length run at
                // that offset is also picked.
                if (startScan == start)
                {
                    currentRun = run;
                    break search;
                }

                if (startScan < start && start < endScan)
                {
                    int indexInRun = start - startScan;

                    // split the current run by creating a new run before this run
                    RichTextRun newRun = run.clone();
                    // The prefix goes into a clone, so it keeps the old font, and is inserted
                    // before the original. The original run object keeps its place, holds the
                    // suffix, and becomes the first run to restyle.
                    newRun.setText(run.getText().substring(0, indexInRun));
                    paragraph.getRuns().insertBefore(run, newRun);

                    run.setText(run.getText().substring(indexInRun));
                    currentRun = run;
                    break search;
                }

                startScan = endScan;
            }
        }

        if (end < 0)
            throw new IllegalArgumentException("index must be greater than 0");

        // the end index does not split any run
        for (RichTextParagraph paragraph : paragraphs)
        {
            for (RichTextRun run : paragraph.getRuns())
            {
                run.getText().length();
            }
        }

        // apply properties to selection
        int position = start;
        do
        {
            // The font goes on the found run and on every following run that nextRun() returns,
            // until null or until the end index is reached.
            currentRun.setFont(font);
            // position adds the whole run length, so the loop stops only after a run that reaches
            // or passes end, which is why the last run is styled in full.
            position += currentRun.getText().length();
            currentRun = currentRun.nextRun();
        } while (currentRun != null && position < end);

    }

    /**
     * Keeps the first paragraph and its first run, with their formatting, and drops every other
     * paragraph and run before filling in the text. A missing paragraph or run is created first.
     */
    public void setText(String text) {
        RichTextParagraph paragraph;

        if (!getParagraphs().isEmpty()) {
            paragraph = this.getParagraphs().get(0);
            while (this.getParagraphs().size() > 1)
                getParagraphs().remove(1);

        } else {
            paragraph = new RichTextParagraph();
            paragraph.copyFrom(this);
            this.getParagraphs().add(paragraph);
        }

        RichTextRun run;
        if (paragraph.getRuns().size() > 0) {
            run = paragraph.getRuns().get(0);
            while (paragraph.getRuns().size() > 1)
                paragraph.getRuns().remove(1);
        } else {
            run = new RichTextRun();
            run.copyFrom(paragraph);
            paragraph.getRuns().add(run);
        }

        List<String> lines = new ArrayList<String>();
        // The pattern splits on each CR or LF separately, so "a\r\nb" yields "a", "", "b". Empty
        // pieces are then dropped, which also removes blank lines. If no non-empty line remains,
        // the kept run keeps its previous text.
        for (String line : text.split("\r|\n")) {
            if (!TextUtils.isEmpty(line))
                lines.add(line);
        }

        if (!lines.isEmpty()) {
            run.setText(lines.get(0));

            for (int ix = 1; ix < lines.size(); ix++) {
                RichTextParagraph newparagraph = new RichTextParagraph();
                // Each extra line becomes a new paragraph carrying a clone of the first
                // paragraph's font and a clone of the kept run, so it inherits that run's
                // formatting.
                newparagraph.setFont(paragraph.font.clone());
                this.getParagraphs().add(newparagraph);
                RichTextRun newrun = run.clone();
                newrun.setText(lines.get(ix));
                newparagraph.getRuns().add(newrun);
            }
        }
    }

    public void CopyTo(Paragraph paragraph) {
        throw new UnsupportedOperationException("CopyTo(Paragraph target)");
    }

    /**
     * Leaves line spacings that are already a whole or half point, and rounds every other one to
     * the nearest whole point. Example: 15 px is 11.25 pt, which rounds down to 11 pt and is
     * stored as about 14.67 px. 17 px is 12.75 pt, which rounds up to 13 pt, about 17.33 px. 14 px
     * is 10.5 pt and stays as it is.
     */
    public void coerceLineSpacings() {
        for (RichTextParagraph paragraph : this.paragraphs) {
            double resultingLineSpacing = paragraph.getLineSpacing() * PixelToPoint;
            double fractionLineSpacing = resultingLineSpacing - Math.floor(resultingLineSpacing);
            if (fractionLineSpacing != 0.0 && fractionLineSpacing != 0.5) {
                double coercedLineSpacingValue = fractionLineSpacing > 0.5 ? Math.ceil(resultingLineSpacing) : Math.floor(resultingLineSpacing);
                paragraph.setLineSpacing(coercedLineSpacingValue * PointToPixel);
            }
        }
    }

    public void collapseDownToOneParagraph() {
        RichTextParagraph first = this.getParagraphs().getFirstOrDefault();
        // Always taking index 1 keeps the later paragraphs in order, and the moved runs join the
        // first paragraph without any separator.
        while (this.paragraphs.size() > 1) {
            // The runs of each later paragraph move, as copies, to the end of the first one.
            for (RichTextRun run : this.paragraphs.remove(1).getRuns())
                first.getRuns().add(run.clone());
        }
    }

    @Override
    public void copyFrom(FlowDocument flowDocument) {
        throw new UnsupportedOperationException("copyFrom(FlowDocument source)");
    }

    public void copyTo(FlowDocument document) {
        throw new UnsupportedOperationException("copyTo(FlowDocument destination)");
    }

    /*
        Returns a copy of the RichTextDocument with a cloned font.
     */
    @Override
    public RichTextDocument clone() throws CloneNotSupportedException {
        // A new instance is built instead of using super.clone, so the copy gets its own paragraph
        // collection created with itself; a shallow copy would share the original's collection.
        RichTextDocument clone = new RichTextDocument();
        clone.setFont(this.font.clone());
        clone.setTextAlignment(textAlignment);
        clone.setAutoSizeDoubleDelta(this.autoSizeDoubleDelta);

        for (RichTextParagraph paragraph : this.paragraphs) {
            clone.paragraphs.add(paragraph.clone());
        }

        return clone;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext serializationContext) throws IOException {
        this.setAutoSizeDoubleDelta(reader.readUdfDouble());
        // Alignment is stored as an enum ordinal, so reordering the TextAlignment constants
        // changes how existing data reads. An out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        this.setTextAlignment(TextAlignment.values()[reader.readUdfInt()]);
        this.getFont().deserialize(reader, serializationContext);
        // Clearing first makes reading into a used document replace its paragraphs rather than
        // append to them.
        this.getParagraphs().clear();

        int paragraphCount = reader.readUdfInt();
        for(int i = 0; i < paragraphCount; i++)
        {
            RichTextParagraph newParagraph = new RichTextParagraph();
            newParagraph.setParent(this);
            newParagraph.deserialize(reader, serializationContext);
            this.getParagraphs().add(newParagraph);
        }

    }

    /**
     * Overloads rather than overrides Object.equals, so collections and equals(Object) calls still
     * compare by identity. It compares font family, size, italic, bold, underline, color,
     * alignment and paragraphs; the auto-size delta is not part of equality.
     */
    public boolean equals(RichTextDocument richTextDocument) {
        if (richTextDocument == null)
            return false;

        if (richTextDocument == this)
            return true;

        return this.getFont().getFontFamily().equals(richTextDocument.getFont().getFontFamily()) &&
                this.getFont().getSize() == richTextDocument.getFont().getSize() &&
                this.getFont().isItalic() == richTextDocument.getFont().isItalic() &&
                this.getFont().isBold() == richTextDocument.getFont().isBold() &&
                this.getFont().isUnderline() == richTextDocument.getFont().isUnderline() &&
                Objects.equals(this.getFont().getColor(), richTextDocument.getFont().getColor()) &&
                this.getTextAlignment() == richTextDocument.getTextAlignment() &&
                this.getParagraphs().size() == richTextDocument.getParagraphs().size() &&
                this.getParagraphs().equals(richTextDocument.getParagraphs());
    }

    public double getAutoSizeDoubleDelta() {
        return autoSizeDoubleDelta;
    }

    /**
     * Counts only run text, the same offsets setFont uses, so it leaves out the separators that
     * getText adds between paragraphs.
     */
    public RichTextPointer getDocumentEnd() {
        int len = 0;

        for (RichTextParagraph paragraph : paragraphs) {
            for (RichTextRun run : paragraph.getRuns()) {
                len += run.getText().length();
            }
        }

        return new RichTextPointer(len, this);
    }

    public RichTextPointer getDocumentStart() {
        return new RichTextPointer(0, this);
    }

    public RichTextParagraphCollection getParagraphs() {
        return paragraphs;
    }

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    /**
     * Compares paragraphs pairwise by index. Unlike equals, the document font and alignment play
     * no part here.
     */
    public boolean isDocumentVisuallyEqualTo(RichTextDocument richTextDocument) {
        if (richTextDocument == null)
            return false;

        if (richTextDocument == this)
            return true;

        if (this.getParagraphs().size() != richTextDocument.getParagraphs().size())
            return false;

        for (int ix = 0; ix < this.paragraphs.size(); ++ix) {
            if (!this.getParagraphs().get(ix).isParagraphVisuallyEqualTo(richTextDocument.getParagraphs().get(ix)))
                return false;
        }

        return true;
    }

    /**
     * True when every run's text is null or empty, including a document with no paragraphs or
     * runs.
     */
    public boolean isEmpty() {
        for (RichTextParagraph paragraph : paragraphs) {
            for (RichTextRun run : paragraph.getRuns()) {
                if (!TextUtils.isEmpty(run.getText()))
                    return false;
            }
        }

        return true;
    }

    /**
     * Removes every literal occurrence of ch within each run. A ch that spans two runs is not
     * matched.
     */
    public void removeCharacter(String ch) {
        for (RichTextParagraph paragraph : paragraphs) {
            for (RichTextRun run : paragraph.getRuns()) {
                String text = run.getText();
                text = text.replace(ch, "");
                run.setText(text);
            }
        }

    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext serializationContext) throws IOException {
        writer.writeUdfDouble(this.getAutoSizeDoubleDelta());
        writer.writeUdfInt(this.getTextAlignment().ordinal());
        this.getFont().serialize(writer, serializationContext);
        writer.writeUdfInt(this.getParagraphs().size());
        for (RichTextParagraph paragraph : this.getParagraphs()) {
            paragraph.serialize(writer, serializationContext);
        }
    }

    public void setAutoSizeDoubleDelta(double autoSizeDoubleDelta) {
        this.autoSizeDoubleDelta = autoSizeDoubleDelta;
    }

    public void setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
    }


    public FlowDocument toFlowDocument() {
        throw new UnsupportedOperationException("toFlowDocument");
    }

    public String toRtf(com.garderio.printengine.udf.richtextdocument.RichTextDocument richTextDocument) {
        if (richTextDocument == null)
            throw new IllegalArgumentException("document");

        throw new UnsupportedOperationException("implement method com.garderio.labelmark.datamodel.richtextdocument.RichTextElement.toRtf(RichTextDocument document)");
    }

}
