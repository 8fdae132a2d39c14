/*
 * Lists the horizontal placement options for content: left, center, right or stretch.
 */
package com.garderio.printengine.udf.enumerations;

public enum HorizontalAlignment {
    Left,
    Center,
    Right,
    Stretch,
}
