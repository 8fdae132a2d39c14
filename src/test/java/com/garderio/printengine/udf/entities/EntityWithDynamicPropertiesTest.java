/*
 * Checks that cloning a RichTextEntity gives an object of the same runtime class, with the width
 * and text copied, and that the clone's dynamic property collections are separate from the
 * original's.
 */
package com.garderio.printengine.udf.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntityWithDynamicPropertiesTest {

    @Test
    public void cloneIsOfTheRuntimeClassWithItsOwnProperties() {
        RichTextEntity line = new RichTextEntity();
        line.getValue().setText("seed");
        line.setWidth(2);
        line.setProperty("Placeholder", true);
        line.setProperty("TEMPLATE_PROMPT", "Name");

        RichTextEntity clone = line.clone();
        // The clone's properties are cleared and a new double property is set on it. The original
        // must keep both of its properties and must not see the clone's new key.
        clone.ClearAllPropertyCollections();
        clone.setProperty("RenderedWidthInLinemodeKey", 1.5);

        assertEquals(RichTextEntity.class, clone.getClass());
        assertEquals(2, clone.getWidth(), 0);
        assertEquals("seed", clone.getValue().getText());
        assertTrue(line.getBoolProperty("Placeholder"));
        assertEquals("Name", line.getStringProperty("TEMPLATE_PROMPT"));
        assertFalse(line.containsDoublePropertyKey("RenderedWidthInLinemodeKey"));
    }
}
