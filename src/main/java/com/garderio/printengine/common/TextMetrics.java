package com.garderio.printengine.common;

/**
 * Measured size of a block of text. Start is the smallest line start seen, so it begins at
 * Double.MAX_VALUE and each measured line lowers it.
 */
public class TextMetrics {
    private double width;
    private double height;
    private double topWhitespace;
    private double bottomWhitespace;
    private double wrapWidth;
    private double start = Double.MAX_VALUE;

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

    public double getTopWhitespace() {
        return topWhitespace;
    }

    public void setTopWhitespace(double topWhitespace) {
        this.topWhitespace = topWhitespace;
    }

    public double getBottomWhitespace() {
        return bottomWhitespace;
    }

    public void setBottomWhitespace(double bottomWhitespace) {
        this.bottomWhitespace = bottomWhitespace;
    }

    public double getWrapWidth() {
        return wrapWidth;
    }

    public void setWrapWidth(double wrapWidth) {
        this.wrapWidth = wrapWidth;
    }

    public double getStart() {
        return start;
    }

    public void setStart(double start) {
        this.start = start;
    }
}
