package com.garderio.printengine.udf.entities;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.udf.enumerations.FillRule;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.Vector;

/**
 * The type PolyPolyLineEntity.
 */
public class PolyPolyLineEntity extends EntityWithDynamicProperties implements ISupportPolyline {
  /**
   * Each entry's points are stored relative to this entity's top-left position. addPolyLine shifts
   * them into that space.
   */
  public final Vector<PolyLine> polyLines = new Vector<>();
  public FillRule fillRule = FillRule.EvenOdd;
  public boolean filled;
  public boolean closed;
  public boolean lineRounded;
  public double lineThickness;

  /**
   * Instantiates a new Poly poly line entity.
   */
  public PolyPolyLineEntity() {
    super();
    this.setTypeId(EntityType.PolyPolyLine);
    this.setShapeTypeId(EntityType.PolyPolyLine);
    this.filled = false;
    this.closed = false;
    this.lineRounded = false;
    // Default stroke width until a caller or deserialize sets another.
    this.lineThickness = 0.01;
  }

  /**
   * Add poly line to PolyPolyLineEntity.
   *
   * @param newPolyLine the new poly line
   */
  public void addPolyLine(final PolyLine newPolyLine) {
    // Grows the bounding rectangle to cover the new line, moves existing lines if the origin
    // moves, then rebases the new line onto the origin.
    final Point newPolyPt = newPolyLine.getTopLeftPosition();
    final double newPolyWidth = newPolyLine.getWidth();
    final double newPolyHeight = newPolyLine.getHeight();
    final Point ppPt = super.getPosition();
    // The first line defines the bounds and also sets the shared closed, filled and back-color
    // settings.
    if (this.polyLines.size() == 0) {
      // First PolyLine!  Set our left-top location, width, & height to match the PolyLine.
      super.setPosition(newPolyPt);
      super.setHeight(newPolyHeight);
      super.setWidth(newPolyWidth);
      // Set the parent poly-poly line closed and filled attributes, etc. to match this first poly line
      this.setClosed(newPolyLine.isClosed());
      this.setFilled(newPolyLine.isFilled());
      this.setBackColor(newPolyLine.getFillColor());
    } else {
      double offsetX = 0;
      double offsetY = 0;
      // Example: origin x=5 and new line at x=2 gives offsetX=3. The origin moves to 2, existing
      // lines shift +3 and width grows by 3.
      if (newPolyPt.getX() < ppPt.getX()) {
        offsetX = ppPt.getX() - newPolyPt.getX();
        ppPt.setX(newPolyPt.getX());
      }
      if (newPolyPt.getY() < ppPt.getY()) {
        offsetY = ppPt.getY() - newPolyPt.getY();
        ppPt.setY(newPolyPt.getY());
      }

      if (offsetX != 0 || offsetY != 0) {
        // One of the new PolyLine's coordinates are left or above our left top; adjust all PolyLines to fit.
        for (PolyLine polyLine : this.polyLines) {
          polyLine.adjustPosition(offsetX, offsetY);
        }
      }
      // Grow by the offsets, then extend the right or bottom of our rectangle if the new PolyLine reaches past it
      super.setWidth(super.getWidth() + offsetX);
      super.setHeight(super.getHeight() + offsetY);

      // Right and bottom edges are measured after the left/top growth, so space already added is
      // not counted twice.
      final double polyPolyRight = ppPt.getX() + super.getWidth();
      final double newPolyRight = newPolyPt.getX() + newPolyWidth;
      if (newPolyRight > polyPolyRight) {
        super.setWidth(super.getWidth() + (newPolyRight - polyPolyRight));
      }

      final double polyPolyBottom = ppPt.getY() + super.getHeight();
      final double newPolyBottom = newPolyPt.getY() + newPolyHeight;
      if (newPolyBottom > polyPolyBottom) {
        super.setHeight(super.getHeight() + (newPolyBottom - polyPolyBottom));
      }
    }

    // Make the new poly line's coordinates relative to the Poly-Poly Line Rectangle origin
    newPolyLine.adjustPosition(-super.getPosition().getX(), -super.getPosition().getY());

    // add new PolyLine to PolyPolyLine Collection
    this.polyLines.add(newPolyLine);
  }

  @Override
  public void assignFields(final EntityBase dest) {
    // Each line is cloned, so editing the copy leaves this entity's lines untouched. Lines are
    // appended to whatever dest already holds.
    super.assignFields(dest);
    final PolyPolyLineEntity p = (PolyPolyLineEntity) dest;
    for (final PolyLine pl : this.polyLines) {
      p.polyLines.add(pl.clone());
    }
    p.setFillRule(getFillRule());
    // Closed must be set before filled, because setFilled starts by clearing the stored fill flag
    // whenever the entity is not closed.
    p.setClosed(isClosed());
    p.setFilled(isFilled());
    p.setLineThickness(getLineThickness());
    p.setLineRounded(isLineRounded());
  }

