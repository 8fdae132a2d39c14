/*
 * Names the four corners that can be chosen as the starting label position.
 */
package com.garderio.printengine.udf.enumerations;

public enum StartLabelPos {
    TopLeft,
    TopRight,
    BottomLeft,
    BottomRight;
}
