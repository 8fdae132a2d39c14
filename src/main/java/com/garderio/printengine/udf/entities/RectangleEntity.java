/*
 * Models a rectangle shape with a line thickness and a fill flag, and reports itself as always
 * closed and never rounded; the setters for those two fixed traits ignore their arguments.
 * Serialization appends thickness and then fill after the base entity's fields, and
 * deserialization reads them back in that same order. Cloning copies the base object first, then
 * uses assignFields to copy these two fields.
 */
package com.garderio.printengine.udf.entities;

import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

public class RectangleEntity extends EntityWithDynamicProperties implements ISupportPolyline {
  public double lineThickness;
  public boolean filled;

  public RectangleEntity() {
    super();
    this.setTypeId(EntityType.RectangleEntity);
    this.setShapeTypeId(EntityType.RectangleEntity);
    this.lineThickness = 0.01;
    this.filled = false;
  }

  @Override
  public void assignFields(final EntityBase dest) {
    super.assignFields(dest);
    final RectangleEntity tagInfo = (RectangleEntity) dest;
    if (tagInfo != null) {
      tagInfo.setLineThickness(this.getLineThickness());
      tagInfo.setFilled(this.isFilled());
    }
  }

  @Override
  public RectangleEntity clone() {
    // assignFields runs after the base clone so the thickness and fill values are set explicitly
    // on the copy.
    RectangleEntity clone = (RectangleEntity) super.clone();
    this.assignFields(clone);
    return clone;
  }

  @Override
  public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
    super.deserialize(reader, context);

    // These reads must stay in the same order as the writes in serialize, thickness then fill, or
    // the stream falls out of step.
    this.lineThickness = reader.readUdfDouble();
    this.filled = reader.readUdfBoolean();
  }

  @Override
  public double getLineThickness() {
    return this.lineThickness;
  }

  @Override
  public boolean isClosed() {
    return true;
  }

  @Override
  public boolean isFilled() {
    return this.filled;
  }

  @Override
  public boolean isLineRounded() {
    return false;
  }

  @Override
  public void resize(final double width, final double height) {
    // Zero passes this check, so a 0 by 0 rectangle is accepted; only negative sizes throw.
    if (width < 0 || height < 0) {
      throw new IllegalArgumentException();
    } else {
      super.resize(width, height);
    }
  }

  @Override
  public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
    super.serialize(writer, context);

    writer.writeUdfDouble(this.lineThickness);
    writer.writeUdfBoolean(this.filled);
  }

  @Override
  public void setClosed(final boolean val) {
    // The Rectangle graphics interface is "closed" by definition!
  }

  @Override
  public void setFilled(final boolean val) {
    // Unlike the poly-poly line entity, filling here needs no check on being closed, since
    // isClosed always returns true.
    this.filled = val;
  }

  @Override
  public void setLineRounded(final boolean val) {
    // The Rectangle graphics interface is not line radiused by definition!
  }

  @Override
  public void setLineThickness(final double val) {
    this.lineThickness = val;
  }
}
