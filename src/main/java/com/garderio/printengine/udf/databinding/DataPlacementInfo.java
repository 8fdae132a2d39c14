/*
 * Holds a data scheme's placement settings as six public fields with getters and setters, and
 * writes and reads them through the UDF binary writer and reader. The stream carries no field
 * names, so deserialize must read the values in exactly the order serialize writes them. Each enum
 * is stored as its ordinal.
 */
package com.garderio.printengine.udf.databinding;

import com.garderio.printengine.udf.databinding.enumerations.DataPlacementSide;
import com.garderio.printengine.udf.enumerations.LabelProcessingDirection;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

/**
 * Where the rows of a data scheme go: the first label, the step between labels, the copies of each
 * row, the label order and the side. Stored as six i32: start label, step, copies, direction
 * ordinal, vertical labels down, side ordinal.
 */
public class DataPlacementInfo implements IUdfSerializable {
    /**
     * These defaults apply only to a newly built object; deserialize overwrites all six fields, so
     * none of them survive a read.
     */
    public int startLabelNumber = 0;
    public int labelStep = 1;
    public int numberOfCopies = 1;
    public LabelProcessingDirection processingDirection = LabelProcessingDirection.HORIZONTAL;
    public int verticalLabelsDown = 0;
    public DataPlacementSide side = DataPlacementSide.Side1;

    public int getStartLabelNumber() {
        return startLabelNumber;
    }

    public void setStartLabelNumber(int value) {
        startLabelNumber = value;
    }

    public int getLabelStep() {
        return labelStep;
    }

    public void setLabelStep(int value) {
        labelStep = value;
    }

    public int getNumberOfCopies() {
        return numberOfCopies;
    }

    public void setNumberOfCopies(int value) {
        numberOfCopies = value;
    }

    public LabelProcessingDirection getProcessingDirection() {
        return processingDirection;
    }

    public void setProcessingDirection(LabelProcessingDirection value) {
        processingDirection = value;
    }

    public int getVerticalLabelsDown() {
        return verticalLabelsDown;
    }

    public void setVerticalLabelsDown(int value) {
        verticalLabelsDown = value;
    }

    public DataPlacementSide getSide() {
        return side;
    }

    public void setSide(DataPlacementSide value) {
        side = value;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        startLabelNumber = reader.readUdfInt();
        labelStep = reader.readUdfInt();
        numberOfCopies = reader.readUdfInt();
        // The stored int indexes values(), so a number outside the enum's range throws
        // ArrayIndexOutOfBoundsException. Reordering the enum's constants also changes what
        // existing data means.
        processingDirection = LabelProcessingDirection.values()[reader.readUdfInt()];
        verticalLabelsDown = reader.readUdfInt();
        // The side uses the same ordinal lookup as the direction, against its own enum.
        side = DataPlacementSide.values()[reader.readUdfInt()];
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        // If this order changes without the same change in deserialize, every later value shifts;
        // for example, the step would be read back as the start label.
        writer.writeUdfInt(startLabelNumber);
        writer.writeUdfInt(labelStep);
        writer.writeUdfInt(numberOfCopies);
        // ordinal() is the inverse of the values() lookup in deserialize, so the two stay paired
        // only while the enum order is unchanged.
        writer.writeUdfInt(processingDirection.ordinal());
        writer.writeUdfInt(verticalLabelsDown);
        writer.writeUdfInt(side.ordinal());
    }
}
