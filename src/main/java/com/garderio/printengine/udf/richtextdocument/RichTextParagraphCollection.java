package com.garderio.printengine.udf.richtextdocument;

import com.garderio.printengine.udf.enumerations.TextAlignment;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a collection of paragraphs
 */
public class RichTextParagraphCollection extends ArrayList<RichTextParagraph>
{
    /**
     * the parent Document
     */
    public RichTextDocument parent;

    public RichTextParagraphCollection(RichTextDocument parent)
    {
        this.parent = parent;
    }

    /**
     * Attaches the paragraph to this collection's document before storing it.
     */
    @Override
    public void add(int index, RichTextParagraph element)
    {
        element.setParent(parent);
        super.add(index, element);
    }

    @Override
    public boolean add(RichTextParagraph richTextParagraph)
    {
        richTextParagraph.setParent(parent);
        return super.add(richTextParagraph);
    }

    /**
     * Gets a list of all the distinct alignment settings in the collection
     *
     * @return a list of all the distinct alignment settings in the collection
     */
    public List<TextAlignment> getDistinctAlignments()
    {
        // Keeps first-seen order; each alignment appears once.
        ArrayList<TextAlignment> distictAlignment = new ArrayList<TextAlignment>();

        for (RichTextParagraph paragraph : this)
        {
            if (!distictAlignment.contains(paragraph.getTextAlignment()))
            {
                distictAlignment.add(paragraph.getTextAlignment());
            }
        }

        return distictAlignment;
    }

    /**
     * Gets the first element in the collection, or null if there are no elements
     *
     * @return the first item in the collection, or null if there are no items
     */
    public RichTextParagraph getFirstOrDefault()
    {
        // Returns null rather than throwing when the collection is empty.
        return (isEmpty()) ? null : get(0);
    }

    /**
     * Gets the last element in the collection, or null if there are no elements
     *
     * @return the last item in the collection, or null if there are no items
     */
    public RichTextParagraph getLastOrDefault()
    {
        return (isEmpty()) ? null : get(size() - 1);
    }

    /**
     * Gets the parent document
     *
     * @return the parent document
     */
    public RichTextDocument getParent()
    {
        return parent;
    }

    /**
     * Inserts an item after an existing item in the collection
     *
     * @param previousParagraph The previous paragraph object
     * @param newParagraph      The new paragraph to add
     * @throws NullPointerException, UnsupportedOperationException, IllegalArgumentException
     */
    public void insertAfter(RichTextParagraph previousParagraph, RichTextParagraph newParagraph)
    {
        if (previousParagraph == null)
        {
            throw new NullPointerException("previousParagraph");
        }

        if (newParagraph == null)
        {
            throw new NullPointerException("newItem");
        }

        // Ownership is checked by document reference only; when both documents are null the check
        // passes.
        if (previousParagraph.getParent() != parent)
        {
            throw new UnsupportedOperationException("Previous sibling does not belong to this collection");
        }

        // Only a paragraph that has no document yet may be inserted.
        if (newParagraph.getParent() != null)
        {
            throw new IllegalArgumentException("New paragraph belongs to another document");
        }

        // Goes through the overridden add(int, ...), which sets the new paragraph's document.
        this.add(indexOf(previousParagraph) + 1, newParagraph);
    }

    @Override
    public RichTextParagraph set(int index, RichTextParagraph element)
    {
        // The replaced paragraph keeps its parent reference.
        element.setParent(parent);
        return super.set(index, element);
    }
}
