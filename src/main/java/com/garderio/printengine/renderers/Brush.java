package com.garderio.printengine.renderers;

/**
 * Describes the graphic representation of an object used to paint a shape.
 */
public abstract class Brush {
}
