/*
 * Four strings are copied in clone and written and read in one fixed order: source type,
 * connection string, file name, delimiter. serialize and deserialize must keep that order
 * identical, or the fields land in the wrong places. The class holds no other state, so an
 * instance read back from the stream equals the one written.
 */
package com.garderio.printengine.udf.linkeddata.schemeobjects;

import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

/**
 * DataSource information (database type, connection string and file name if
 * database is a file on hard drive)
 */
public class DataSourceInfo implements IUdfSerializable, Cloneable {


    public String dataSourceType;
    public String connectionString;
    public String fileName;
    /**
     * Stored and serialized like the other three strings, last in the stream order.
     */
    public String delimiter;

    @Override
    public final DataSourceInfo clone() {
        DataSourceInfo result = null;
        try {
            // Object.clone already copies all four references; strings are immutable, so sharing
            // them between original and copy is harmless.
            result = (DataSourceInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch is not reached in practice; the
            // checked exception becomes an error.
            throw new InternalError();
        }
        result.setConnectionString(connectionString);
        result.setDataSourceType(dataSourceType);
        result.setDelimiter(delimiter);
        result.setFileName(fileName);
        return result;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        // The read order must match serialize exactly, because the stream carries no field names.
        this.setDataSourceType(reader.readUdfString());
        this.setConnectionString(reader.readUdfString());
        this.setFileName(reader.readUdfString());
        this.setDelimiter(reader.readUdfString());
    }

    public String getConnectionString() {
        return this.connectionString;
    }

    public String getDataSourceType() {
        return this.dataSourceType;
    }

    public String getDelimiter() { return this.delimiter; }

    public String getFileName() {
        return this.fileName;
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        // Written in the order deserialize reads: type, connection string, file name, delimiter.
        writer.writeUdfString(this.getDataSourceType());
        writer.writeUdfString(this.getConnectionString());
        writer.writeUdfString(this.getFileName());
        writer.writeUdfString(this.getDelimiter());
    }

    public void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }

    public void setDataSourceType(String dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    public void setDelimiter(String d) { this.delimiter = d; }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
