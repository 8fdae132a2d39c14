package com.garderio.printengine.renderers;

import com.garderio.printengine.Types.Rect;

/**
 * Rotates drawing clockwise about a center point, with the y axis pointing down. The angle is in
 * degrees.
 */
public class RotateTransform extends Transform {
    public double angle;
    public double centerX;
    public double centerY;

    public RotateTransform(double angle, double centerX, double centerY) {
        this.angle = angle;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public double getAngel() {
        return angle;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    /**
     * Returns the axis-aligned box around the rotated rectangle. For example, a 100 x 20 rect
     * turned 90 degrees about its center gives a 20 x 100 rect with the same center.
     * @param rect The rectangle to transform.
     * @return The bounds of the rotated corners.
     */
    public Rect TransformBounds(Rect rect) {
        double radians = Math.toRadians(angle);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        double[] xs = {rect.getLeft(), rect.getRight(), rect.getRight(), rect.getLeft()};
        double[] ys = {rect.getTop(), rect.getTop(), rect.getBottom(), rect.getBottom()};
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < 4; i++) {
            double dx = xs[i] - centerX;
            double dy = ys[i] - centerY;
            double x = centerX + dx * cos - dy * sin;
            double y = centerY + dx * sin + dy * cos;
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
        }
        return new Rect(minX, minY, maxX - minX, maxY - minY);
    }
}
