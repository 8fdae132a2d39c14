package com.garderio.printengine.udf.linkeddata.schemeobjects;

import android.text.TextUtils;

import com.garderio.printengine.udf.databinding.VisualElementType;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.LabelProcessingDirection;
import com.garderio.printengine.udf.enumerations.SerializationMode;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the serialization settings of a scheme together with its counters.
 */
public class SerializationSchemeObject implements IUdfSerializable, Cloneable {

    /**
     * Raw list of UdfCounter. The constructor always adds one counter, and getCounter reads index
     * 0.
     */
    public final ArrayList counters;

    public String author = "";
    public String comment = "";
    public String prefix = "";
    public String preview;
    public String suffix = "";

    public SerializationMode serializationMode;
    public int numberOfCopies = 1;
    public VisualElementType objectType = VisualElementType.TEXT;
    public LabelProcessingDirection processingDirection;
    public boolean suffixVisible;
    public boolean prefixVisible;
    /**
     * Stored as a byte, so valid steps are 1 to 127. Assigning this public field directly skips
     * the check in setLabelStep.
     */
    public byte labelStep = 1;
    public boolean duplicateSideData;
    public BarcodeType barcodeType = BarcodeType.Code39;

    public int numberOfLabels;
    /**
     * Boxed so that it can be null.
     */
    public Byte verticalOverride;

    // constructors

    public SerializationSchemeObject() {
        this.counters = new ArrayList<UdfCounter>();
        // Each counter receives this scheme object when it is created.
        UdfCounter counter = new UdfCounter(this);
        this.counters.add(counter);
    }

    // overrides
    @Override
    public SerializationSchemeObject clone() {
        return null;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) {

    }

    // public properties

    /**
     * Gets the Author of the UDF
     */
    public String getAuthor() {
        return this.author;
    }

    public BarcodeType getBarcodeType() {
        return this.barcodeType;
    }

    /**
     * Gets the Comment of the UDF
     */
    public String getComment() {
        return this.comment;
    }

    /**
     * Gets the scheme's counter
     */
    public UdfCounter getCounter() {
        // Throws IndexOutOfBoundsException if the counter list has been emptied.
        return (UdfCounter) this.counters.get(0);
    }

    /**
     * Gets the counter list
     */
    public List<UdfCounter> getCounters() {
        // Returns the live list, not a copy; changes made through it affect this object.
        return this.counters;
    }

    public String getError() {
        return null;
    }

    /**
     * Gets the label step.
     */
    public byte getLabelStep() {
        return this.labelStep;
    }

    /**
     * Gets the number of copies to be printed.
     */
    public int getNumberOfCopies() {
        return this.numberOfCopies;
    }

    /**
     * Gets the number of labels to be printed.
     */
    public int getNumberOfLabels() {
        return this.numberOfLabels;
    }

    /**
     * Gets the Type of object this UDF is transforming
     */
    public VisualElementType getObjectType() {
        return this.objectType;
    }

    /**
     * Gets the prefix string of the UDF.
     */
    public String getPrefix() {
        return this.prefix;
    }

    /**
     * Gets the Preview of the UDF
     */
    public String getPreview() {
        return this.preview;
    }

    /**
     * Gets the direction in which to process each label
     */
    public LabelProcessingDirection getProcessingDirection() {
        return this.processingDirection;
    }

    /**
     * Flag used to determine the type of serialization for this UDF
     */
    public SerializationMode getSerializationMode() {
        return this.serializationMode;
    }

    /**
     * Gets the suffix string of the UDF.
     */
    public String getSuffix() {
        return this.suffix;
    }

    /**
     * Gets the override value for the number of vertical labels to be printed
     */
    public Byte getVerticalOverride() {
        return this.verticalOverride;
    }

    /**
     * Checks if this instance has an error message
     */
    public boolean hasErrors() {
        // TextUtils.isEmpty treats null and empty alike, so a null error counts as no errors.
        return !TextUtils.isEmpty(this.getError());
    }

    /**
     * Gets a flag indicating if each side should replicate all data
     * from the first side on the scheme
     */
    public boolean isDuplicateSideData() {
        return this.duplicateSideData;
    }

    /**
     * Indicates if this UDF has the prefix text object visible
     */
    public boolean isPrefixVisible() {
        return this.prefixVisible;
    }

    /**
     * Indicates if this UDF has the suffix text object visible
     */
    public boolean isSuffixVisible() {
        return this.suffixVisible;
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) {

    }

    public void setAuthor(String value) {
        this.author = value;
    }

    public void setBarcodeType(BarcodeType value) {
        this.barcodeType = value;
    }

    public void setComment(String value) {
        this.comment = value;
    }

    /**
     * Sets numberOfLabels, which is read back through getNumberOfLabels.
     */
    public void setCustomNumberOfLabels(int value) {
        this.numberOfLabels = value;
    }

    public void setDuplicateSideData(boolean value) {
        this.duplicateSideData = value;
    }

    /**
     * Zero and negative steps are rejected. A byte that overflowed past 127 is negative, so it is
     * rejected too.
     */
    public void setLabelStep(byte value) {
        if (value <= 0)
            throw new IndexOutOfBoundsException("labelStep must be > 0 ");

        this.labelStep = value;
    }

    public void setNumberOfCopies(int numberOfCopies) {
        this.numberOfCopies = numberOfCopies;
    }

    public void setObjectType(VisualElementType value) {
        this.objectType = value;
    }

    public void setPrefix(String value) {
        this.prefix = value;
    }

    public void setPrefixVisible(boolean value) {
        this.prefixVisible = value;
    }

    public void setPreview(String value) {
        this.preview = value;
    }

    public void setProcessingDirection(LabelProcessingDirection value) {
        this.processingDirection = value;
    }

    public void setSerializationMode(SerializationMode value) {
        this.serializationMode = value;
    }

    public void setSuffix(String value) {
        this.suffix = value;
    }

    public void setSuffixVisible(boolean value) {
        this.suffixVisible = value;
    }

    public void setVerticalOverride(Byte value) {
        this.verticalOverride = value;
    }

}
