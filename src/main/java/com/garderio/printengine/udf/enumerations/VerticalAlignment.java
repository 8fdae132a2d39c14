/*
 * Lists the vertical alignments; zone containers save them by constant name, so renaming a
 * constant affects saved data.
 */
package com.garderio.printengine.udf.enumerations;

public enum VerticalAlignment {
    Top,
    Center,
    Bottom;
}
