/*
 * Lists the resize handle choices, each with a fixed integer code from 0 (Both) to 3 (None).
 */
package com.garderio.printengine.udf.enumerations;

public enum ResizeHandleType {
    Both(0),
    HorizontalOnly(1),
    VerticalOnly(2),
    None(3);

    public final int value;

    ResizeHandleType(int i) {
        value = i;
    }

    public int getValue() {
        return value;
    }
}
