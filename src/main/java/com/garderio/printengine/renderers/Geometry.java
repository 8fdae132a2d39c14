package com.garderio.printengine.renderers;

/**
 * Represents an object that defines a vector graphics shape.
 */
public abstract class Geometry {
}
