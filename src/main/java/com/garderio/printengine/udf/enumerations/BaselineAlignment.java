/*
 * Lists the vertical positions an element can take relative to a line of text.
 */
package com.garderio.printengine.udf.enumerations;

public enum BaselineAlignment {
    TOP,
    CENTER,
    BOTTOM,
    BASELINE,
    TEXT_TOP,
    TEXT_BOTTOM,
    SUBSCRIPT,
    SUPERSCRIPT;
}
