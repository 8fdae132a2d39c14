package com.garderio.printengine.common;

/**
 * Mutable point with double coordinates; a new one is at (0, 0).
 */
public class PointDouble {
    private double x;
    private double y;

    public PointDouble() {
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
