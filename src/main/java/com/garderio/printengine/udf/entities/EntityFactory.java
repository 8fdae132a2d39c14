/*
 * Creates a new, empty entity for a stored type id, using one concrete class per EntityType id;
 * initialize and deserialize are not called here.
 */
package com.garderio.printengine.udf.entities;

import com.garderio.printengine.udf.serialization.InvalidOperationException;

import java.util.UUID;

public class EntityFactory {

    public static EntityBase getLabelObject(UUID typeId) throws InvalidOperationException {
        EntityBase entity;

        // Compared with UUID.equals on the argument, so a null typeId throws NullPointerException.
        if (typeId.equals(EntityType.BarcodeEntity))
            entity = new BarcodeEntity();
        else if (typeId.equals(EntityType.EntityWithDynamicProperties))
            entity = new EntityWithDynamicProperties();
        else if (typeId.equals(EntityType.GroupEntity))
            entity = new GroupEntity();
        else if (typeId.equals(EntityType.ImageEntity))
            entity = new ImageEntity();
        else if (typeId.equals(EntityType.LineEntity))
            entity = new LineEntity();
        else if (typeId.equals(EntityType.PolyPolyLine))
            entity = new PolyPolyLineEntity();
        else if (typeId.equals(EntityType.RectangleEntity))
            entity = new RectangleEntity();
        else if (typeId.equals(EntityType.RichTextEntity))
            entity = new RichTextEntity();
        else if (typeId.equals(EntityType.ZoneContainer))
            entity = new ZoneContainerEntity();
        else {
            // Any id not listed above throws InvalidOperationException instead of returning null.
            throw new InvalidOperationException();
        }
        return entity;
    }
}
