/*
 * Names a Code 128 code set: A, B, C or Auto.
 */
package com.garderio.printengine.barcodelibrary.encoders.barcodemodel;

public enum ExtractorCode128Table {
    Auto,
    A,
    B,
    C
}
