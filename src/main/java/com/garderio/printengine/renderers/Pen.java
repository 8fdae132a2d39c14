package com.garderio.printengine.renderers;

/**
 * Describes how a shape is outlined: its brush, thickness, dash style and line join.
 */
public class Pen {
    public SolidColorBrush brush;
    public double thickness;
    /**
     * Solid and Miter by default, so a drawing context can read both without a null check.
     */
    public DashStyle dashStyle = DashStyles.getSolid();
    public PenLineJoin lineJoin = PenLineJoin.Miter;

    /**
     * @param brush The brush that fills the outline.
     * @param thickness The thickness of the outline, in drawing units.
     */
    public Pen(SolidColorBrush brush, double thickness) {
        this.brush = brush;
        this.thickness = thickness;
    }

    public SolidColorBrush getBrush() {
        return brush;
    }

    public double getThickness() {
        return thickness;
    }

    public DashStyle getDashStyle() {
        return dashStyle;
    }

    public void setDashStyle(DashStyle value) {
        dashStyle = value;
    }

    public PenLineJoin getLineJoin() {
        return lineJoin;
    }

    public void setLineJoin(PenLineJoin value) {
        lineJoin = value;
    }
}
