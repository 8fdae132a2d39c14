/*
 * A straight line entity whose two end points are stored relative to the entity position, so each
 * absolute end is the stored point plus the position. Width and height follow the points: getWidth
 * and getHeight recompute them from the ends, setWidth and setHeight move one end, and setPoint1
 * and setPoint2 re-anchor the position at the top-left of the two ends. The polyline flags are
 * fixed at not closed, not filled and not rounded. serialize writes the thickness and then both
 * points, and deserialize reads them back into the two slots created by the constructor.
 */
package com.garderio.printengine.udf.entities;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.Vector;

public class LineEntity extends EntityWithDynamicProperties implements ISupportPolyline
{
    /**
     * Field initializers run before this body even though the fields are declared below, so points
     * already exists here and gets its two slots; every other method relies on exactly indices 0
     * and 1.
     */
    public LineEntity()
    {
        this.setTypeId(EntityType.LineEntity);
        this.setShapeTypeId(EntityType.LineEntity);

        this.points.add(new Point(0, 0));
        this.points.add(new Point(0, 0));
        this.lineThickness = .01;
    }

    public Vector<Point> points = new Vector<Point>(2);
    public double lineThickness;

    public Point getPoint1()
    {
        return new Point(points.get(0).getX() + getPosition().getX(), points.get(0).getY() + getPosition().getY());
    }

    public Point getPoint2()
    {
        return new Point(points.get(1).getX() + getPosition().getX(), points.get(1).getY() + getPosition().getY());
    }

    @Override
    public void assignFields(EntityBase entityBase)
    {
        super.assignFields(entityBase);
        // Points are copied one by one so that the clone and this line share no Point objects,
        // which setWidth and setHeight change in place.
        LineEntity data = (LineEntity) entityBase;
        data.points = new Vector<>();

        for (Point point : points)
        {
            data.points.add(new Point(point.getX(), point.getY()));
        }

        data.lineThickness = this.lineThickness;
    }

    @Override
    public LineEntity clone()
    {
        LineEntity clone = (LineEntity)super.clone();
        assignFields(clone);

        return clone;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException
    {
        // Deserialize base class properties first.
        super.deserialize(reader, context);

        // Read the simple properties back in from the stream.
        this.lineThickness = reader.readUdfDouble();
        // set, not add, keeps the list at exactly two points.
        this.points.set(0, reader.readUdfPoint());
        this.points.set(1, reader.readUdfPoint());
    }

    @Override
    public double getHeight()
    {
        // Each read syncs the stored height with the points: the overridden setHeight finds the
        // span already equal, so the ends stay put and only the base value changes. Points with y
        // values 1 and 4 give 3.
        double height = Math.abs(points.get(1).getY() - points.get(0).getY());
        this.setHeight(height);
        return super.getHeight();
    }


    @Override
    public double getLineThickness()
    {
        return this.lineThickness;
    }

    @Override
    public double getWidth()
    {
        // Same syncing as getHeight, using the x span.
        double width = Math.abs(points.get(1).getX() - points.get(0).getX());
        this.setWidth(width);
        return super.getWidth();
    }

    @Override
    public boolean isClosed()
    {
        return false;
    }

    @Override
    public boolean isFilled()
    {
        return false;
    }

    @Override
    public boolean isLineRounded()
    {
        return false;
    }

    /**
     * Scales the larger coordinate on each axis in a copy, then stores the scaled points and the
     * resulting width and height. super is used so the span is not applied twice. With x values 1 and 3 and
     * scaleX 2, the width becomes 6 - 1 = 5.
     */
    @Override
    public void resize(double scaleX, double scaleY)
    {
        Point v1 = new Point(points.get(0).getX(), points.get(0).getY());
        Point v2 = new Point(points.get(1).getX(), points.get(1).getY());

        Point p1 = points.get(0);
        Point p2 = points.get(1);

        // On equal x, or below on equal y, the else branch scales the first point.
        if (p1.getX() < p2.getX())
            v2.setX(p2.getX() * scaleX);
        else
            v1.setX(p1.getX() * scaleX);
        if (p1.getY() < p2.getY())
            v2.setY(p2.getY() * scaleY);
        else
            v1.setY(p1.getY() * scaleY);

        points.set(0, v1);
        points.set(1, v2);
        super.setWidth(Math.abs(v2.getX() - v1.getX()));
        super.setHeight(Math.abs(v2.getY() - v1.getY()));
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException
    {
        // Serialize base class properties first.
        super.serialize(writer, context);

        // Serialize the simple properties back out for this class and in the same order they are read back.
        writer.writeUdfDouble(lineThickness);
        writer.writeUdfPoint(points.get(0));
        writer.writeUdfPoint(points.get(1));
    }

    /**
     * These setters ignore their argument because the matching getters always return false.
     */
    @Override
    public void setClosed(boolean value)
    {

    }

    @Override
    public void setFilled(boolean filled)
    {

    }


    /**
     * Moves the end with the larger y so that the span equals value while the other end stays
     * fixed; on equal y the first point moves. With y values 1 and 4 and value 5, the second point
     * goes to 6. A value equal to the stored height does nothing.
     */
    @Override
    public void setHeight(double value)
    {
        if (value != super.getHeight())
        {
            Point p1 = points.get(0);
            Point p2 = points.get(1);

            if (p1.getY() < p2.getY())
                p2.setY(p1.getY() + value);
            else
                p1.setY(p2.getY() + value);

            super.setHeight(value);
        }
    }

    @Override
    public void setLineRounded(boolean value)
    {

    }

    @Override
    public void setLineThickness(double value)
    {
        this.lineThickness = value;
    }

    /**
     * Takes an absolute point and keeps the other end's absolute position. With position (10,10)
     * and points (0,0) and (5,5), the second end is at (15,15), so setPoint1((20,12)) sets the
     * position to (15,12) and the points to (5,0) and (0,3).
     */
    public void setPoint1(Point point)
    {
        Point p2 = this.getPoint2();
        Point topLeft = new Point(0,0);

        topLeft.setX(point.getX() < p2.getX() ? point.getX() : p2.getX());
        topLeft.setY(point.getY() < p2.getY() ? point.getY() : p2.getY());
        setPosition(topLeft);
        // Both ends are rebased on the new top-left, so neither stored coordinate is negative.
        points.set(0, new Point((point.getX() - getPosition().getX()), (point.getY() - getPosition().getY())));
        points.set(1, new Point((p2.getX() - getPosition().getX()), (p2.getY() - getPosition().getY())));
    }

    /**
     * Mirror of setPoint1, with the second end replaced and the first kept at its absolute
     * position.
     */
    public void setPoint2(Point point)
    {
        Point p1 = this.getPoint1();
        Point topLeft = new Point(0,0);

        topLeft.setX(point.getX() < p1.getX() ? point.getX() : p1.getX());
        topLeft.setY(point.getY() < p1.getY() ? point.getY() : p1.getY());
        setPosition(topLeft);

        points.set(0, new Point((p1.getX() - getPosition().getX()), (p1.getY() - getPosition().getY())));
        points.set(1, new Point((point.getX() - getPosition().getX()), (point.getY() - getPosition().getY())));
    }

    /**
     * Mirror of setHeight on x: the end with the larger x moves, and the first point moves on a
     * tie.
     */
    @Override
    public void setWidth(double value)
    {
        if (value != super.getWidth())
        {
            Point p1 = points.get(0);
            Point p2 = points.get(1);

            if (p1.getX() < p2.getX())
                p2.setX(p1.getX() + value);
            else
                p1.setX(p2.getX() + value);

            super.setWidth(value);
        }
    }
}
