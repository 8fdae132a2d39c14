package com.garderio.printengine.renderers;

import java.util.ArrayList;
import java.util.List;

/**
 * The segments of a PathFigure, in drawing order.
 */
public class PathSegmentCollection {
    public final List<LineSegment> collection = new ArrayList<>();

    public void add(LineSegment segment) {
        collection.add(segment);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<LineSegment> get_collection() {
        return collection;
    }
}
