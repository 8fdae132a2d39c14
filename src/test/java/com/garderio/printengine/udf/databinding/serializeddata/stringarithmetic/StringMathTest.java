/*
 * Tests StringMath arithmetic on numbers written as strings over a given alphabet. With the digit
 * and hex alphabets the first symbol acts as zero. With the letter alphabet there is no zero and A
 * stands for one. Bounded increments wrap inside [start, end] and report how many times they
 * wrapped. Bad alphabets, bad values and results with no written form throw.
 */
package com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import numeral.BaseNumber;

public class StringMathTest {
    private static final String DIGITS = "0123456789";
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    @Test
    public void positionalBaseCarriesAndKeepsLeadingZeroWidth() {
        assertEquals("10", StringMath.increment("9", 1, DIGITS).result);
        // The width is kept: 007 + 1 gives 008, not 8. 099 becomes 100 at the same width.
        assertEquals("008", StringMath.increment("007", 1, DIGITS).result);
        assertEquals("100", StringMath.increment("099", 1, DIGITS).result);
        assertEquals("0", StringMath.increment("5", -5, DIGITS).result);
        // FF is 15 × 16 + 15 = 255. Adding 1 gives 256 = 1 × 16², which is written 100.
        assertEquals("100", StringMath.increment("FF", 1, "0123456789ABCDEF").result);
        // The comparison is by value, not as text: "9" sorts after "10" as a string, but 9 ≤ 10.
        assertTrue(StringMath.lessOrEqualThan("9", "10", DIGITS));
    }

    @Test
    public void bijectiveBaseHasNoZeroDigit() {
        // With A = 1 and Z = 26: Z + 1 = 27 = 1 × 26 + 1 = AA. AZ = 26 + 26 = 52, so AZ + 1 = 53 =
        // 2 × 26 + 1 = BA. AA − 1 = 26 = Z.
        assertEquals("AA", StringMath.increment("Z", 1, LETTERS).result);
        assertEquals("BA", StringMath.increment("AZ", 1, LETTERS).result);
        assertEquals("Z", StringMath.increment("AA", -1, LETTERS).result);
        assertTrue(StringMath.lessOrEqualThan("Z", "AA", LETTERS));
        // AB = 28 is greater than AA = 27.
        assertFalse(StringMath.lessOrEqualThan("AB", "AA", LETTERS));
    }

    @Test
    public void boundedIncrementWrapsAndCountsTheWraps() {
        // The range 0 to 9 holds 10 values. 8 + 3 steps through 9, wraps once to 0, and ends on 1,
        // so the overflow is 1.
        StringMath.StringMathResult result = StringMath.increment("8", 3, "0", "9", DIGITS);
        assertEquals("1", result.result);
        assertEquals(1, result.overflow);

        // 5 + 25 = 30 = 3 × 10 + 0, which gives 0 after three wraps.
        result = StringMath.increment("5", 25, "0", "9", DIGITS);
        assertEquals("0", result.result);
        assertEquals(3, result.overflow);

        // The range B to D holds 3 values. Going down from C: B, then a wrap to D, then C. The
        // result is C, and the downward wrap is reported as an overflow of 1.
        result = StringMath.increment("C", -3, "B", "D", LETTERS);
        assertEquals("C", result.result);
        assertEquals(1, result.overflow);

        result = StringMath.increment("4", 2, "0", "9", DIGITS);
        assertEquals("6", result.result);
        assertEquals(0, result.overflow);
    }

    @Test
    public void resultWithoutAFormThrowsNegativeResult() {
        try {
            // 5 − 6 = −1 has no written form, so NegativeResultException is thrown.
            StringMath.increment("5", -6, DIGITS);
            fail();
        } catch (NegativeResultException expected) {
        }
        try {
            // zero has no symbol in a bijective base
            StringMath.increment("A", -1, LETTERS);
            fail();
        } catch (NegativeResultException expected) {
        }
    }

    @Test
    public void alphabetsAndValuesAreChecked() {
        // ABA repeats A, and the empty alphabet has no symbols, so both are rejected as bases.
        assertFalse(StringMath.isValidBase("ABA"));
        assertFalse(StringMath.isValidBase(""));
        assertFalse(StringMath.isValidValueAgainstBase("12A", DIGITS));
        // Only the first occurrence of each symbol is kept, in order: ABBA0A gives A, B, 0.
        assertEquals("AB0", StringMath.trimToBaseSequence("ABBA0A"));
        try {
            new BaseNumber("1", "0110");
            fail();
        } catch (InvalidBaseSequenceException expected) {
        }
        try {
            // Incrementing a value that contains a symbol outside the alphabet throws
            // InvalidArgumentException.
            StringMath.increment("1A", 1, DIGITS);
            fail();
        } catch (InvalidArgumentException expected) {
        }
    }
}
