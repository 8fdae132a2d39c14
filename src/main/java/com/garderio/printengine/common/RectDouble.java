package com.garderio.printengine.common;

/**
 * Mutable rectangle with double coordinates; a new one is (0, 0, 0, 0) and so empty.
 */
public class RectDouble {
    private double left;
    private double top;
    private double width;
    private double height;

    public RectDouble() {
    }

    public double getLeft() {
        return left;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public double getTop() {
        return top;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * Empty when either side is zero or negative; the position does not count.
     */
    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }
}
