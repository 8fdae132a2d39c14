/*
 * Names the direction, horizontal or vertical, in which labels are processed.
 */
package com.garderio.printengine.udf.enumerations;

public enum LabelProcessingDirection {
    HORIZONTAL,
    VERTICAL;
}
