package com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic;

/**
 * Thrown when a result has no symbol form in its base: below zero, or zero in a base without a
 * zero symbol. Unchecked, since its throwers declare nothing.
 */
public class NegativeResultException extends ArithmeticException {
    public NegativeResultException() {
        super("The result has no form in its base.");
    }
}
