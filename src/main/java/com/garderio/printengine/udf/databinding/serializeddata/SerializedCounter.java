/*
 * Holds one counter: its start, end, step, current value, priority and the character sequence its
 * digits come from. The getters derive direction, signed step, minimum, maximum and padding width
 * from those fields, and CounterHelper uses them to advance currentValue. serialize and
 * deserialize read and write the fields in one fixed order, with the base type stored as its enum
 * ordinal.
 */
package com.garderio.printengine.udf.databinding.serializeddata;

import android.text.TextUtils;
import android.util.Log;

import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.StringMath;
import com.garderio.printengine.udf.enumerations.BaseSequenceType;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

public class SerializedCounter implements IUdfSerializable, Cloneable
{
    /**
     * Only used to derive a maximum when no end value is set; the default allows 10000 steps.
     */
    public int maxLabels = 10000;
    public String endValue;
    public String startValue;
    public Integer stepValue = 1;
    public String currentValue;
    /**
     * Zero marks an independent counter; other values make it take carries, and SerializedCounters
     * orders counters by ascending priority.
     */
    public int priority;
    public BaseSequenceType baseSequenceType;
    public String customBaseSequence;

    /**
     * Constant and Custom map to an empty string here; getBaseSequence supplies their real
     * sequences. The default branch logs and throws for any value not listed.
     */
    public static String getBaseSequenceByType(BaseSequenceType type)
    {
        final String NUMERIC_BASE_SEQUENCE = "0123456789";
        final String ALPHABETIC_BASE_SEQUENCE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        final String ALPHANUMERIC_BASE_SEQUENCE = NUMERIC_BASE_SEQUENCE + ALPHABETIC_BASE_SEQUENCE;
        final String HEX_BASE_SEQUENCE = "0123456789ABCDEF";
        final String OCTAL_BASE_SEQUENCE = "01234567";
        final String BINARY_BASE_SEQUENCE = "01";

        switch (type)
        {
            default:
                Log.e(SerializedCounter.class.getSimpleName(), "Unknown BaseSequenceType enum value.");
                throw new IllegalArgumentException("Unknown BaseSequenceType enum value.");
            case Constant:
            case Custom:
                return EMPTY;
            case Numeric:
                return NUMERIC_BASE_SEQUENCE;
            case Alphabetic:
                return ALPHABETIC_BASE_SEQUENCE;
            case AlphaNumeric:
                return ALPHANUMERIC_BASE_SEQUENCE;
            case Hex:
                return HEX_BASE_SEQUENCE;
            case Octal:
                return OCTAL_BASE_SEQUENCE;
            case Binary:
                return BINARY_BASE_SEQUENCE;
        }
    }

    public String getBaseSequenceString()
    {
        return getBaseSequenceByType(getBaseSequenceType());
    }

    private static final String EMPTY = "";
    /**
     * Field-by-field copy on top of super.clone; returns null only if cloning throws.
     */
    public SerializedCounter clone()
    {
        SerializedCounter clonedObject = null;
        try
        {
            clonedObject = (SerializedCounter) super.clone();
            clonedObject.setMaxLabels(this.maxLabels);
            clonedObject.setStartValue(this.startValue);
            clonedObject.setStepValue(this.stepValue);
            clonedObject.setEndValue(this.endValue);
            clonedObject.setCurrentValue(this.currentValue);
            clonedObject.setPriority(this.priority);
            clonedObject.setBaseSequenceType(this.baseSequenceType);
            clonedObject.setCustomBaseSequence(this.customBaseSequence);
        } catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return clonedObject;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context)
            throws IOException
    {
        // Field order must match serialize exactly, or every later value is misread.
        maxLabels = reader.readUdfInt();
        startValue = reader.readUdfString();
        stepValue = reader.readUdfInt();
        endValue = reader.readUdfString();
        currentValue = reader.readUdfString();
        priority = reader.readUdfInt();
        int baseSequenceOrdinal = reader.readUdfInt();
        BaseSequenceType[] baseSequenceTypes = BaseSequenceType.values();
        // An out-of-range ordinal fails the read instead of indexing past values().
        if (baseSequenceOrdinal < 0 || baseSequenceOrdinal >= baseSequenceTypes.length)
        {
            throw new IOException("Unknown BaseSequenceType value: " + baseSequenceOrdinal);
        }
        baseSequenceType = baseSequenceTypes[baseSequenceOrdinal];
        customBaseSequence = reader.readUdfString();
    }

