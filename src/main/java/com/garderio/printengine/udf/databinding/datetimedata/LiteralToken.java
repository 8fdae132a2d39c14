/*
 * A token of fixed literal text whose value serves as both its format command and its display
 * value. Its length is the text's length, and its serialized payload is only that string, with the
 * index written separately by the owning expression.
 */
package com.garderio.printengine.udf.databinding.datetimedata;

import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.UUID;

public class LiteralToken extends DateTimeToken
{
    public static final UUID TOKEN_GUID = UUID.fromString("214BE28A-3470-42EA-BE79-5086FE8F1B8D");

    public LiteralToken()
    {
        // Index -1 marks a token not yet placed; the expression's deserialize sets the real index
        // afterwards.
        super(-1);
        this.setTypeId(TOKEN_GUID);
    }

    public LiteralToken(String value, int startIndex)
    {
        super(startIndex);
        this.value = value;
        this.setTypeId(TOKEN_GUID);
    }

    public LiteralToken clone()
    {
        LiteralToken clone = (LiteralToken) super.clone();
        return clone;
    }

    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context)
            throws IOException
    {
        setValue(reader.readUdfString());
        setTypeId(TOKEN_GUID);
    }

    public synchronized String getCommand()
    {
        return getValue();
    }

    /**
     * The literal text's length in characters.
     */
    @Override
    public synchronized int getLength()
    {
        return getValue().length();
    }

    public synchronized String getValue()
    {
        return super.getValue();
    }

    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context)
            throws IOException
    {
        writer.writeUdfString(getValue());
    }

    /**
     * Setting the command replaces the literal text, and so changes its length.
     */
    public synchronized void setCommand(String value)
    {
        setValue(value);
    }

    public synchronized void setValue(String value)
    {
        this.value = value;
    }
}
