package com.garderio.printengine.udf.richtextdocument;

/**
 * Represents a position within a rich text document
 */
public class RichTextPointer
{
    /**
     * the document that this offset applies to
     */
    public RichTextDocument document;

    /**
     * the offset within a document
     */
    public int offset;

    /**
     * Initializes a new instance of RichTextPointer class.
     *
     * @param offset   the offset of the pointer
     * @param document The document to apply this offset to
     */
    public RichTextPointer(int offset, RichTextDocument document)
    {
        // The offset is stored as given and is not checked against the document's length.
        this.document = document;
        this.offset = offset;
    }

    /**
     * Gets the document
     *
     * @return the document
     */
    public RichTextDocument getDocument()
    {
        return document;
    }

    /**
     * Gets the offset of the pointer
     *
     * @return the offset
     */
    public int getOffset()
    {
        return offset;
    }
}
