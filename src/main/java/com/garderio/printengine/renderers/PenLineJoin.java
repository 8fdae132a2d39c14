package com.garderio.printengine.renderers;

/**
 * Describes the shape that joins two lines or segments.
 */
public enum PenLineJoin {
    /**
     * Regular angular vertices.
     */
    Miter,
    /**
     * Beveled vertices.
     */
    Bevel,
    /**
     * Rounded vertices.
     */
    Round
}
