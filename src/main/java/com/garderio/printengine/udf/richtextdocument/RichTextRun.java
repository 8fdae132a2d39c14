package com.garderio.printengine.udf.richtextdocument;

import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import datamodel.Run;

/**
 * Represents a section of rich text within a paragraph
 */
public class RichTextRun extends RichTextElement implements IUdfSerializable, Cloneable
{
    /**
     * Set by RichTextRunCollection when the run is added or inserted; null while the run is
     * outside any collection.
     */
    public RichTextParagraph parent;
    public String text;

    /**
     * Initializes a new instance of RichTextRun class.
     */
    public RichTextRun()
    {
        super();
        // Text starts as an empty string, not null.
        this.text = "";
    }

    //region ---- IClone ----

    @Override
    public  RichTextRun clone()
    {
        try
        {
            // parent is reset because insertBefore and insertAfter reject runs that already have a
            // parent.
            final RichTextRun new_run = (RichTextRun)super.clone();
            new_run.setFont(this.font.clone());
            // Strings are immutable, so sharing the reference keeps the clone independent.
            new_run.text = this.text;
            new_run.parent = null; // reset this
            return new_run;
        } catch (CloneNotSupportedException ex)
        {
            throw new AssertionError(ex);
        }
    }

    //endregion

    //region ---- Public Properties ----

    /**
     * Gets the parent
     *
     * @return the parent
     */
    public RichTextParagraph getParent()
    {
        return parent;
    }

    /**
     * Gets the text value
     * * @return the text value
     */
    public String getText()
    {
        return text;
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
        // Read order mirrors serialize: font first, then text.
        this.getFont().deserialize(reader, context);
        this.setText(reader.readUdfString());
    }

    /**
     * Serializes an object to a UDF binary stream
     *
     * @param writer  The binary writer to write to
     * @param context Serialization context
     */
    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context)
            throws IOException
    {
        this.getFont().serialize(writer, context);
        writer.writeUdfString(this.getText());
    }

    //endregion

    //region ---- Public Methods ----

    /**
     * Copy the attributes of a character
     *
     * @param source the run to copy
     */
    public void copyFrom(RichTextElement source)
    {
        setFont(source.font.clone());
    }

    /**
     * Copy the attributes of a run; currently does nothing
     *
     * @param source the run
     */
    public void copyFrom(Run source)
    {
    }

    /**
     * Copy the attributes to a run; currently does nothing
     *
     * @param destination the run
     */
    public void copyTo(Run destination)
    {
    }

    /**
     * Compare two text elements
     */
    public boolean equals(RichTextRun other)
    {
        // This overloads equals(RichTextRun) rather than overriding equals(Object), so code that
        // calls equals(Object), such as ArrayList.equals or indexOf, does not reach it.
        if (other == null)
        {
            return false;
        }

        if (other == this)
        {
            return true;
        }

        // Font attributes and text are compared; parent is not.
        if (!(getFont().getFontFamily().equals(other.getFont().getFontFamily()) &&
                getFont().getSize() == other.getFont().getSize() &&
                getFont().isItalic() == other.getFont().isItalic() &&
                getFont().isBold() == other.getFont().isBold() &&
                getFont().isUnderline() == other.getFont().isUnderline() &&
                text.equals(other.text)))
        {
            return false;
        }

        return true;
    }

    /**
     * Gets the next run if the run is in a collection, null if there is no next run
     *
     * @return the next run, null if there isn't one
     */
    public RichTextRun nextRun()
    {
        RichTextRun nextRun = null;
        if (parent != null)
        {
            // The position is found with indexOf, so the lookup is linear in the number of runs.
            int index = parent.getRuns().indexOf(this) + 1;
            if (index < parent.getRuns().size())
            {
                nextRun = parent.getRuns().get(index);
            }
        }
        return nextRun;
    }

    /**
     * Gets the previous run if the run is in a collection, null if there is not a previous run
     *
     * @return the previous run, null if there isn't one
     */
    public RichTextRun previousRun()
    {
        RichTextRun previousRun = null;
        if (parent != null)
        {
            // For the first run the index becomes -1, and null is returned.
            int index = parent.getRuns().indexOf(this) - 1;
            if (index > -1)
            {
                previousRun = parent.getRuns().get(index);
            }
        }

        return previousRun;
    }

    //endregion

    //region ---- Property Setters ----

    /**
     * Sets the text value
     *
     * @param value the text value
     */
    public void setText(String value)
    {
        text = value;
    }
    //endregion

    /**
     * Static method to help with splitting a text in a run based on separator
     *
     * @param run       The Rich Text Run to split
     * @param separator The separator to split on
     * @return List of strings that was split according to the separator within the run object.
     */
    public static List<String> splitTextInRun(RichTextRun run, String separator)
    {
        String runText = run.getText();
        // The separator sits inside a regex character class, so any single character of it counts
        // as a match.
        Pattern splitPattern = Pattern.compile(String.format("[%s]", separator));
        Matcher m = splitPattern.matcher(runText);

        int indexMatchStart = 0;
        List<String> splitStrings = new ArrayList<String>();
        // Each match becomes a piece of its own, e.g. "a,,b" on "," gives "a", ",", ",", "b".
        while (m.find())
        {
            int startIndex = m.start();
            int endIndex = m.end();

            // Adjacent separators produce no empty string between them.
            if (indexMatchStart != startIndex)
            {
                splitStrings.add(runText.substring(indexMatchStart, startIndex));
            }
            splitStrings.add(runText.substring(startIndex, endIndex));
            indexMatchStart = m.end();
        }

        // Adds trailing text after the last separator. Empty text yields an empty list.
        if (indexMatchStart != runText.length())
        {
            splitStrings.add(runText.substring(indexMatchStart));
        }

        return splitStrings;
    }
}
