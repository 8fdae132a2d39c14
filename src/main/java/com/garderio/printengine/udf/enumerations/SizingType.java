/*
 * Lists the sizing modes with fixed integer codes: 0 keeps the original size, 1 allows sizing, and
 * 2 allows stretching.
 */
package com.garderio.printengine.udf.enumerations;

public enum SizingType {
    KeepOriginalSize(0),
    AllowSizing(1),
    AllowStretching(2);

    public final int value;

    SizingType(int i) {
        value = i;
    }

    public int getValue() {
        return value;
    }
}
