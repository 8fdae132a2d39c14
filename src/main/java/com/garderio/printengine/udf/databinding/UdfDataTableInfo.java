/*
 * Names a source table by name and schema and lists its columns. UdfDataTable uses the column list
 * to size new rows, and getColumnNames turns it into plain names. Serialization writes the name,
 * the schema, a column count and then each column, and deserialize reads them back in the same
 * order into the existing list.
 */
package com.garderio.printengine.udf.databinding;

import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Table info.
 */
public class UdfDataTableInfo implements IUdfSerializable {

    public String name;

    public String getName() {
        return this.name;
    }

    public void setName(String value) {
        this.name = value;
    }


    public String schema;

    public String getSchema() {
        return this.schema;
    }

    public void setSchema(String value) {
        this.schema = value;
    }


    /**
     * The three-argument constructor stores the caller's list itself, so later changes through
     * either reference are seen by both.
     */
    public final List<UdfDataColumnInfo> columns;

    public List<String> getColumnNames() {
        // Builds a new list on each call, in column order; a column with no name gives a null
        // entry.
        final List<String> columnNames = new ArrayList<>(this.columns.size());
        for (UdfDataColumnInfo column : this.columns) {
            columnNames.add(column.getName());
        }

        return columnNames;
    }

    /**
     * Return the collection of columns.
     *
     * @return The collection of columns.
     */
    public List<UdfDataColumnInfo> getColumns() {
        return this.columns;
    }

    public UdfDataTableInfo(String name, String schema) {
        this.name = name;
        this.schema = schema;
        this.columns = new ArrayList<>();
    }

    public UdfDataTableInfo(String name, String schema, List<UdfDataColumnInfo> columns) {
        this.name = name;
        this.schema = schema;
        this.columns = columns;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        this.name = reader.readUdfString();
        this.schema = reader.readUdfString();
        // Refilled in place because the field is final, so a list passed to the constructor is
        // changed as well.
        this.columns.clear();
        int count = reader.readUdfInt();
        for (int i = 0; i < count; i++) {
            UdfDataColumnInfo column = new UdfDataColumnInfo();
            column.deserialize(reader, context);
            this.columns.add(column);
        }
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfString(this.name);
        writer.writeUdfString(this.schema);
        // A null list is written as a count of zero, which reads back as no columns.
        if (this.columns == null) {
            writer.writeUdfInt(0);
        } else {
            writer.writeUdfInt(this.columns.size());
            for (UdfDataColumnInfo column : this.columns) {
                column.serialize(writer, context);
            }
        }
    }
}
