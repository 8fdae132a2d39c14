package com.garderio.printengine.renderers;

import com.garderio.printengine.udf.enumerations.FillRule;

/**
 * A shape made of figures, each a run of line segments.
 */
public class PathGeometry extends Geometry {
    public PathFigureCollection figures = new PathFigureCollection();
    /**
     * Decides which enclosed areas the fill covers. EvenOdd unless set.
     */
    public FillRule fillRule = FillRule.EvenOdd;

    public PathGeometry() {
    }

    public PathFigureCollection getFigures() {
        return figures;
    }

    public void setFigures(PathFigureCollection value) {
        figures = value;
    }

    public FillRule getFillRule() {
        return fillRule;
    }

    public void setFillRule(FillRule value) {
        fillRule = value;
    }
}
