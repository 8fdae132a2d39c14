/*
 * Lists the rules that decide which areas of a self-overlapping path are filled.
 */
package com.garderio.printengine.udf.enumerations;

public enum FillRule {
    EvenOdd,
    Nonzero
}
