/*
 * Reads a zone whose child list names a child by id before that child exists in the serialization
 * context. The context holds a pending callback, and when the child is added later the callback
 * puts it in the zone and makes the zone its parent.
 */
package com.garderio.printengine.udf.entities;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ZoneContainerEntityTest {

    @Test
    public void childReadAfterItsZoneIsAddedWhenItArrives() throws Exception {
        // A zone body whose child list names a child that is not loaded yet.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        UdfSerializationContext writeContext = new UdfSerializationContext();
        // An empty zone is serialized only to get the body bytes with no children.
        new ZoneContainerEntity().serialize(new UdfBinaryWriter(body), writeContext);
        byte[] withoutChildren = body.toByteArray();
        RichTextEntity child = new RichTextEntity();
        ByteArrayOutputStream zoneBytes = new ByteArrayOutputStream();
        UdfBinaryWriter writer = new UdfBinaryWriter(zoneBytes);
        // This relies on the child list being the last field of the body, with a four-byte count.
        // The empty count is dropped and replaced by a count of 1 followed by the child's id.
        writer.write(Arrays.copyOf(withoutChildren, withoutChildren.length - 4));
        writer.writeUdfInt(1);
        writer.writeUdfGuid(child.getId());

        UdfSerializationContext context = new UdfSerializationContext();
        // The schema version is set on the reading context before deserialize is called.
        context.setUdfSchemaVersion(61);
        ZoneContainerEntity zone = new ZoneContainerEntity();
        zone.deserialize(new UdfBinaryReader(new ByteArrayInputStream(zoneBytes.toByteArray())), context);
        // The child reaches the context only after the zone has been read. Resolving the reference
        // therefore depends on the callback left pending during deserialize.
        context.addEntity(child);

        assertTrue(context.areAllCallbacksHandled());
        assertSame(child, zone.getLabelEntities().findLabelEntity(child.getId()));
        assertSame(zone, child.getParent());
    }
}
