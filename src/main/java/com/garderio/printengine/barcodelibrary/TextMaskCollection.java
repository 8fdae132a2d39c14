/*
 * Builds text masks for EAN, UPC and their add-ons out of one-character symbols: "*" takes any
 * character, "%" marks a group break and "C" stands for the check digit. The add-on masks append
 * their own separated group to the base mask.
 */
package com.garderio.printengine.barcodelibrary;

public class TextMaskCollection {
    public static final String MASK_ANY_CHAR = "*";
    public static final String MASK_EMPTY_CHAR = "#";
    public static final String MASK_SEPARATOR = "%";
    public static final String MASK_CHECK_DIGIT = "C";

    /**
     * Expands to "*%******%*****C%": one leading character, groups of six and five, the last
     * ending in the check digit, so 13 positions.
     */
    public static final String EAN13 =      MASK_ANY_CHAR + MASK_SEPARATOR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_SEPARATOR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_CHECK_DIGIT + MASK_SEPARATOR;
    /**
     * Ends "C%%**%": the base mask's closing separator is followed by the add-on's opening one.
     */
    public static final String EAN13Ext2 = EAN13            + MASK_SEPARATOR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_SEPARATOR;
    public static final String EAN13Ext5 = EAN13            + MASK_SEPARATOR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_SEPARATOR;

    /**
     * Expands to "%****%***C%", four then three plus the check digit for 8 positions.
     */
    public static final String EAN8 =       MASK_SEPARATOR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_SEPARATOR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_CHECK_DIGIT + MASK_SEPARATOR;
    public static final String EAN8Ext2 = EAN8             + MASK_SEPARATOR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_SEPARATOR;
    public static final String EAN8Ext5 = EAN8             + MASK_SEPARATOR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_SEPARATOR;

    /**
     * Expands to "*%*****%*****%C": 1, 5 and 5 characters, then the check digit after its own
     * separator, 12 positions.
     */
    public static final String UPCA =       MASK_ANY_CHAR + MASK_SEPARATOR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_SEPARATOR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_SEPARATOR + MASK_CHECK_DIGIT;

    /**
     * Expands to "*%******%C", 1 and 6 characters plus the check digit, 8 positions.
     */
    public static final String UPCE =       MASK_ANY_CHAR + MASK_SEPARATOR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_ANY_CHAR + MASK_SEPARATOR + MASK_CHECK_DIGIT;
}
