/*
 * Builds two static lookup tables from one-letter format specifiers to arrays of Java date-time
 * pattern strings. The first holds only specifiers with concrete patterns; the second copies it
 * and adds the remaining specifiers, each mapped to a single empty pattern. Both are filled once
 * by the static initializer when the class loads, and as public Hashtables they stay open to
 * change by callers.
 */
package com.garderio.printengine.udf.databinding.datetimedata;

import java.util.Hashtable;

/**
 * Maps .NET standard date time format specifiers to Java date time patterns.
 */
public class NetToJavaDateTimeFormatConvertor
{
    public static final String DATE_LONG_PATTERN = "D";

    public static final String DATE_SHORT_PATTERN = "d";

    public static final String FULL_LONG_PATTERN = "F";

    public static final String FULL_SHORT_PATTERN = "f";

    public static final String GENERAL_DATE_TIME_LONG_PATTERN = "G";

    public static final String GENERAL_DATE_TIME_SHORT_PATTERN = "g";    

    public static final String MONTH_DAY_LONG_PATTERN = "M";

    public static final String MONTH_DAY_SHORT_PATTERN = "m";

    public static final String RFC1123_LONG_PATTERN = "R";

    public static final String RFC1123_SHORT_PATTERN = "r";

    public static final String SORTABLE_PATTERN = "s";

    public static final String TIME_LONG_PATTERN = "T";

    public static final String TIME_SHORT_PATTERN = "t";

    public static final String UNIVERSAL_FULL_SORTABLE_PATTERN = "U";

    public static final String UNIVERSAL_SORTABLE_PATTERN = "u";

    public static final String YEAR_MONTH__LONG_PATTERN = "Y";

    public static final String YEAR_MONTH_SHORT_PATTERN = "y";

    public static final String GMT = "GMT";

    /**
     * Keys are case-sensitive, so "d" and "D" are separate entries.
     */
    public static final Hashtable<String, String[]> LM_PREDEFINED_PATTERNS_MAP =
        new Hashtable<String, String[]>();

    /**
     * Superset of the first table; a lookup returns an array for every specifier either table
     * defines, possibly holding only the empty string.
     */
    public static final Hashtable<String, String[]> ALL_PREDEFINED_PATTERNS_MAP =
        new Hashtable<String, String[]>();

    static
    {
        // Date patterns.
        LM_PREDEFINED_PATTERNS_MAP.put(DATE_SHORT_PATTERN, new String[] { "MM//d/yyyy",
                "yyyy-MM-d" });

        // In the Java pattern letters, EEEE is the full weekday name and MMMM the full month name.
        LM_PREDEFINED_PATTERNS_MAP.put(DATE_LONG_PATTERN,
            new String[] { "EEEE, d MMMM yyyy" });

        // Time patterns
        LM_PREDEFINED_PATTERNS_MAP.put(TIME_SHORT_PATTERN, new String[] { "HH:mm:ss" });

        // Four alternatives: two-digit 24-hour HH, 0-11 hour KK with an AM/PM marker, and the same
        // two with unpadded H and K.
        LM_PREDEFINED_PATTERNS_MAP.put(TIME_LONG_PATTERN, new String[] { "HH:mm",
            "KK:mm a", "H:mm", "K:mm a" });

        // Full datetime patterns
        LM_PREDEFINED_PATTERNS_MAP.put(FULL_SHORT_PATTERN,
            new String[] { "EEEE, d MMMM yyyy HH:mm:ss",
             "EEEE, d MMMM yyyy" });

        // Each entry joins the long date pattern with HH:mm:ss and then one of the four
        // hour-and-minute variants.
        LM_PREDEFINED_PATTERNS_MAP.put(FULL_LONG_PATTERN, new String[] {
            "EEEE, d MMMM yyyy HH:mm:ss HH:mm", "EEEE, d MMMM yyyy HH:mm:ss KK:mm a", "EEEE, d MMMM yyyy HH:mm:ss H:mm",
            "EEEE, d MMMM yyyy HH:mm:ss K:mm a" });

        // General datetime patterns
        LM_PREDEFINED_PATTERNS_MAP.put(GENERAL_DATE_TIME_SHORT_PATTERN,
            new String[] { "MM//d/yyyy HH:mm:ss"
            });

        // General datetime patterns with minutes only (i.e., no seconds).
        LM_PREDEFINED_PATTERNS_MAP.put(GENERAL_DATE_TIME_LONG_PATTERN,
            new String[] { "MM//d/yyyy HH:mm", "MM//d/yyyy KK:mm a", "MM//d/yyyy H:mm", "MM//d/yyyy K:mm a" });

        // The remaining specifiers map to an empty pattern.
        ALL_PREDEFINED_PATTERNS_MAP.putAll(LM_PREDEFINED_PATTERNS_MAP);
        // Entries from here on exist only in the full table, after putAll has copied every entry
        // of the first one.
        ALL_PREDEFINED_PATTERNS_MAP.put(MONTH_DAY_LONG_PATTERN, new String[] { "" });
        ALL_PREDEFINED_PATTERNS_MAP.put(MONTH_DAY_SHORT_PATTERN, new String[] { "" });
        // "o" and "O" have no named constant and are keyed by their literal letters.
        ALL_PREDEFINED_PATTERNS_MAP.put("o", new String[] { "" });
        ALL_PREDEFINED_PATTERNS_MAP.put("O", new String[] { "" });
        ALL_PREDEFINED_PATTERNS_MAP.put(RFC1123_LONG_PATTERN, new String[] { "" });
        ALL_PREDEFINED_PATTERNS_MAP.put(RFC1123_SHORT_PATTERN, new String[] { "" });
        ALL_PREDEFINED_PATTERNS_MAP.put(SORTABLE_PATTERN, new String[] { "" });
        ALL_PREDEFINED_PATTERNS_MAP.put(UNIVERSAL_FULL_SORTABLE_PATTERN, new String[] { "" });
        ALL_PREDEFINED_PATTERNS_MAP.put(UNIVERSAL_SORTABLE_PATTERN, new String[] { "" });
        ALL_PREDEFINED_PATTERNS_MAP.put(YEAR_MONTH_SHORT_PATTERN, new String[] { "" });
        ALL_PREDEFINED_PATTERNS_MAP.put(YEAR_MONTH__LONG_PATTERN, new String[] { "" });
    }

}
