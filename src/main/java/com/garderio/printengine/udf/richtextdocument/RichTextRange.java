package com.garderio.printengine.udf.richtextdocument;

/**
 * Represents a range in a RichTextDocument
 */
public class RichTextRange
{

    /**
     * Gets the text from the range
     *
     * @return the text
     */
    public String getText()
    {
        // Throwing null raises a NullPointerException, so every call to this method ends with that
        // exception.
        throw null;
    }

    /**
     * Gets the end point of the range
     *
     * @return the rich text position
     */
    public RichTextPointer getEnd()
    {
        // Always returns null; getStart does the same.
        return null;
    }

    /**
     * Gets the start point of the range
     *
     * @return the rich text position
     */
    public RichTextPointer getStart()
    {
        return null;
    }
}
