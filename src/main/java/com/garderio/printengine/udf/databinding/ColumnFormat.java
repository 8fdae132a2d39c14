package com.garderio.printengine.udf.databinding;

import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.EntityType;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.UUID;

/**
 * How one column of a data table is shown: the type of entity made for each cell and the
 * properties that entity starts with. Stored as the entity type GUID, then a bool telling whether
 * default properties follow, then their width and height.
 */
public class ColumnFormat implements IUdfSerializable {

    /**
     * Properties given to every entity made for the column.
     */
    public static class DefaultProperties {
        public double width;
        public double height;

        public DefaultProperties(double width, double height) {
            this.width = width;
            this.height = height;
        }

        public void ApplyTo(EntityBase entity) {
            entity.setWidth(width);
            entity.setHeight(height);
        }
    }

    public UUID entityTypeId = EntityType.RichTextEntity;
    public DefaultProperties defaultProperties;

    public UUID getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(UUID value) {
        entityTypeId = value;
    }

    /**
     * Null when the entities keep their own initial properties.
     */
    public DefaultProperties getDefaultProperties() {
        return defaultProperties;
    }

    public void setDefaultProperties(DefaultProperties value) {
        defaultProperties = value;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        entityTypeId = reader.readUdfGuid();
        defaultProperties = reader.readUdfBoolean() ? new DefaultProperties(reader.readUdfDouble(), reader.readUdfDouble()) : null;
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfGuid(entityTypeId);
        writer.writeUdfBoolean(defaultProperties != null);
        if (defaultProperties != null) {
            writer.writeUdfDouble(defaultProperties.width);
            writer.writeUdfDouble(defaultProperties.height);
        }
    }
}
