package com.garderio.printengine.barcodelibrary.encoders;

/**
 * List of HIBC symbologies
 */
public enum HibcSymbology {

    Code39,
    Code128,
    CodablockF,
    DataMatrix;

    HibcSymbology(){ }
}
