package com.garderio.printengine.udf.databinding.datetimedata;

import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

/**
 * A date/time format command (e.g. "yyyy", or a standard specifier such as "d") and the date it
 * formats. A command that is not native is a .NET format: a standard specifier becomes its first
 * Java pattern from NetToJavaDateTimeFormatConvertor, any other text is used as the pattern.
 * Payload: the command string, the native flag, the date.
 */
public class CommandToken extends DateTimeToken
{
    public static final UUID TOKEN_GUID = UUID.fromString("6AA35F0E-B063-4B36-9F6E-DB5DBEFFB116");

    public boolean nativeCommand;
    public Calendar date;

    public CommandToken()
    {
        this("", false, Calendar.getInstance(), -1);
    }

    public CommandToken(String command, boolean nativeCommand, int startIndex)
    {
        this(command, nativeCommand, Calendar.getInstance(), startIndex);
    }

    public CommandToken(String command, boolean nativeCommand, Calendar date, int startIndex)
    {
        super(startIndex);
        this.command = command;
        this.nativeCommand = nativeCommand;
        this.date = date;
        this.setTypeId(TOKEN_GUID);
    }

    @Override
    public CommandToken clone()
    {
        CommandToken clone = (CommandToken) super.clone();
        clone.date = (Calendar) date.clone();
        return clone;
    }

    public synchronized boolean isNativeCommand()
    {
        return nativeCommand;
    }

    public synchronized Calendar getDate()
    {
        return date;
    }

    @Override
    public synchronized String getCommand()
    {
        return command;
    }

    /**
     * The command's length in characters.
     */
    @Override
    public synchronized int getLength()
    {
        return command.length();
    }

    /**
     * The date formatted with the command.
     */
    @Override
    public synchronized String getValue()
    {
        String pattern = command;
        if (!nativeCommand && NetToJavaDateTimeFormatConvertor.ALL_PREDEFINED_PATTERNS_MAP.containsKey(command))
        {
            pattern = NetToJavaDateTimeFormatConvertor.ALL_PREDEFINED_PATTERNS_MAP.get(command)[0];
        }
        return new SimpleDateFormat(pattern).format(date.getTime());
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException
    {
        command = reader.readUdfString();
        nativeCommand = reader.readUdfBoolean();
        date = reader.readUdfDate();
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException
    {
        writer.writeUdfString(command);
        writer.writeUdfBoolean(nativeCommand);
        writer.writeUdfDate(date);
    }
}
