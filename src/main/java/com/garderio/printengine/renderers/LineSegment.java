package com.garderio.printengine.renderers;

import com.garderio.printengine.Types.Point;

/**
 * A straight line from the end of the previous segment, or the figure's start point, to Point.
 */
public class LineSegment {
    public Point point;

    public LineSegment() {
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point value) {
        point = value;
    }
}
