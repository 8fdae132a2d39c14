/*
 * Stores an x and y offset, set by the constructor and read through the getters; unlike the rotate
 * and scale transforms it takes no center point.
 */
package com.garderio.printengine.renderers;

/**
 * Moves drawing by an offset, in drawing units.
 */
public class TranslateTransform extends Transform {
    public double offsetX;
    public double offsetY;

    public TranslateTransform(double offsetX, double offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }
}
