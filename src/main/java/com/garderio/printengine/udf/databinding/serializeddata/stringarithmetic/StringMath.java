package com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic;

import numeral.BaseNumber;

/**
 * Arithmetic on numbers written as strings over a base sequence (an alphabet), done by
 * numeral.BaseNumber. A base starting with '0' (and longer than one symbol) is positional, with
 * '0' as its zero; any other base is bijective, its symbols standing for 1 to the base length.
 * Example: "9" + 1 over "0123456789" is "10"; "Z" + 1 over "A..Z" is "AA".
 */
public final class StringMath {

    /**
     * A result and the number of times it wrapped around its bounds.
     */
    public static class StringMathResult {
        public final String result;
        public final int overflow;

        public StringMathResult(String result, int overflow) {
            this.result = result;
            this.overflow = overflow;
        }
    }

    private StringMath() {
    }

    /**
     * A base needs at least one symbol, and no symbol twice.
     */
    public static boolean isValidBase(String base) {
        if (base == null || base.isEmpty()) {
            return false;
        }
        for (int i = 0; i < base.length(); i++) {
            if (base.indexOf(base.charAt(i)) != i) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every symbol of the number belongs to the base.
     */
    public static boolean isValidValueAgainstBase(String number, String base) {
        for (int i = 0; i < number.length(); i++) {
            if (base.indexOf(number.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A digit is in range when it is 0 to radix - 1 in a positional base and 1 to radix - 1 in a
     * bijective one (whose radix is the base length + 1). A negative top digit marks a negative
     * number and is left as it is.
     */
    public static boolean isNormalized(int digit, int radix, boolean zeroBased, boolean isTop) {
        if (isTop && digit < 0) {
            return true;
        }
        return digit >= (zeroBased ? 0 : 1) && digit < radix;
    }

    /**
     * value + step, without bounds. A positional value written with leading zeros keeps its width
     * ("007" + 1 is "008", "099" + 1 is "100"). A result below zero (or zero in a bijective base)
     * throws NegativeResultException.
     */
    public static StringMathResult increment(String value, int step, String base) {
        BaseNumber number = new BaseNumber(value, base);
        number.addToLeastDigit(step);
        return new StringMathResult(padToWidth(number.format(), value, base), 0);
    }

    /**
     * value + step, wrapping inside [min, max] like an odometer: one past max is min, one below
     * min is max. overflow counts the wraps, which the next counter takes as its increment count.
     */
    public static StringMathResult increment(String value, int step, String min, String max, String base) {
        String current = value;
        int overflow = 0;
        int unit = step < 0 ? -1 : 1;
        for (int i = 0; i != step; i += unit) {
            if (unit < 0 && lessOrEqualThan(current, min, base)) {
                current = max;
                overflow++;
                continue;
            }
            current = increment(current, unit, base).result;
            if (unit > 0 && !lessOrEqualThan(current, max, base)) {
                current = min;
                overflow++;
            } else if (unit < 0 && !lessOrEqualThan(min, current, base)) {
                current = max;
                overflow++;
            }
        }
        return new StringMathResult(current, overflow);
    }

    /**
     * a <= b as numbers of the base.
     */
    public static boolean lessOrEqualThan(String a, String b, String base) {
        return BaseNumber.compare(new BaseNumber(a, base), new BaseNumber(b, base)) <= 0;
    }

    /**
     * The alphabet of a constant value: its distinct symbols in the order they first appear, e.g.
     * "ABBA" gives "AB".
     */
    public static String trimToBaseSequence(String value) {
        StringBuilder base = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            if (base.indexOf(String.valueOf(value.charAt(i))) < 0) {
                base.append(value.charAt(i));
            }
        }
        return base.toString();
    }

    /**
     * In a positional base, pads with the zero symbol to the width of a source written with a
     * leading zero.
     */
    private static String padToWidth(String result, String source, String base) {
        if (base.charAt(0) != '0' || base.length() == 1) {
            return result;
        }
        int width = source.length() > 1 && source.charAt(0) == '0' ? source.length() : 1;
        StringBuilder padded = new StringBuilder();
        for (int i = result.length(); i < width; i++) {
            padded.append('0');
        }
        return padded.append(result).toString();
    }
}
