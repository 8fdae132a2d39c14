/*
 * Associates each of three bound-data kinds with a fixed UUID, which the scheme object classes
 * return from their getTypeId overrides.
 */
package com.garderio.printengine.udf.linkeddata;

import java.util.UUID;

public enum BoundDataType {

    SerializationBoundDataType(UUID.fromString("8025CFA3-FCE0-4b2c-905F-EB5F9536EDB3")),
    DataImportBoundDataType(UUID.fromString("E4FFFCD7-6944-44b8-88E6-618FC62E55D7")),
    DateTimeBoundDataType(UUID.fromString("E1C72063-D8A4-490d-AD19-97606647A077"));

    public final UUID guid;

    BoundDataType(UUID guid) {
        this.guid = guid;
    }

    public UUID getValue() {
        return this.guid;
    }
}
