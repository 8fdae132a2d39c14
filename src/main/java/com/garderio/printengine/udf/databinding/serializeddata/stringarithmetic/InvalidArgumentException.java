package com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic;

/**
 * Thrown for an argument a method cannot take. Unchecked, since its throwers declare nothing.
 * The two texts form the message, e.g. ("input contains invalid symbols", "A#") gives
 * "input contains invalid symbols: A#"; an empty second text is left out.
 */
public class InvalidArgumentException extends IllegalArgumentException {
    public InvalidArgumentException(String message, String argument) {
        super(argument == null || argument.isEmpty() ? message : message + ": " + argument);
    }
}
