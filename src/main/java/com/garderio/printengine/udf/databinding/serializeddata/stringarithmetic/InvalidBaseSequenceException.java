package com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic;

/**
 * Thrown for a symbol sequence that cannot serve as a number base. Unchecked, since its throwers
 * declare nothing.
 */
public class InvalidBaseSequenceException extends IllegalArgumentException {
    public InvalidBaseSequenceException(String base) {
        super("Invalid base sequence: " + base);
    }
}
