/*
 * Holds the settings of one counter (a base sequence type, start and end values, an optional step,
 * a priority and a custom sequence type) and writes and reads them as UDF binary data.
 * getBaseSequenceByType turns the type into the ordered symbol alphabet that getBaseSequence and
 * isHasZero use. serialize and deserialize share one field order: type code, start value, a step
 * flag followed by the step only when the flag is true, end value, priority, custom sequence type.
 * Changing one side without the other breaks reading of stored data.
 */
package com.garderio.printengine.udf.linkeddata.schemeobjects;

import android.text.TextUtils;

import com.garderio.printengine.udf.enumerations.BaseSequenceType;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

public class UdfCounter implements Cloneable, IUdfSerializable {

    public String customSequenceType;

    public String startValue;

    public int priority;

    /**
     * Defaults to 1. Null is a valid state meaning no step; serialize writes it as a false flag.
     */
    public Integer stepValue = 1;

    public String endValue;

    public BaseSequenceType baseSequenceType= BaseSequenceType.Numeric;

    public UdfCounter(SerializationSchemeObject schemeObject) {
    }

    /**
     * Returns the symbols in digit order, so index 0 is the lowest digit. Custom and Constant have
     * no built-in alphabet and give an empty string. A null type fails with NullPointerException
     * at the switch.
     */
    public static String getBaseSequenceByType(BaseSequenceType type) {
        switch (type) {
            case Numeric:
                return "0123456789";
            case Alphabetic:
                return "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            case AlphaNumeric:
                return "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            case Hex:
                return "0123456789ABCDEF";
            case Octal:
                return "01234567";
            case Binary:
                return "01";
            case Custom:
            case Constant:
                return "";
            default:
                throw new IllegalArgumentException("Unknown BaseSequenceType enum value BaseSequenceType");
        }
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext serializationContext) throws IOException {
        // The type is read as its integer code and mapped back with getByValue, matching the
        // getValue code that serialize writes.
        this.setBaseSequenceType(BaseSequenceType.getByValue(reader.readUdfInt()));
        this.setStartValue(reader.readUdfString());

        boolean hasValue = reader.readUdfBoolean();
        // The step int is present only when the flag is true, so a false flag restores a null step
        // and the next read is the end value.
        this.setStepValue(hasValue ? reader.readUdfInt() : null);

        this.setEndValue(reader.readUdfString());
        this.setPriority(reader.readUdfInt());
        this.setCustomSequenceType(reader.readUdfString());
    }

    public String getBaseSequence() {
        return getBaseSequenceByType(baseSequenceType);
    }

    public BaseSequenceType getBaseSequenceType() {
        return baseSequenceType;
    }

    public String getCustomSequenceType() {
        return customSequenceType;
    }

    public String getEndValue() {
        return endValue;
    }

    public int getPriority() {
        return priority;
    }

    public String getStartValue() {
        return startValue;
    }

    public Integer getStepValue() {
        return stepValue;
    }

    public boolean isHasBounds() {
        // A null step, as deserialize gives for a false step flag, means no bounds. An empty or null
        // end value gives false.
        return !TextUtils.isEmpty(endValue) && stepValue != null && stepValue > 0;
    }

    /**
     * True when the alphabet's first symbol is '0'. Numeric, AlphaNumeric, Hex, Octal and Binary
     * give true. Alphabetic starts with 'A' and gives false, and the empty Custom and Constant
     * alphabets also give false.
     */
    public boolean isHasZero() {
        String baseSequence = this.getBaseSequence();
        if (TextUtils.isEmpty(baseSequence))
            return false;

        return baseSequence.charAt(0) == '0';
    }


    @Override
    public final Object clone() {
        UdfCounter clone = null;

        try {
            // super.clone already copies every field, and the setter calls below reassign the same
            // String, Integer and enum references, so the clone shares them with the original.
            clone = (UdfCounter) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable, so Object.clone does not throw
            // here.
            throw new InternalError();
        }

        clone.setStartValue(this.getStartValue());
        clone.setStepValue(this.getStepValue());
        clone.setEndValue(this.getEndValue());
        clone.setPriority(this.getPriority());
        clone.setBaseSequenceType(this.getBaseSequenceType());
        clone.setCustomSequenceType(this.getCustomSequenceType());

        return clone;
    }


    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext serializationContext) throws IOException {
        writer.writeUdfInt(this.getBaseSequenceType().getValue());
        writer.writeUdfString(this.getStartValue());

        boolean hasValue = this.getStepValue() != null;
        writer.writeUdfBoolean(hasValue);
        if (hasValue)
            writer.writeUdfInt(this.getStepValue());

        writer.writeUdfString(this.getEndValue());
        writer.writeUdfInt(this.getPriority());
        writer.writeUdfString(this.getCustomSequenceType());
    }

    public void setBaseSequenceType(BaseSequenceType baseSequenceType) {
        this.baseSequenceType = baseSequenceType;
    }

    public void setCustomSequenceType(String customSequenceType) {
        this.customSequenceType = customSequenceType;
    }

    public void setEndValue(String endValue) {
        this.endValue = endValue;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setStartValue(String startValue) {
        this.startValue = startValue;
    }

    public void setStepValue(Integer stepValue) {
        this.stepValue = stepValue;
    }
}
