package com.garderio.printengine.renderers;

/**
 * Defines a two-dimensional transformation that a drawing context pushes onto its stack.
 */
public abstract class Transform {
}
