package com.garderio.printengine.renderers;

import com.garderio.printengine.Types.Rect;

/**
 * Describes a rectangle as a geometry, as used for clipping.
 */
public class RectangleGeometry extends Geometry {
    public Rect rect;

    public RectangleGeometry(Rect rect) {
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }
}
