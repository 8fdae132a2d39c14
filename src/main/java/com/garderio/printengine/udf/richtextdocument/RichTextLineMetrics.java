/*
 * Holds the measured layout of one text line: width, height, baseline, length and position in
 * characters, and a collapsed flag. Every getter and setter takes the same lock object, so each
 * single field access is atomic against the others, though a series of several calls is not.
 * serialize and deserialize use one field order (width, height, baseline, length, position,
 * collapsed), and the two must stay in step.
 */
package com.garderio.printengine.udf.richtextdocument;

import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

public class RichTextLineMetrics implements IUdfSerializable {
    /**
     * A dedicated monitor rather than this. The copy constructor locks the source's lock, so it
     * must be the same one the accessors use.
     */
    public final Object lock = new Object();

    public double baseLine;
    public boolean hasCollapsed;
    public double height;
    public int length;
    public int position;
    public double width;

    public RichTextLineMetrics() {
    }

    /**
     * Copy constructor. It reads the source's fields directly while holding the source's lock, so
     * the copy is one consistent set.
     */
    public RichTextLineMetrics(RichTextLineMetrics lineMetrics) {
        // Holds the source's lock while each setter takes this object's lock, so the two locks
        // nest with the source first and then the target.
        synchronized (lineMetrics.lock) {
            this.setWidth(lineMetrics.width);
            this.setHeight(lineMetrics.height);
            this.setBaseLine(lineMetrics.baseLine);
            this.setLength(lineMetrics.length);
            this.setPosition(lineMetrics.position);
            this.setHasCollapsed(lineMetrics.hasCollapsed);
        }
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext serializationContext) throws IOException {
        // Each setter locks on its own, so a reader running alongside can see some fields from the
        // new data and some from the old.
        this.setWidth(reader.readUdfDouble());
        this.setHeight(reader.readUdfDouble());
        this.setBaseLine(reader.readUdfDouble());
        this.setLength(reader.readUdfInt());
        this.setPosition(reader.readUdfInt());
        this.setHasCollapsed(reader.readUdfBoolean());
    }

    public double getBaseLine() {
        // The lock also keeps reads of the 64-bit double fields from seeing half-written values
        // from another thread.
        synchronized (lock) {
            return this.baseLine;
        }
    }

    public double getHeight() {
        synchronized (lock) {
            return this.height;
        }
    }

    public int getLength() {
        synchronized (lock) {
            return this.length;
        }
    }

    public int getPosition() {
        synchronized (lock) {
            return this.position;
        }
    }

    public double getWidth() {
        synchronized (lock) {
            return this.width;
        }
    }

    public boolean isHasCollapsed() {
        synchronized (lock) {
            return this.hasCollapsed;
        }
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext serializationContext) throws IOException {
        // Each getter locks separately, so a concurrent setter can change a field between writes
        // and the written record can mix two states.
        writer.writeUdfDouble(this.getWidth());
        writer.writeUdfDouble(this.getHeight());
        writer.writeUdfDouble(this.getBaseLine());
        writer.writeUdfInt(this.getLength());
        writer.writeUdfInt(this.getPosition());
        writer.writeUdfBoolean(this.isHasCollapsed());
    }

    public void setBaseLine(double baseLine) {
        synchronized (lock) {
            this.baseLine = baseLine;
        }
    }

    public void setHasCollapsed(boolean hasCollapsed) {
        synchronized (lock) {
            this.hasCollapsed = hasCollapsed;
        }
    }

    public void setHeight(double height) {
        synchronized (lock) {
            this.height = height;
        }
    }

    public void setLength(int length) {
        synchronized (lock) {
            this.length = length;
        }

    }

    public void setPosition(int position) {
        synchronized (lock) {
            this.position = position;
        }
    }

    public void setWidth(double width) {
        synchronized (lock) {
            this.width = width;
        }
    }
}
