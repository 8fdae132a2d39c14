package com.garderio.printengine.udf.richtextdocument;

import com.garderio.printengine.common.StringConstants;
import com.garderio.printengine.udf.enumerations.TextAlignment;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import datamodel.Paragraph;
import flowdocument.TextElement;

/**
 * Represents a paragraph with rich text
 */
public class RichTextParagraph extends RichTextElement implements IUdfSerializable, Cloneable
{

    /**
     * The text alignment of the paragraph
     */
    public TextAlignment textAlignment;

    /**
     * The collection of runs within the paragraph
     */
    public RichTextRunCollection runs;

    /**
     * The line spacing of the paragraph
     */
    public double lineSpacing;

    /**
     * Filled only by deserialize, which empties it with clear() rather than replacing it.
     */
    public ArrayList<RichTextLineMetrics> lineMetrics;

    /**
     * The parent document, if any
     */
    public RichTextDocument parent;

    /**
     * Initializes a new instance of RichTextParagraph class.
     */
    public RichTextParagraph()
    {
        this.lineMetrics = new ArrayList<RichTextLineMetrics>();
        // The run collection is given this paragraph, so every run added through its add method
        // gets this paragraph as parent.
        this.runs = new RichTextRunCollection(this);
        this.textAlignment = TextAlignment.Left;
        this.lineSpacing = 0.0;
    }

    //region ---- IClone ----

    @Override
    public final RichTextParagraph clone() throws CloneNotSupportedException
    {
        try
        {
            // super.clone copies fields shallowly: parent is shared with the original, while
            // lineMetrics, font and runs are replaced below.
            RichTextParagraph cloneObj = (RichTextParagraph) super.clone();
            cloneObj.lineMetrics = new ArrayList<RichTextLineMetrics>(this.lineMetrics);

            cloneObj.setFont(getFont().clone());
            cloneObj.setTextAlignment(getTextAlignment());
            // ArrayList.clone is shallow, so the cloned collection holds the same run objects as
            // the original.
            cloneObj.runs = (RichTextRunCollection) getRuns().clone();

            return cloneObj;
        }
        catch (CloneNotSupportedException ex)
        {
            // Wrapped in an unchecked error, so the declared CloneNotSupportedException never
            // leaves this method.
            throw new AssertionError(ex);
        }
    }

    //endregion

    //region ---- Public Properties ----

    /**
     * Gets the line spacing
     *
     * @return line spacing
     */
    public double getLineSpacing()
    {
        return lineSpacing;
    }

    /**
     * Gets the parent document
     *
     * @return Parent document, if any
     */
    public RichTextDocument getParent()
    {
        return this.parent;
    }

    /**
     * Gets the collection of runs within the paragraph
     *
     * @return the run collection
     */
    public RichTextRunCollection getRuns()
    {
        return this.runs;
    }

    /**
     * Gets the text value
     *
     * @return the text
     */
    public String getText()
    {
        StringBuilder result = new StringBuilder();
        // Run texts are joined in collection order; a paragraph with no runs yields an empty
        // string.
        for (RichTextRun run : getRuns())
        {
            result.append(run.getText());
        }

        return result.toString();
    }

    /**
     * Gets the text alignment
     *
     * @return the alignment
     */
    public TextAlignment getTextAlignment()
    {
        return textAlignment;
    }

    /**
     * Sets the text value
     *
     * @param textToImprint the text
     */
    public void setText(String textToImprint)
    {
        // A newline is rejected. A null argument fails here with a NullPointerException.
        if (textToImprint.contains(StringConstants.NEWLINE))
        {
            throw new IllegalArgumentException("Argument cannot contain a new line character.");
        }

        RichTextRun run;
        // Keeps only the first run, together with its font, and drops all the others.
        if (getRuns().size() > 0)
        {
            run = getRuns().get(0);
            getRuns().clear();
            getRuns().add(run);
        }
        else
        {
            // An empty paragraph gets a fresh run, and the paragraph's font is copied from that
            // run.
            run = new RichTextRun();
            // The paragraph takes over the font of the new run
            this.setFont(run.font.clone());
            getRuns().add(run);
        }

        run.setText(textToImprint);
    }

    //endregion

    //region ---- IUdfSerializable Implementation ----

