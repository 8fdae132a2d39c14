/*
 * A list of points with stroke and fill styling, serialized on its own rather than as an entity.
 * Its extents come from scanning the points. adjustPosition, resize and scaleToFit each build a
 * new vector instead of changing the old one, so a vector taken earlier from getPoints keeps the
 * previous coordinates. serialize and deserialize share one order: thickness, closed, filled,
 * stroke color, fill color, rounded, then a count and that many points.
 */
package com.garderio.printengine.udf.entities;

import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.common.RectDouble;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class PolyLine implements IUdfSerializable, Cloneable
{
    /**
     * getPoints returns this vector without copying, and setPoints stores the vector it is given,
     * so callers can share and change the live list.
     */
    public Vector<Point> points = new Vector<Point>();
    public boolean lineRounded = false;
    public boolean closed = true;
    public boolean filled = true;
    public Color strokeColor = Colors.BLACK;
    public Color fillColor = Colors.TRANSPARENT;
    public double thickness;

    /**
     * Translates every point by (x, y): (1,2) moved by (3,-1) becomes (4,1).
     */
    public void adjustPosition(double x, double y)
    {
        Vector<Point> adjustedPoints = new Vector<>();
        for (Point point : this.points)
        {
            adjustedPoints.add(new Point(point.getX() + x, point.getY() + y));
        }

        this.points = adjustedPoints;
    }

    @Override
    public PolyLine clone()
    {
        PolyLine clone;
        try {
            clone = (PolyLine)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }

        // The shallow copy shares the vector, so give the clone its own.
        clone.points = new Vector<>();
        for (Point point : this.points)
        {
            clone.points.add(new Point(point.getX(), point.getY()));
        }

        clone.thickness = this.thickness;
        clone.closed = this.closed;
        clone.filled = this.filled;
        // Colors are assigned by reference, so the clone shares the Color objects.
        clone.fillColor = this.fillColor;
        clone.strokeColor = this.strokeColor;
        clone.lineRounded = this.lineRounded;

        return clone;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException
    {
        this.thickness = reader.readUdfDouble();
        this.closed = reader.readUdfBoolean();
        this.filled = reader.readUdfBoolean();
        this.strokeColor = reader.readPeTypesColor();
        this.fillColor = reader.readPeTypesColor();
        this.lineRounded = reader.readUdfBoolean();

        // A count of zero or less reads no points.
        int pointCount = reader.readUdfInt();

        // clear empties the current vector in place, which also empties any reference previously
        // handed out by getPoints.
        this.points.clear();

        for (int i = 0; i < pointCount; i++)
        {
            Point newPoint = reader.readUdfPoint();
            this.points.add(newPoint);
        }
    }

    public Color getFillColor()
    {
        return fillColor;
    }

    public double getHeight()
    {
        // With no points this returns 0; otherwise it returns the largest y minus the smallest, so
        // y values 2, 7 and 5 give 5.
        if (points.size() == 0) return 0;
        double min = 1000000;
        double max = -1000000;

        for (Point point: points)
        {
            if (point.getY() < min)
                min = point.getY();
            if (point.getY() > max)
                max = point.getY();
        }

        return max - min;
    }

    public Vector<Point> getPoints() {
        return points;
    }

    public Color getStrokeColor()
    {
        return strokeColor;
    }

    public double getThickness()
    {
        return thickness;
    }


    public Point getTopLeftPosition()
    {
        // The smallest x and the smallest y are found separately and may come from different
        // points: (3,1) and (1,4) give (1,1). With no points both coordinates stay at
        // Double.MAX_VALUE.
        Point result = new Point(Double.MAX_VALUE, Double.MAX_VALUE);
        for (Point point :
                this.points) {
            if (point.getX() < result.getX())
                result.setX(point.getX());
            if (point.getY() < result.getY())
                result.setY(point.getY());
        }

        return result;
    }


    public double getWidth()
    {
        // Same scan as getHeight on x: x values 1, 6 and 3 give 5, and an empty list gives 0.
        if (points.size() == 0) return 0;
        double min = 1000000;
        double max = -1000000;

        for (Point point: points)
        {
            if (point.getX() < min)
                min = point.getX();
            if (point.getX() > max)
                max = point.getX();
        }

        return max - min;
    }

    public boolean isClosed()
    {
        return closed;
    }

    public boolean isFilled()
    {
        return filled;
    }

    public boolean isLineRounded()
    {
        return lineRounded;
    }

    /**
     * Scales about the origin (0,0), not about the top-left point, so (2,3) with scales 2 and 0.5
     * becomes (4,1.5).
     */
    public void resize(double scaleX, double scaleY)
    {
        Vector<Point> scaledPoints = new Vector<>();
        for (Point point :
                this.points) {
            scaledPoints.add(new Point(point.getX() * scaleX, point.getY() * scaleY));
        }

        this.points = scaledPoints;
    }

    public void scaleToFit(RectDouble rect)
    {
        // Scales the points relative to the rectangle's top-left corner so that
        // their extent matches the rectangle's width and height.

        double xMax = Collections.max(points,
                Comparator.comparing(Point::getX))
                        .getX();
        double xMin = Collections.min(points,
                Comparator.comparing(Point::getX))
                        .getX();

        double yMax = Collections.max(points,
                Comparator.comparing(Point::getY))
                .getY();

        double yMin = Collections.min(points,
                Comparator.comparing(Point::getY))
                        .getY();

        // Collections.max and min throw NoSuchElementException on an empty list; when all points
        // share one x or one y, the divisor is 0 and double division gives infinity or NaN.
        double xScale = rect.getWidth()  /  (xMax - xMin);
        double yScale = rect.getHeight()  /  (yMax - yMin);

        Vector<Point> scaledPoints = new Vector<>();
        for (Point point :
                this.points) {
            // Scaling is about the rectangle's corner rather than the points' minimum. With a
            // rectangle at (0,0) sized 10 by 4, points (0,0) and (5,2) become (0,0) and (10,4),
            // while points (2,0) and (7,2) get x values 4 and 14, keeping the width of 10 but
            // moving past the right edge.
            scaledPoints.add(new Point(rect.getLeft() + ((point.getX() - rect.getLeft()) * xScale), rect.getTop() + ((point.getY() - rect.getTop()) * yScale)));
        }

        this.points = scaledPoints;
    }


    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException
    {
        writer.writeUdfDouble(this.thickness);
        writer.writeUdfBoolean(this.closed);
        writer.writeUdfBoolean(this.filled);
        writer.writePeTypesColor(this.strokeColor);
        writer.writePeTypesColor(this.fillColor);
        writer.writeUdfBoolean(this.lineRounded);

        // The count comes before the points so that deserialize knows how many to read.
        writer.writeUdfInt(this.points.size());
        for (Point point :
                this.points) {
            writer.writeUdfPoint(point);
        }
    }

    public void setClosed(boolean closed)
    {
        this.closed = closed;
    }

    public void setFillColor(Color fillColor) {

        this.fillColor = fillColor;
    }

    public void setFilled(boolean filled)
    {
        this.filled = filled;
    }

    public void setLineRounded(boolean lineRounded)
    {
        this.lineRounded = lineRounded;
    }

    public void setPoints(Vector<Point> points) {
        this.points = points;
    }

    public void setStrokeColor(Color strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setThickness(double thickness) {
        this.thickness = thickness;
    }

}
