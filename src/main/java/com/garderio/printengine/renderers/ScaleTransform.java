/*
 * Stores a scale factor per axis and a center point in four public fields. The constructor sets
 * them and the getters read them; a drawing context pushes this object like any other Transform.
 */
package com.garderio.printengine.renderers;

/**
 * Scales drawing about a center point.
 */
public class ScaleTransform extends Transform {
    public double scaleX;
    public double scaleY;
    public double centerX;
    public double centerY;

    /**
     * The scale factors come before the center coordinates, and all four are doubles, so swapping
     * the pairs still compiles.
     */
    public ScaleTransform(double scaleX, double scaleY, double centerX, double centerY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public double getScaleX() {
        return scaleX;
    }

    public double getScaleY() {
        return scaleY;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterY() {
        return centerY;
    }
}
