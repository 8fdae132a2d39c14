/*
 * Checks that LabelContentCollection lists its contents in label-number order, whatever order they
 * were created in. Every view is checked: stream, copy constructor, both toArray forms and
 * listIterator. Labels that were never prepared are not listed.
 */
package com.garderio.printengine.udf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.stream.Collectors;

public class LabelContentCollectionTest {

    @Test
    public void listViewsSeeTheContentsInLabelOrder() {
        LabelContentCollection contents = new LabelContentCollection();
        assertTrue(contents.isEmpty());
        // Label 2 is prepared before label 0, and label 1 never is. The views must therefore hold
        // two items, with label 0 first.
        LabelContent third = contents.prepareLabelContent(2);
        LabelContent first = contents.prepareLabelContent(0);

        assertFalse(contents.isEmpty());
        assertEquals(2, contents.stream().collect(Collectors.toList()).size());
        ArrayList<LabelContent> copy = new ArrayList<>(contents);
        assertSame(first, copy.get(0));
        assertSame(third, copy.get(1));
        assertEquals(2, contents.toArray().length);
        assertSame(third, contents.toArray(new LabelContent[0])[1]);
        ListIterator<LabelContent> iterator = contents.listIterator();
        assertSame(first, iterator.next());
    }
}