  @Override
  public PolyPolyLineEntity clone() {
    final PolyPolyLineEntity p = (PolyPolyLineEntity) super.clone();
    this.assignFields(p);
    return p;
  }

  @Override
  public void deserialize(final UdfBinaryReader reader, final UdfSerializationContext context) throws IOException {
    super.deserialize(reader, context);

    // Field order must stay identical to serialize: count, lines, fill rule, filled, closed,
    // rounded, thickness. Lines are appended, not replacing existing ones.
    int count = reader.readUdfInt();
    for (int i = 0; i < count; i++) {
      PolyLine line = new PolyLine();
      line.deserialize(reader, context);
      this.polyLines.add(line);
    }

    // The fill rule is stored as an enum ordinal, so reordering FillRule constants changes how
    // saved data reads. An unknown index throws.
    this.fillRule = FillRule.values()[reader.readUdfInt()];
    this.filled = reader.readUdfBoolean();
    this.closed = reader.readUdfBoolean();
    this.lineRounded = reader.readUdfBoolean();
    this.lineThickness = reader.readUdfDouble();
  }

  /**
   * Gets fill rule.
   *
   * @return the fill rule
   */
  public FillRule getFillRule() {
    return this.fillRule;
  }

  @Override
  public double getLineThickness() {
    return this.lineThickness;
  }

  /**
   * Returns the PolyLines which make up this entity.
   *
   * @return the poly lines
   */
  public Vector<PolyLine> getPolyLines() {
    return this.polyLines;
  }

  @Override
  public boolean isClosed() {
    return this.closed;
  }

  @Override
  public boolean isFilled() {
    return this.filled;
  }

  /**
   * Is horizontal line boolean.
   *
   * @return the boolean
   */
  public boolean isHorizontalLine() {
    // Uses exact double equality, so nearly level endpoints do not count.
    return (this.getPolyLines().size() == 1
            && this.getPolyLines().get(0).getPoints().size() == 2
            && this.getPolyLines().get(0).getPoints().get(0).getY()
            == this.getPolyLines().get(0).getPoints().get(1).getY());
  }

  @Override
  public boolean isLineRounded() {
    return this.lineRounded;
  }

  /**
   * Is vertical line boolean.
   *
   * @return the boolean
   */
  public boolean isVerticalLine() {
    return (this.getPolyLines().size() == 1
            && this.getPolyLines().get(0).getPoints().size() == 2
            && this.getPolyLines().get(0).getPoints().get(0).getX()
            == this.getPolyLines().get(0).getPoints().get(1).getX());
  }

  @Override
  public void resize(final double width, final double height) {
    for (PolyLine l : this.polyLines) {
      // Child lines are resized before the base bounds change.
      l.resize(width, height);
    }
    super.resize(width, height);
  }

  @Override
  public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
    super.serialize(writer, context);

    writer.writeUdfInt(this.polyLines.size());
    for (PolyLine line : this.polyLines) {
      line.serialize(writer, context);
    }

    writer.writeUdfInt(this.getFillRule().ordinal());
    writer.writeUdfBoolean(this.filled);
    writer.writeUdfBoolean(this.closed);
    writer.writeUdfBoolean(this.lineRounded);
    writer.writeUdfDouble(this.lineThickness);
  }

  @Override
  public void setClosed(final boolean val) {
    // Child lines are updated only when the value changes. Opening the shape also clears fill.
    if (this.closed != val) {
      this.closed = val;
      for (final PolyLine pl : this.polyLines) {
        pl.setClosed(this.closed);
      }
      setFilled(this.closed && isFilled());
    }
  }

  /**
   * Sets fill rule.
   *
   * @param val the val
   */
  public void setFillRule(final FillRule val) {
    this.fillRule = val;
  }

  @Override
  public void setFilled(final boolean val) {
    // The stored fill flag is first cleared when the entity is not closed. Children are updated
    // only if the requested value differs from that result.
    boolean currentIsFilled = this.closed && this.filled;
    this.filled = currentIsFilled;
    if (currentIsFilled != val) {
      this.filled = val;
      for (final PolyLine pl : this.polyLines) {
        pl.setFilled(this.filled);
      }
    }
  }

  @Override
  public void setLineRounded(final boolean val) {
    if (this.lineRounded != val) {
      this.lineRounded = val;
      for (final PolyLine pl : this.polyLines) {
        pl.setLineRounded(this.lineRounded);
      }
    }
  }

  @Override
  public void setLineThickness(final double val) {
    // Exact comparison: any different value, however small the difference, is pushed to every
    // child line.
    if (this.lineThickness != val) {
      this.lineThickness = val;
      for (final PolyLine pl : this.polyLines) {
        pl.setThickness(val);
      }
    }
  }
}
