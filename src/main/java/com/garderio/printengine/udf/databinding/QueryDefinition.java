/*
 * Holds one query string, copied by clone and written or read as a single UDF string. It starts
 * empty rather than null.
 */
package com.garderio.printengine.udf.databinding;

import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

/**
 * The query text of a data import. Stored as one string.
 */
public class QueryDefinition implements IUdfSerializable, Cloneable {
    public String queryText = "";

    /**
     * super.clone() copies the field reference. A String cannot change, so the copy and the
     * original share the text without affecting each other.
     */
    @Override
    public QueryDefinition clone() {
        try {
            return (QueryDefinition) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this catch cannot run; the AssertionError marks
            // that.
            throw new AssertionError(e);
        }
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        queryText = reader.readUdfString();
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfString(queryText);
    }
}
