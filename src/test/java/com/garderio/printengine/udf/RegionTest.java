/*
 * Checks Region.deleteLabel on a three-label region that has one rectangle per label. Deleting
 * label 0 must return its entity, renumber the later labels down by one, and remove the entity
 * from the region's entity collection.
 */
package com.garderio.printengine.udf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.garderio.printengine.udf.entities.RectangleEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import labelcontent.DeletedLabelEntities;

@RunWith(RobolectricTestRunner.class)
public class RegionTest {

    @Test
    public void deleteLabelRemovesOneLabelAndItsUnusedEntities() {
        Design design = new Design();
        Region region = new Region();
        region.setOwnerDesign(design);
        design.getRegions().add(region);
        RectangleEntity[] entities = new RectangleEntity[3];
        for (int label = 0; label < 3; label++) {
            entities[label] = new RectangleEntity();
            // Each rectangle is added to its own label only, so deleting a label leaves its
            // rectangle unused.
            region.addLabelEntity(entities[label], label);
        }

        DeletedLabelEntities deleted = region.deleteLabel(0);

        assertEquals(1, deleted.entities.size());
        assertSame(entities[0], deleted.entities.get(0)._entity);
        assertEquals(2, region.getLabelContents().size());
        // After the delete, the old label 1 answers to number 0 and the old label 2 answers to
        // number 1.
        assertSame(entities[1], region.getLabelContents().find(0).getLabelEntities().get(0));
        assertSame(entities[2], region.getLabelContents().find(1).getLabelEntities().get(0));
        assertNull(region.getLabelEntities().findLabelEntity(entities[0].getId()));
        assertEquals(2, region.getLabelEntities().size());
    }
}
