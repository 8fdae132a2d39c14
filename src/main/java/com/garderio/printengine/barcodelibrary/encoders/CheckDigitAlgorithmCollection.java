package com.garderio.printengine.barcodelibrary.encoders;

import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;

/**
 * Check digit algorithms, one static method per CheckDigitAlgorithm named as the constant. Each
 * takes the text to check and returns the check characters to append.
 */
public class CheckDigitAlgorithmCollection {
    /**
     * Code 39 and Code 93 character values: the 43 characters of Code 39, then the Code 93 shift
     * characters ($), (%), (/) and (+), written 0xB-0xE.
     */
    private static final String CHARACTER_VALUES = Code39Encoder.CHARACTERS + "\013\014\015\016";

    /**
     * The method for an algorithm, to be invoked as invoke(null, text).
     */
    public static Method Get(CheckDigitAlgorithm algorithm) {
        try {
            return CheckDigitAlgorithmCollection.class.getMethod(algorithm.name(), String.class);
        } catch (NoSuchMethodException e) {
            throw new InvalidArgumentException("Check digit algorithm not supported", algorithm.name());
        }
    }

    /**
     * EAN, UPC and 2 of 5: digits weighted 3 and 1 from the rightmost, e.g. "590123412345" gives "7".
     */
    public static String MOD10(String text) {
        int sum = 0;
        int weight = 3;
        for (int i = text.length() - 1; i >= 0; i--) {
            sum += Character.getNumericValue(text.charAt(i)) * weight;
            weight = 4 - weight;
        }
        return String.valueOf((10 - sum % 10) % 10);
    }

    /**
     * Code 39: the character whose value is the sum of the values modulo 43, e.g. "CODE39" gives "W".
     */
    public static String MOD43(String text) {
        int sum = 0;
        for (char c : text.toCharArray()) {
            sum += valueOf(c, 43);
        }
        return String.valueOf(CHARACTER_VALUES.charAt(sum % 43));
    }

    /**
     * Code 93 check character C: values weighted 1 to 20 from the rightmost, modulo 47.
     */
    public static String MOD47(String text) {
        return String.valueOf(weightedMod47(text, 20));
    }

    /**
     * Code 93 check characters C and K; K also covers C and has weights 1 to 15.
     */
    public static String BIMOD47(String text) {
        char c = weightedMod47(text, 20);
        return String.valueOf(c) + weightedMod47(text + c, 15);
    }

    /**
     * Code 128: the text holds one char per symbol value, start symbol first. The start value and
     * each later value times its position, modulo 103, as a decimal number, e.g. start B (104),
     * "A" (33) and "B" (34) give 104 + 33 + 68 = 205, so "102".
     */
    public static String MOD103(String text) {
        int sum = text.charAt(0);
        for (int i = 1; i < text.length(); i++) {
            sum += text.charAt(i) * i;
        }
        return String.valueOf(sum % 103);
    }

    private static char weightedMod47(String text, int maxWeight) {
        int sum = 0;
        int weight = 1;
        for (int i = text.length() - 1; i >= 0; i--) {
            sum += valueOf(text.charAt(i), 47) * weight;
            weight = weight == maxWeight ? 1 : weight + 1;
        }
        return CHARACTER_VALUES.charAt(sum % 47);
    }

    private static int valueOf(char c, int count) {
        int value = CHARACTER_VALUES.indexOf(c);
        if (value < 0 || value >= count) {
            throw new InvalidArgumentException("input contains invalid symbols", String.valueOf(c));
        }
        return value;
    }
}
