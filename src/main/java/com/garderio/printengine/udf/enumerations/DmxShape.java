/*
 * Lists the DataMatrix symbol shape choices: automatic, square or rectangular.
 */
package com.garderio.printengine.udf.enumerations;

public enum DmxShape {
    Auto,
    Square,
    Rectangular;
}