    /**
     * Sequence used for arithmetic: the custom string for Custom, a sequence StringMath derives
     * from startValue for Constant (null without a start), otherwise the fixed sequence for the
     * type.
     */
    public String getBaseSequence()
    {
        switch (getBaseSequenceType())
        {
            case Custom:
                return customBaseSequence;
            case Constant:
                return startValue != null ? StringMath.trimToBaseSequence(startValue) : null;
            default:
                return getBaseSequenceString();
        }
    }

    public BaseSequenceType getBaseSequenceType()
    {
        return baseSequenceType;
    }

    public String getCurrentValue()
    {
        return currentValue;
    }

    public void setCurrentValue(String currentValue)
    {
        this.currentValue = currentValue;
    }

    public String getCustomBaseSequence()
    {
        return customBaseSequence;
    }

    public String getEndValue()
    {
        return endValue;
    }

    public int getMaxLabels()
    {
        return maxLabels;
    }

    /**
     * Without an end value, the maximum is the start advanced by step times maxLabels, e.g. step 2
     * and maxLabels 10000 advance 20000 steps. Constant counters are capped at their start;
     * otherwise the larger bound depends on direction.
     */
    public String getMaximum()
    {
        if(TextUtils.isEmpty(endValue))
            return StringMath.increment(this.startValue, this.getStepValue() * this.maxLabels, this.getBaseSequence()).result;

        if (this.baseSequenceType == BaseSequenceType.Constant)
            return startValue;

        return isIncreasing() ? this.endValue : this.startValue;
    }

    /**
     * Mirror of getMaximum: the start when there is no end or the type is Constant, else the
     * smaller of start and end by direction.
     */
    public String getMinimum()
    {
        return (TextUtils.isEmpty(this.endValue) || this.baseSequenceType == BaseSequenceType.Constant) ? this.startValue :
                ( isIncreasing() ? this.startValue : this.endValue);
    }

    /**
     * Width needed to keep leading zeros, only when the type's sequence begins with '0', so never
     * for Custom or Constant, whose type sequence is empty. Start "007" with end "0120" gives
     * max(3, 4) = 4; with end "120" it gives 3.
     */
    public int getMinimumLength()
    {
        if (!this.hasZero()) return 0;
        int startLength = startValue.charAt(0) == '0' ? startValue.length() : 0;
        return !hasBounds() || endValue.charAt(0) != '0' ? startLength
                : Math.max(startLength, endValue.length());
    }

    public int getPriority()
    {
        return priority;
    }

    /**
     * Constant counters never move; others step down when start is above end.
     */
    public int getSignedStep()
    {
        return baseSequenceType == BaseSequenceType.Constant ? 0
                : (isIncreasing() ? getStepValue() : -getStepValue());
    }

    public String getStartValue()
    {
        return startValue;
    }

    public Integer getStepValue()
    {
        return stepValue;
    }

    /**
     * Bounded only with a non-empty end and a positive step; this picks the bounded branch in
     * CounterHelper.
     */
    public boolean hasBounds()
    {
        return !TextUtils.isEmpty(endValue) && stepValue > 0;
    }

    public boolean hasZero()
    {
        return !TextUtils.isEmpty(getBaseSequenceString())
                && getBaseSequenceString().charAt(0) == '0';
    }

    public boolean isIncreasing()
    {
        // No end or a Constant type counts as increasing; otherwise start and end are compared in
        // the counter's own sequence.
        return TextUtils.isEmpty(endValue) || baseSequenceType == BaseSequenceType.Constant
                || StringMath.lessOrEqualThan(this.startValue, this.endValue, this.getBaseSequence());
    }

    public boolean isIndependent()
    {
        return priority == 0;
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context)
            throws IOException
    {
        // Same order as deserialize; because the ordinal is stored, reordering BaseSequenceType
        // changes how saved data reads.
        writer.writeUdfInt(maxLabels);
        writer.writeUdfString(startValue);
        writer.writeUdfInt(stepValue);
        writer.writeUdfString(endValue);
        writer.writeUdfString(currentValue);
        writer.writeUdfInt(priority);
        writer.writeUdfInt(baseSequenceType.ordinal());
        writer.writeUdfString(customBaseSequence);
    }

    public void setBaseSequenceType(BaseSequenceType baseSequenceType)
    {
        this.baseSequenceType = baseSequenceType;
    }

    public void setCustomBaseSequence(String customBaseSequence)
    {
        this.customBaseSequence = customBaseSequence;
    }

    public void setEndValue(String endValue)
    {
        this.endValue = endValue;
    }

    public void setMaxLabels(int maxLabels)
    {
        this.maxLabels = maxLabels;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public void setStartValue(String startValue)
    {
        this.startValue = startValue;
    }

    public void setStepValue(Integer stepValue)
    {
        this.stepValue = stepValue;
    }
}
