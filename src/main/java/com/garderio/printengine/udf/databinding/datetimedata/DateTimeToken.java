/*
 * Base token of a date-time expression, holding a character index, a type GUID, a display value
 * and a date. It gives neutral defaults (null command, zero length, no serialized payload) that
 * subclasses such as LiteralToken override, and setDateTime refreshes the display value from the
 * date.
 */
package com.garderio.printengine.udf.databinding.datetimedata;

import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

public class DateTimeToken implements IUdfSerializable, Cloneable
{

    public String command;

    public Date dateTime;

    /**
     * Read directly by the index comparators, bypassing the synchronized getIndex.
     */
    public int index = 0;

    public String value;

    public UUID typeId = UUID.fromString("00000000-0000-0000-0000-000000000000");

    public DateTimeToken()
    {
    }

    public DateTimeToken(int startIndex)
    {
        index = startIndex;
    }

    @Override
    public synchronized DateTimeToken clone()
    {
        DateTimeToken clone = null;
        try
        {
            // Object.clone makes a shallow copy, so the clone shares the same Date instance with
            // this token.
            clone = (DateTimeToken) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        {
            clone.setIndex(index);
            clone.setTypeId(typeId);
            if (value != null)
            {
                clone.value = value;
            }
        }

        return clone;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context)
            throws IOException
    {

    }

    public String getCommand()
    {
        return null;
    }

    public synchronized Date getDateTime()
    {
        return dateTime;
    }

    public synchronized int getIndex()
    {
        return index;
    }

    /**
     * Zero length means inserting or removing a base token shifts no other tokens.
     */
    public synchronized int getLength()
    {
        return 0;
    }

    public synchronized UUID getTypeId()
    {
        return typeId;
    }

    /**
     * Gets the Value of the token at its current DateTime.
     */
    public synchronized String getValue()
    {
        return value;
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context)
            throws IOException
    {

    }

    /**
     * Sets the datetime format command for the token
     */
    public void setCommand(String value)
    {
    }

    /**
     * Sets the DateTime for the token
     */
    public synchronized void setDateTime(Date value)
    {
        this.dateTime = value;
        // The display value becomes Date.toString of the new date, replacing any earlier value.
        this.value = value.toString();
    }

    public synchronized void setIndex(int value)
    {
        this.index = value;
    }

    public synchronized void setTypeId(UUID value)
    {
        typeId = value;
    }

    public String toString()
    {
        return this.value;
    }
}
