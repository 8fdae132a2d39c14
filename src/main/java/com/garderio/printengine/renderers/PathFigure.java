package com.garderio.printengine.renderers;

import com.garderio.printengine.Types.Point;

/**
 * One connected run of segments of a PathGeometry, starting at StartPoint.
 */
public class PathFigure {
    public PathSegmentCollection Segments = new PathSegmentCollection();
    /**
     * Whether the last segment is joined back to StartPoint.
     */
    public boolean IsClosed;
    public boolean IsFilled;
    public Point StartPoint;

    public Point getStartPoint() {
        return StartPoint;
    }

    public PathSegmentCollection getSegments() {
        return Segments;
    }
}
