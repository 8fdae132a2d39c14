package com.garderio.printengine.udf.entities;

import com.garderio.printengine.udf.enumerations.UDFUuids;

import java.util.UUID;

/**
 * Type ids of the entity classes, as stored in a UDF file's object records and in
 * EntityBase.typeId. EntityFactory maps them back to classes.
 */
public final class EntityType {
    public static final UUID BarcodeEntity = UUID.fromString(UDFUuids.Barcode);
    public static final UUID ImageEntity = UUID.fromString(UDFUuids.Image);
    public static final UUID GroupEntity = UUID.fromString(UDFUuids.Group);
    public static final UUID LineEntity = UUID.fromString(UDFUuids.LMLine);
    public static final UUID PolyPolyLine = UUID.fromString(UDFUuids.PolyPoly);
    public static final UUID RectangleEntity = UUID.fromString(UDFUuids.Rectangle);
    public static final UUID RichTextEntity = UUID.fromString(UDFUuids.RichText);
    public static final UUID ZoneContainer = UUID.fromString(UDFUuids.ZoneContainer);
    /**
     * A plain entity that carries only the base fields and the dynamic properties.
     */
    public static final UUID EntityWithDynamicProperties = UUID.fromString("4B54F00A-1C1D-4BB7-A4EE-5F6BAA3470E3");

    private EntityType() {
    }
}
