/*
 * Names the two block type choices: backbone or horizontal.
 */
package com.garderio.printengine.udf.enumerations;

public enum Type110Block {
    BACKBONE,
    HORIZONTAL
}
