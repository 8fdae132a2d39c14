/*
 * Holds a date-time binding made of a token expression, a date value and two flags, and writes it
 * into the UDF binary stream after the SchemeObjectBase header. Each token is stored as its type
 * GUID and its index, followed by a payload that depends on whether it is a command token or a
 * literal token. serialize and deserialize must keep this layout in step. The two copy methods
 * differ only in whether the token container is cloned.
 */
package com.garderio.printengine.udf.linkeddata.schemeobjects;

import com.garderio.printengine.udf.databinding.datetimedata.CommandToken;
import com.garderio.printengine.udf.databinding.datetimedata.DateTimeToken;
import com.garderio.printengine.udf.databinding.datetimedata.LiteralToken;
import com.garderio.printengine.udf.dataproviders.datetime.DateTimeTokensContainer;
import com.garderio.printengine.udf.linkeddata.BoundDataType;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class DateTimeSchemeObject extends SchemeObjectBase {

    /**
     * The constructor creates this empty; deserialize appends the tokens it reads to it, so it
     * must not be null at that point.
     */
    public DateTimeTokensContainer expression;
    public Date dateTimeValue;
    public boolean useCustomFormat;
    public boolean useCustomDateTimeValue;

    public DateTimeSchemeObject() {
        this.expression = new DateTimeTokensContainer();
    }

    @Override
    public SchemeObjectBase clone() {
        DateTimeSchemeObject result = null;
        try {
            result = (DateTimeSchemeObject) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
        // The token container is deep-copied when present, so edits to the copy's tokens do not
        // reach the original.
        if (this.expression != null) {
            result.expression = this.expression.clone();
        }
        // The Date instance is shared with the original, not copied, so mutating it through either
        // object affects both.
        result.dateTimeValue = this.dateTimeValue;
        result.useCustomFormat = this.useCustomFormat;
        result.useCustomDateTimeValue = this.useCustomDateTimeValue;
        return result;
    }


    /**
     * Returns a copy whose expression field still points at this object's token container, because
     * super.clone copies the field shallowly and nothing replaces it.
     */
    public SchemeObjectBase cloneWithoutExpression() {
        DateTimeSchemeObject result = null;
        try {
            result = (DateTimeSchemeObject) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
        result.dateTimeValue = this.dateTimeValue;
        result.useCustomFormat = this.useCustomFormat;
        result.useCustomDateTimeValue = this.useCustomDateTimeValue;
        return result;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        super.deserialize(reader, context);

        int cnt = reader.readUdfInt();

        for (int i = 0; i < cnt; i++) {
            UUID id = reader.readUdfGuid();
            DateTimeToken dt = null;
            // The index is read from the stream here, not computed from token lengths.
            int index = reader.readUdfInt();

            if (CommandToken.TOKEN_GUID.equals(id)) {
                // A command token's payload is its command string, a native flag and a date, in
                // that order.
                String cmd = reader.readUdfString();
                boolean isNative = reader.readUdfBoolean();
                Calendar cd = reader.readUdfDate();
                dt = new CommandToken(cmd, isNative, cd, index);


            } else if (LiteralToken.TOKEN_GUID.equals(id)) {
                String val = reader.readUdfString();
                dt = new LiteralToken(val, index);
            }

            this.getExpression().getTokens().add(dt);
        }

        // Only the instant is kept; getTime drops the Calendar's zone and other settings.
        Calendar cd = reader.readUdfDate();
        setDateTimeValue(cd.getTime());
        this.setUseCustomFormat(reader.readUdfBoolean());
        this.setUseCustomDateTimeValue(reader.readUdfBoolean());
    }

    public Date getDateTimeValue() {
        return this.dateTimeValue;
    }

    public DateTimeTokensContainer getExpression() {
        return this.expression;
    }

    @Override
    public UUID getTypeId() {
        return BoundDataType.DateTimeBoundDataType.getValue();
    }

    public boolean isUseCustomDateTimeValue() {
        return this.useCustomDateTimeValue;
    }

    public boolean isUseCustomFormat() {
        return this.useCustomFormat;
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        super.serialize(writer, context);

        List<DateTimeToken> tokens = this.getExpression().getTokens();
        writer.writeUdfInt(tokens.size());

        for (DateTimeToken t : tokens) {
            writer.writeUdfGuid(t.getTypeId());
            // The index goes between the GUID and the payload, matching the order deserialize
            // reads.
            writer.writeUdfInt(t.getIndex());
            if (t instanceof CommandToken) {
                CommandToken cmdToken = (CommandToken) t;
                writer.writeUdfString(t.getCommand());
                writer.writeUdfBoolean(cmdToken.isNativeCommand());
                writer.writeUdfDate(cmdToken.getDate());
            } else if (t instanceof LiteralToken) {
                writer.writeUdfString(t.getValue());
            }
        }

        // The Calendar uses the default zone. Calendar.setTime needs a non-null dateTimeValue, so
        // that value must be set before serializing.
        Calendar dt = Calendar.getInstance();
        dt.setTime(this.getDateTimeValue());
        writer.writeUdfDate(dt);
        writer.writeUdfBoolean(this.isUseCustomFormat());
        writer.writeUdfBoolean(this.isUseCustomDateTimeValue());
    }

    public void setDateTimeValue(Date value) {
        this.dateTimeValue = value;
    }

    public void setExpression(DateTimeTokensContainer expression) {
        this.expression = expression;
    }

    public void setUseCustomDateTimeValue(boolean useCustomDateTimeValue) {
        this.useCustomDateTimeValue = useCustomDateTimeValue;
    }

    public void setUseCustomFormat(boolean value) {
        this.useCustomFormat = value;
    }
}
