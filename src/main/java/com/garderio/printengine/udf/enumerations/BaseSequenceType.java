/*
 * Lists the sequence bases. Each carries a fixed integer code from 1 to 8, so it can be stored as
 * a number and turned back into a constant with getByValue.
 */
package com.garderio.printengine.udf.enumerations;

public enum BaseSequenceType {

    Numeric(1),
    Alphabetic(2),
    AlphaNumeric(3),
    Hex(4),
    Octal(5),
    Binary(6),
    Constant(7),
    Custom(8);

    public final int value;

    BaseSequenceType(int i) {
        value = i;
    }

    /**
     * Scans every constant in turn; any code outside 1 to 8, such as 0 or 9, throws
     * IllegalArgumentException.
     */
    public static BaseSequenceType getByValue(int value) {
        for (BaseSequenceType item : BaseSequenceType.values()) {
            if (item.getValue() == value) {
                return item;
            }
        }

        throw new IllegalArgumentException("Value must be between 1-8");
    }

    public int getValue() {
        return value;
    }


}
