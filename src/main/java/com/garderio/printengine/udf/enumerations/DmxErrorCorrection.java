/*
 * Lists the DataMatrix error correction levels, named by ECC level.
 */
package com.garderio.printengine.udf.enumerations;

public enum DmxErrorCorrection {
    ECC000,
    ECC050,
    ECC080,
    ECC100,
    ECC140,
    ECC200
}
