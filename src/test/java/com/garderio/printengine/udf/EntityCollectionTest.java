/*
 * Checks three things about EntityCollection: entities keep their list position, each gets a
 * z-order from its neighbours, and findLabelEntity finds entities by id, including children
 * reached through a container and lookups in a clone.
 */
package com.garderio.printengine.udf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.garderio.printengine.udf.entities.RectangleEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;
import com.garderio.printengine.udf.entities.RichTextEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntityCollectionTest {

    @Test
    public void insertedAndAddedEntitiesStandOnceWithZOrderAndIndex() {
        EntityCollection collection = new EntityCollection();
        RectangleEntity first = new RectangleEntity();
        RectangleEntity last = new RectangleEntity();
        RectangleEntity middle = new RectangleEntity();
        collection.add(first);
        collection.add(last);
        // Inserted between z-orders 1 and 2, the middle entity gets the midpoint (1 + 2) / 2 =
        // 1.5. The entities already added keep their values.
        collection.insertElementAt(middle, 1);

        assertEquals(3, collection.size());
        assertSame(middle, collection.get(1));
        assertEquals(1, first.getzOrder(), 0);
        assertEquals(2, last.getzOrder(), 0);
        assertEquals(1.5, middle.getzOrder(), 0);
        assertSame(last, collection.findLabelEntity(last.getId()));

        // a child of a container added with add(e) is found through the container
        ZoneContainerEntity zone = new ZoneContainerEntity();
        RichTextEntity line = new RichTextEntity();
        zone.addLabelEntity(line);
        // Only the zone is added to the collection, so finding the line proves the lookup searches
        // inside containers.
        collection.add(zone);
        assertSame(line, collection.findLabelEntity(line.getId()));

        // both the original and its copy keep finding their entities by id
        EntityCollection copy = collection.clone();
        assertSame(last, collection.findLabelEntity(last.getId()));
        // The copy is checked against its own element at index 2, so both collections answer
        // lookups after clone.
        assertSame(copy.get(2), copy.findLabelEntity(copy.get(2).getId()));
    }
}
