/*
 * Describes one column of a bound data table by name and data type, and writes both as UDF
 * strings, name first, so a matching read restores them in that order. UdfDataTableInfo creates
 * and fills these objects as it reads its column list.
 */
package com.garderio.printengine.udf.databinding;

import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

/**
 * Column info.
 */
public class UdfDataColumnInfo implements IUdfSerializable, Cloneable {

    public String name;
    public String getName() { return this.name; }
    public void setName(String value) { this.name = value; }

    public String dataType;
    public String getDataType() { return this.dataType; }
    public void setDataType(String value) { this.dataType = value; }

    /**
     * Object.clone already copies both fields; the setters then reassign the same immutable
     * strings, so the copy and the original share equal values.
     */
    @Override
    public UdfDataColumnInfo clone() {
        UdfDataColumnInfo clonedColumn = null;
        try {
            clonedColumn = (UdfDataColumnInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        clonedColumn.setDataType(getDataType());
        clonedColumn.setName(getName());
        return clonedColumn;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        this.name = reader.readUdfString();
        this.dataType = reader.readUdfString();
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfString(this.name);
        writer.writeUdfString(this.dataType);
    }
}