    /**
     * Deserializes an object from a UDF binary stream
     *
     * @param reader  The UDF binary reader
     * @param context Object containing important information about (de-)serialization process
     */
    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context)
            throws IOException
    {
        // Read the text alignment
        this.setTextAlignment(TextAlignment.values()[reader.readUdfInt()]);

        // Read the line spacing
        this.setLineSpacing(reader.readUdfDouble());

        // Read the font
        this.getFont().deserialize(reader, context);

        // Read the runs in this paragraph
        int runCount;
        this.getRuns().clear();
        runCount = reader.readUdfInt();
        for (int i = 0; i < runCount; i++)
        {
            RichTextRun run = new RichTextRun();
            run.parent = this;
            run.deserialize(reader, context);
            this.getRuns().add(run);
        }

        // Cleared so that repeated deserialization does not append. For schema versions below 61
        // the list stays empty.
        this.lineMetrics.clear();
        // Line metrics are only present from schema version 61 onwards
        if (context.getUdfSchemaVersion() >= 61)
        {
            // runCount is reused here to hold the number of line metrics.
            runCount = reader.readUdfInt();
            for (int i = 0; i < runCount; i++)
            {
                RichTextLineMetrics lineMetrics = new RichTextLineMetrics();
                lineMetrics.deserialize(reader, context);
                this.lineMetrics.add(lineMetrics);
            }
        }

    }

    /**
     * Serializes an object to a UDF binary stream
     *
     * @param writer  The UDF binary writer
     * @param context Object containing important information about (de-)serialization process
     */
    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context)
            throws IOException
    {
        // Write order must match deserialize: alignment ordinal, line spacing, font, run count,
        // then runs. The ordinal is stored, so reordering the TextAlignment constants changes how
        // stored data reads back.
        writer.writeUdfInt(this.getTextAlignment().ordinal());
        writer.writeUdfDouble(getLineSpacing());
        getFont().serialize(writer, context);
        // The count comes before the runs so the reader knows how many runs to read.
        writer.writeUdfInt(this.getRuns().size());
        for (RichTextRun run : getRuns())
        {
            run.serialize(writer, context);
        }
        writer.writeUdfInt(this.lineMetrics.size());
        for (RichTextLineMetrics metrics : this.lineMetrics)
        {
            metrics.serialize(writer, context);
        }
    }

    //endregion

    //region ---- Public Methods  ----

    /**
     * Copies the text alignment from a document
     *
     * @param source The rich text document to copy from
     */
    public void copyFrom(RichTextDocument source)
    {
        this.setTextAlignment(source.getTextAlignment());
    }

    /**
     * Copies the text alignment and line spacing from another paragraph
     *
     * @param source The paragraph to copy
     */
    public void copyFrom(RichTextParagraph source)
    {
        this.setTextAlignment(source.getTextAlignment());
        this.setLineSpacing(source.getLineSpacing());
    }

    /**
     * Not supported; always throws UnsupportedOperationException
     *
     * @param source The text element to copy
     */
    @Override
    public void copyFrom(TextElement source)
    {
        throw new UnsupportedOperationException("com.garderio.labelmark.datamodel.richtextdocument.RichTextParagraph.copyFrom(TextElement source)");
    }

    /**
     * Not supported; always throws UnsupportedOperationException
     *
     * @param destination The paragraph to copy properties to
     */
    public void copyTo(Paragraph destination)
    {
        throw new UnsupportedOperationException("com.garderio.labelmark.datamodel.richtextdocument.RichTextParagraph.copyTo(Paragraph destination)");
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean result = true;

        if (obj == this)
        {
            return true;
        }

        if (!(obj instanceof RichTextParagraph))
        {
            return false;
        }

        RichTextParagraph paragraph = (RichTextParagraph) obj;

        if (!getFont().getFontFamily().equals(paragraph.getFont().getFontFamily()) ||
                getFont().getSize() != paragraph.getFont().getSize() ||
                getFont().isItalic() != paragraph.getFont().isItalic() ||
                getFont().isBold() != paragraph.getFont().isBold() ||
                getFont().isUnderline() != paragraph.getFont().isUnderline() ||
                getTextAlignment() != paragraph.getTextAlignment() ||
                getLineSpacing() != paragraph.getLineSpacing() ||
                getRuns().size() != paragraph.getRuns().size() ||
                !getRuns().equals(paragraph.getRuns()))
        {
            result = false;
        }
        return result;
    }

    /**
     * Checks whether another paragraph is visually equal to this one
     *
     * @param otherParagraph the paragraph to check
     * @return true if both paragraphs look the same
     */
    public boolean isParagraphVisuallyEqualTo(RichTextParagraph otherParagraph)
    {
        // Unlike equals, the paragraph font is not compared here; only alignment, line spacing and
        // runs are.
        return textAlignment == otherParagraph.textAlignment &&
                lineSpacing == otherParagraph.lineSpacing &&
                runs.size() == otherParagraph.runs.size() &&
                runs.equals(otherParagraph.runs);
    }

    //endregion

    //region ---- Property Setters ----

    /**
     * Sets the line spacing
     *
     * @param newLineSpacing line spacing
     */
    public void setLineSpacing(double newLineSpacing)
    {
        lineSpacing = newLineSpacing;
    }

    /**
     * Sets the parent document
     *
     * @param value Parent document, if any
     */
    public void setParent(RichTextDocument value)
    {
        this.parent = value;
    }

    /**
     * Sets the text alignment
     *
     * @param value the alignment
     */
    public void setTextAlignment(TextAlignment value)
    {
        this.textAlignment = value;
    }

    //endregion

    //region ---- Split ----

    /**
     * Splits the paragraph based on a character that will create a new paragraph while splitting the runs
     *
     * @param splitCharacter the character to split on
     * @return the list of paragraphs after split
     */
    public List<RichTextParagraph> split(String splitCharacter) throws CloneNotSupportedException
    {
        // Longer separators are rejected because splitTextInRun places the separator inside a
        // one-character regex class.
        if (splitCharacter.length() > 1)
        {
            throw new IllegalArgumentException("separator can only be 1 character");
        }

        ArrayList<RichTextParagraph> newParagraphs = new ArrayList<RichTextParagraph>();

        // Create the initial new paragraph
        RichTextParagraph newParagraph = clone();
        // The clone carries copies of the runs. Clearing them leaves a paragraph with the same
        // font, alignment and spacing but no runs.
        newParagraph.getRuns().clear();

        RichTextRun newRun;
        for (RichTextRun run : this.runs)
        {
            if (!run.getText().contains(splitCharacter))
            {
                // The run object itself is moved over. add sets its parent to the new paragraph,
                // although this paragraph still lists it.
                newParagraph.getRuns().add(run);
                continue;
            }

            // Separators come back as pieces of their own, e.g. "ab\ncd" gives "ab", "\n", "cd".
            List<String> runStups = RichTextRun.splitTextInRun(run, splitCharacter);
            // Each separator closes the pending paragraph, which is added even when it has no runs
            // (e.g. when the text starts with the separator). The separator then becomes a one-run
            // paragraph, so "ab\ncd" yields the paragraphs "ab", "\n" and "cd".
            for (String underRun : runStups)
            {
                if (!underRun.contains(splitCharacter))
                {
                    // Every piece gets its own run with a copy of the source run's font.
                    newRun = new RichTextRun();
                    newRun.setText(underRun);
                    newRun.setFont(run.getFont().clone());
                    newParagraph.getRuns().add(newRun);
                }
                else // underRun contains split chracter
                {
                    // Add the temporary new paragraph to the collection
                    newParagraphs.add(newParagraph);

                    // Create a paragraph with the control character as a run
                    newParagraph = clone();
                    newParagraph.getRuns().clear();
                    newRun = new RichTextRun();
                    newRun.setText(underRun);
                    newRun.setFont(run.getFont().clone());
                    newParagraph.getRuns().add(newRun);

                    // add this paragraph to the collection
                    newParagraphs.add(newParagraph);

                    // Initialize a new default paragraph
                    newParagraph = clone();
                    newParagraph.getRuns().clear();
                }
            }
        }

        // Add the last paragraph if it is not empty
        if (newParagraph.getRuns().size() > 0)
        {
            // Only the trailing paragraph is skipped when it is empty.
            newParagraphs.add(newParagraph);
        }

        return newParagraphs;
    }

    //endregion
}
