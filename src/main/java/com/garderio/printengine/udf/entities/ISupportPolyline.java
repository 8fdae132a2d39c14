package com.garderio.printengine.udf.entities;

/**
 * An entity drawn as an outline: thickness, closed, filled and rounded joins.
 */
public interface ISupportPolyline {

    double getLineThickness();

    void setLineThickness(double val);

    boolean isClosed();

    void setClosed(boolean val);

    boolean isFilled();

    void setFilled(boolean val);

    boolean isLineRounded();

    void setLineRounded(boolean val);
}
