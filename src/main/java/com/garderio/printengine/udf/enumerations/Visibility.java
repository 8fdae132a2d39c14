/*
 * Lists the visibility states with fixed integer codes: 0 visible, 1 hidden, 2 collapsed.
 */
package com.garderio.printengine.udf.enumerations;

public enum Visibility {
    Visible(0),
    Hidden(1),
    Collapsed(2);

    public final int value;

    Visibility(int i) {
        value = i;
    }

    public int getValue() {
        return value;
    }
}
