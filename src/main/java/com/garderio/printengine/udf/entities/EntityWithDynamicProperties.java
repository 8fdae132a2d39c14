package com.garderio.printengine.udf.entities;

import com.garderio.printengine.udf.serialization.InvalidFileFormatException;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An entity that carries, besides its fields, named properties of four types (bool, string,
 * double, int), each type in a map of its own. Template metadata (see TemplateObjectHelper and
 * DynamicPropertyConstants) lives here.
 * <p>
 * In a file the properties follow the EntityBase fields as one block: an i32 count, then per
 * property a type tag byte (one of the PROPERTY_TYPE_ constants), the key string and the value
 * (bool, string, double or i32), bools first, then strings, doubles and ints.
 */
public class EntityWithDynamicProperties extends EntityBase {
    public static final byte PROPERTY_TYPE_BOOLEAN = 1;
    public static final byte PROPERTY_TYPE_STRING = 2;
    public static final byte PROPERTY_TYPE_DOUBLE = 3;
    public static final byte PROPERTY_TYPE_INT = 4;

    public LinkedHashMap<String, Boolean> boolProperties = new LinkedHashMap<>();
    public LinkedHashMap<String, String> stringProperties = new LinkedHashMap<>();
    public LinkedHashMap<String, Double> doubleProperties = new LinkedHashMap<>();
    public LinkedHashMap<String, Integer> intProperties = new LinkedHashMap<>();

    public EntityWithDynamicProperties() {
        setTypeId(EntityType.EntityWithDynamicProperties);
        setShapeTypeId(EntityType.EntityWithDynamicProperties);
    }

    @Override
    public void initialize() {
    }

    public boolean containsBooleanPropertyKey(String key) {
        synchronized (lock) {
            return boolProperties.containsKey(key);
        }
    }

    public boolean containsStringPropertyKey(String key) {
        synchronized (lock) {
            return stringProperties.containsKey(key);
        }
    }

    public boolean containsDoublePropertyKey(String key) {
        synchronized (lock) {
            return doubleProperties.containsKey(key);
        }
    }

    public boolean containsIntPropertyKey(String key) {
        synchronized (lock) {
            return intProperties.containsKey(key);
        }
    }

    /**
     * A missing key throws NullPointerException on unboxing; test it with containsBooleanPropertyKey.
     */
    public boolean getBoolProperty(String key) {
        synchronized (lock) {
            return boolProperties.get(key);
        }
    }

    /**
     * A missing key gives null.
     */
    public String getStringProperty(String key) {
        synchronized (lock) {
            return stringProperties.get(key);
        }
    }

    public double getDoubleProperty(String key) {
        synchronized (lock) {
            return doubleProperties.get(key);
        }
    }

    public int getIntProperty(String key) {
        synchronized (lock) {
            return intProperties.get(key);
        }
    }

    public void setProperty(String key, boolean value) {
        synchronized (lock) {
            boolProperties.put(key, value);
        }
    }

    public void setProperty(String key, String value) {
        synchronized (lock) {
            stringProperties.put(key, value);
        }
    }

    public void setProperty(String key, double value) {
        synchronized (lock) {
            doubleProperties.put(key, value);
        }
    }

    public void setProperty(String key, int value) {
        synchronized (lock) {
            intProperties.put(key, value);
        }
    }

    public void removeBoolProperty(String key) {
        synchronized (lock) {
            boolProperties.remove(key);
        }
    }

    public void removeStringProperty(String key) {
        synchronized (lock) {
            stringProperties.remove(key);
        }
    }

    public void ClearAllPropertyCollections() {
        synchronized (lock) {
            boolProperties.clear();
            stringProperties.clear();
            doubleProperties.clear();
            intProperties.clear();
        }
    }

    /**
     * A new instance of the runtime class with the base fields and copies of the property maps.
     * Subclasses cast the result and copy their own fields with assignFields.
     */
    @Override
    public EntityWithDynamicProperties clone() {
        EntityWithDynamicProperties clone;
        try {
            clone = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.assignFields(clone);
        synchronized (lock) {
            clone.boolProperties = new LinkedHashMap<>(boolProperties);
            clone.stringProperties = new LinkedHashMap<>(stringProperties);
            clone.doubleProperties = new LinkedHashMap<>(doubleProperties);
            clone.intProperties = new LinkedHashMap<>(intProperties);
        }
        return clone;
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        super.serialize(writer, context);

        synchronized (lock) {
            writer.writeUdfInt(boolProperties.size() + stringProperties.size() + doubleProperties.size() + intProperties.size());
            for (Map.Entry<String, Boolean> entry : boolProperties.entrySet()) {
                writer.writeUdfByte(PROPERTY_TYPE_BOOLEAN);
                writer.writeUdfString(entry.getKey());
                writer.writeUdfBoolean(entry.getValue());
            }
            for (Map.Entry<String, String> entry : stringProperties.entrySet()) {
                writer.writeUdfByte(PROPERTY_TYPE_STRING);
                writer.writeUdfString(entry.getKey());
                writer.writeUdfString(entry.getValue());
            }
            for (Map.Entry<String, Double> entry : doubleProperties.entrySet()) {
                writer.writeUdfByte(PROPERTY_TYPE_DOUBLE);
                writer.writeUdfString(entry.getKey());
                writer.writeUdfDouble(entry.getValue());
            }
            for (Map.Entry<String, Integer> entry : intProperties.entrySet()) {
                writer.writeUdfByte(PROPERTY_TYPE_INT);
                writer.writeUdfString(entry.getKey());
                writer.writeUdfInt(entry.getValue());
            }
        }
    }

    /**
     * Reads the base fields, then the property block into the (cleared) maps. An unknown type tag
     * throws InvalidFileFormatException, since the value's length is then unknown.
     */
    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        super.deserialize(reader, context);

        synchronized (lock) {
            ClearAllPropertyCollections();
            int count = reader.readUdfInt();
            for (int i = 0; i < count; i++) {
                byte type = reader.readUdfByte();
                String key = reader.readUdfString();
                switch (type) {
                    case PROPERTY_TYPE_BOOLEAN:
                        boolProperties.put(key, reader.readUdfBoolean());
                        break;
                    case PROPERTY_TYPE_STRING:
                        stringProperties.put(key, reader.readUdfString());
                        break;
                    case PROPERTY_TYPE_DOUBLE:
                        doubleProperties.put(key, reader.readUdfDouble());
                        break;
                    case PROPERTY_TYPE_INT:
                        intProperties.put(key, reader.readUdfInt());
                        break;
                    default:
                        throw new InvalidFileFormatException("unknown dynamic property type " + type);
                }
            }
        }
    }
}
