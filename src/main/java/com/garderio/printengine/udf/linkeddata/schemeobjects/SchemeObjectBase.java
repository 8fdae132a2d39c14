/*
 * Holds the settings shared by the scheme objects that extend it: copies, label step, object type,
 * start number, vertical label count, side duplication, processing direction and an identifying
 * GUID. It writes them as a header, which the subclasses here emit before their own fields. The
 * header is written and read in one fixed order, with enums stored as ordinals, so both methods
 * must change together. Subclasses override getTypeId and extend clone, serialize and deserialize
 * by calling the base versions first.
 */
package com.garderio.printengine.udf.linkeddata.schemeobjects;

import com.garderio.printengine.udf.databinding.VisualElementType;
import com.garderio.printengine.udf.enumerations.LabelProcessingDirection;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.InvalidFileFormatException;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.UUID;

public abstract class SchemeObjectBase implements Cloneable, IUdfSerializable {
    /**
     * Each new instance gets a random id, and deserialize replaces it with the stored one. clone
     * keeps the same id, so a copy and its original share it.
     */
    public UUID schemeId = UUID.randomUUID();
    public int numberOfCopies = 1;
    /**
     * This field has no default, and serialize calls ordinal on it, so it must be set before
     * writing.
     */
    public LabelProcessingDirection processingDirection;
    public int labelStep = 1;
    public VisualElementType objectType = VisualElementType.TEXT;
    public boolean duplicateSideData = false;

    public int verticalLabelsDown;
    public int startLabelNumber = 0;

    @Override
    public SchemeObjectBase clone() throws CloneNotSupportedException {
        // Object.clone already copies every field, including objectType; the setters that follow
        // reapply the same values.
        SchemeObjectBase result = (SchemeObjectBase) super.clone();

        result.setDuplicateSideData(this.duplicateSideData);
        result.setLabelStep(this.labelStep);
        result.setNumberOfCopies(this.numberOfCopies);
        result.setSchemeId(this.schemeId);
        result.setStartLabelNumber(this.startLabelNumber);
        result.setVerticalLabelsDown(this.verticalLabelsDown);
        result.setProcessingDirection(this.processingDirection);
        return result;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        // The read order must match serialize field for field, since the stream holds no names.
        this.setDuplicateSideData(reader.readUdfBoolean());
        this.setLabelStep(reader.readUdfInt());
        this.setNumberOfCopies(reader.readUdfInt());
        this.setObjectType(enumAt(VisualElementType.values(), reader.readUdfInt()));
        this.setSchemeId(reader.readUdfGuid());
        this.setStartLabelNumber(reader.readUdfInt());
        this.setVerticalLabelsDown(reader.readUdfInt());
        this.setProcessingDirection(enumAt(LabelProcessingDirection.values(), reader.readUdfInt()));
    }

    /**
     * Maps a stored ordinal back to an enum constant. With three constants, ordinal 2 returns the
     * last one, and 3 or -1 throw InvalidFileFormatException.
     */
    private static <T> T enumAt(T[] values, int ordinal) throws InvalidFileFormatException {
        if (ordinal < 0 || ordinal >= values.length) {
            throw new InvalidFileFormatException("invalid enum value: " + ordinal);
        }
        return values[ordinal];
    }

    public int getLabelStep() {
        return this.labelStep;
    }

    public int getNumberOfCopies() {
        return this.numberOfCopies;
    }

    public VisualElementType getObjectType() {
        return this.objectType;
    }

    public LabelProcessingDirection getProcessingDirection() {
        return this.processingDirection;
    }

    public UUID getSchemeId() {
        return this.schemeId;
    }

    public int getStartLabelNumber() {
        return this.startLabelNumber;
    }

    public UUID getTypeId() {
        return UUID.fromString("");
    }

    public int getVerticalLabelsDown() {
        return this.verticalLabelsDown;
    }

    public boolean isDuplicateSideData() {
        return duplicateSideData;
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfBoolean(this.isDuplicateSideData());
        writer.writeUdfInt(this.getLabelStep());
        writer.writeUdfInt(this.getNumberOfCopies());
        // Ordinals are written, so reordering the constants of either enum changes how existing
        // files are read.
        writer.writeUdfInt(this.getObjectType().ordinal());
        writer.writeUdfGuid(this.getSchemeId());
        writer.writeUdfInt(this.getStartLabelNumber());
        writer.writeUdfInt(this.getVerticalLabelsDown());
        writer.writeUdfInt(this.getProcessingDirection().ordinal());
    }

    public void setDuplicateSideData(boolean duplicateSideData) {
        this.duplicateSideData = duplicateSideData;
    }

    /**
     * Stores any value, including zero or a negative number, without checking it.
     */
    public void setLabelStep(int totalSides) {
        this.labelStep = totalSides;
    }

    public void setNumberOfCopies(int numberOfCopies) {
        this.numberOfCopies = numberOfCopies;
    }

    public void setObjectType(VisualElementType objectType) {
        this.objectType = objectType;
    }

    public void setProcessingDirection(LabelProcessingDirection value) {
        this.processingDirection = value;
    }

    public void setSchemeId(UUID schemeId) {
        this.schemeId = schemeId;
    }

    public void setStartLabelNumber(int startLabelNumber) {
        this.startLabelNumber = startLabelNumber;
    }

    public void setVerticalLabelsDown(int verticalLabelsDown) {
        this.verticalLabelsDown = verticalLabelsDown;
    }

}
