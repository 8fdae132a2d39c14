package com.garderio.printengine.renderers;

import java.util.ArrayList;
import java.util.List;

/**
 * The figures of a PathGeometry, in drawing order.
 */
public class PathFigureCollection {
    public final List<PathFigure> collection = new ArrayList<>();

    public void add(PathFigure figure) {
        collection.add(figure);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<PathFigure> get_collection() {
        return collection;
    }
}
