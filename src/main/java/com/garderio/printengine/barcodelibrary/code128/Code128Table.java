/*
 * Code 128 table choices: Auto, or the fixed code sets A, B and C.
 */
package com.garderio.printengine.barcodelibrary.code128;

public enum Code128Table {
    Auto,

    A,

    B,

    C,
}
