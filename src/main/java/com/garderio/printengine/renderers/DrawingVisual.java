/*
 * Empty abstract base type with no members or behavior of its own.
 */
package com.garderio.printengine.renderers;

public abstract class DrawingVisual {
}
