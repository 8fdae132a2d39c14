package com.garderio.printengine.udf.richtextdocument;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Represent a collection of RichTextRun objects
 */
public class RichTextRunCollection extends ArrayList<RichTextRun>
{

    /**
     * current parent of the collection
     */
    public RichTextParagraph parent;

    public RichTextRunCollection(RichTextParagraph paragraph)
    {
        parent = paragraph;
    }

    /**
     * Only this add sets the parent; the inherited add(int, ...) does not, which is why the insert
     * methods set it themselves.
     */
    @Override
    public boolean add(RichTextRun richTextRun)
    {
        // Make sure to keep our paragraph correct for hierarchy
        richTextRun.parent = parent;
        return super.add(richTextRun);
    }

    /**
     * removes redundant runs (i.e. identical font, and adjacent runs)
     */
    public void defrag()
    {
        int count = size();

        // count is decremented on each merge because the list shrinks. Decrementing i rechecks the
        // merged run against the next one. Example: runs "x", "y" in font A and "z" in font B
        // become "xy" (A) and "z" (B).
        for (int i = 1; i < count; i++)
        {
            RichTextRun currentRun = get(i);
            RichTextRun previousRun = get(i - 1);

            // Only fonts are compared; the texts are simply joined.
            if (currentRun.getFont().equals(previousRun.getFont()))
            {
                previousRun.setText(previousRun.getText() + currentRun.getText());

                set((i - 1), previousRun);
                remove(i);

                --count;
                --i;
            }
        }
    }

    /**
     * inserts a new item after an existing item in the collection
     *
     * @param ExistingRichTextRun Item inserted after this one
     * @param NewRichTextRun      New item to insert
     */
    public void insertAfter(RichTextRun ExistingRichTextRun, RichTextRun NewRichTextRun)
    {
        if (ExistingRichTextRun == null)
        {
            throw new NullPointerException("previousItem");
        }

        if (NewRichTextRun == null)
        {
            throw new NullPointerException("newItem");
        }

        // Both parents are compared by reference to this collection's paragraph.
        if (ExistingRichTextRun.getParent() != getParent())
        {
            throw new UnsupportedOperationException("Previous sibling does not belong to this collection");
        }

        // clone() returns a run with no parent, so cloned runs pass this check.
        if (NewRichTextRun.getParent() != null)
        {
            throw new IllegalArgumentException("New run belongs to another paragraph");
        }

        this.add(indexOf(ExistingRichTextRun) + 1, NewRichTextRun);
        // The inherited add(int, ...) does not set the parent, so it is set here.
        NewRichTextRun.parent = getParent();
    }

    /**
     * inserts a new item before an existing item in the collection
     *
     * @param ExistingRichTextRun The existing Rich Text run object
     * @param NewRichTextRun      The new Rich Text run object to add
     * @throws NullPointerException, UnsupportedOperationException, IllegalArgumentException
     */
    public void insertBefore(RichTextRun ExistingRichTextRun, RichTextRun NewRichTextRun)
    {
        if (ExistingRichTextRun == null)
        {
            throw new NullPointerException("previousItem");
        }

        if (NewRichTextRun == null)
        {
            throw new NullPointerException("newItem");
        }

        if (ExistingRichTextRun.getParent() != getParent())
        {
            throw new UnsupportedOperationException("Previous sibling does not belong to this collection");
        }

        if (NewRichTextRun.getParent() != null)
        {
            throw new IllegalArgumentException("New run belongs to another paragraph");
        }

        // The new run takes the existing run's index, and the existing run shifts one place right.
        this.add(indexOf(ExistingRichTextRun), NewRichTextRun);
        NewRichTextRun.parent = getParent();
    }

    /**
     * Gets the paragraph that owns the run collection
     *
     * @return the paragraph
     */
    public RichTextParagraph getParent()
    {
        return parent;
    }

    /**
     * Sets the paragraph that owns the run collection
     *
     * @param richTextParagraph the owning paragraph
     */
    public void setParent(RichTextParagraph richTextParagraph)
    {
        this.parent = richTextParagraph;
    }

    /**
     * Splits the run at a given 0 based index of the text
     *
     * @param index the 0 based index to split at
     * @return the run now holding only the character at the index, or null if the index is past the text
     */
    public RichTextRun splitRunAtChar(int index)
    {
        int runStart = 0;

        // Example: runs "abc" and "def" with index 4 give runStart 3 and offset 1; "def" becomes
        // "d", "e", "f", and the run holding "e" is returned.
        for (RichTextRun run : this)
        {
            int runEnd = runStart + run.getText().length();
            // The first run whose end lies past the index contains that character.
            if (runEnd > index)
            {
                int offset = index - runStart;
                RichTextRun newStartRun = run.clone();
                RichTextRun newEndRun = run.clone();
                String originalText = run.getText();
                newStartRun.setText(originalText.substring(0, offset));
                run.setText(originalText.substring(offset, offset + 1));
                newEndRun.setText(originalText.substring(offset + 1));
                // When the character is first or last in its run, no empty run is inserted on that
                // side.
                if (!TextUtils.isEmpty(newStartRun.getText()))
                {
                    insertBefore(run, newStartRun);
                }
                if (!TextUtils.isEmpty(newEndRun.getText()))
                {
                    insertAfter(run, newEndRun);
                }
                // Returning right after the inserts keeps the for-each iterator from advancing
                // over the modified list, which would throw a ConcurrentModificationException.
                return run;
            }

            runStart = runEnd;
        }

        // Reached when the index is at or beyond the total text length.
        return null;
    }
}
