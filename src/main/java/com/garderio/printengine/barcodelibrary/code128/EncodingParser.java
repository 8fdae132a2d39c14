/*
 * Splits text into segments for Code 128 character sets A, B and C, and returns each segment as a
 * DataMatch tagged with its Code128Table. Both Parse overloads walk the string once. They append
 * characters to pendingData while the characters fit currentTable, and call flushSegment to close
 * a segment and switch tables. The row-aware overload also counts symbol positions in rowIndexer,
 * so it switches to set C only when that fits the current row. All working state is held in static
 * fields, so calls must not overlap, and each call starts a new dataMatches list.
 */
package com.garderio.printengine.barcodelibrary.code128;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EncodingParser {

    public static String codeASetRegex = "[\\x00-\\x5F\\uff00-\\uff04\\uff06-\\uff0a\\uff98\\uff99]";
    public static String codeBSetRegex = "[\\x20-\\x7F\\uff00-\\uff05\\uff07-\\uff0a\\uff98\\uff99]";

    ///< Matches text made only of digit pairs or set C special characters.
    public static String digitPairRegex = "^([\\uff01\\uff05\\uff06\\uff08-\\uff0a\\uff98\\uff99]|(\\d{2,}))+$";

    public static final Pattern codeAPattern = Pattern.compile(codeASetRegex);
    public static final Pattern codeBPattern = Pattern.compile(codeBSetRegex);
    /**
     * Because \d{2,} also matches odd runs, "123" matches as a whole; only a lone digit such as
     * "1" fails.
     */
    public static final Pattern digitPairPattern = Pattern.compile(digitPairRegex);


    /**
     * Segments produced by the running parse; flushSegment appends to it.
     */
    public static ArrayList dataMatches;
    /**
     * Characters collected for the segment not yet flushed; flushSegment clears it.
     */
    public static String pendingData = "";
    /**
     * Set the pending characters belong to; flushSegment records the segment under this value
     * before replacing it.
     */
    public static Code128Table currentTable;
    /**
     * Created only by the row-aware Parse; once set, flushSegment counts a position on it away
     * from a row start.
     */
    public static RowIndexer rowIndexer;

    /**
     * This method of parsing is to handle normal text, not symbology. The result will by data match that are C set, B Set or A set.
     */
    public static List<DataMatch> Parse(String data) {
        // data must be non-empty, because its first character is read unconditionally below.
        dataMatches = new ArrayList();
        int i = 0;
        boolean hasMoreChars = false;
        boolean useCSet = false;
        if (data.length() > 1) {
            hasMoreChars = true;
        }

        // Determine the set to start with.
        switch (data.toCharArray()[0]) {
            case '\uff05':
                currentTable = Code128Table.A;
                pendingData = String.valueOf(data.toCharArray()[i]);
                i++;
                break;

            case '\uff06':
                currentTable = Code128Table.B;
                pendingData = String.valueOf(data.toCharArray()[i]);
                i++;
                break;

            case '\uff07':
                currentTable = Code128Table.C;
                pendingData = String.valueOf(data.toCharArray()[i]);
                i++;
                break;

            default:

                // Check if the first two digit should use C Set.
                if (hasMoreChars && digitPairPattern.matcher(data.substring(0, 2)).find()) {
                    // Two leading digits start in set C, e.g. "12AB".
                    useCSet = true;
                }

                //Now check if the first three digits should use C set.
                else if (digitPairPattern.matcher(data.substring(0, 1)).find()) {
                    // A leading special character leads to C only if the next two characters also
                    // match and the text is longer than three characters.
                    if (data.length() > 3 && digitPairPattern.matcher(data.substring(1, 3)).find()) {
                        useCSet = true;
                    }
                }

                // Otherwise the parse starts in A when the first character is in A, else B: "AB"
                // starts in A and "ab" in B, since lower case lies outside A.
                currentTable = useCSet ? Code128Table.C : codeAPattern.matcher(data.substring(0, 1)).find() ? Code128Table.A : Code128Table.B;
                break;
        }

        // Loop though remaining data.
        while (i < data.length()) {

            // Recomputed on each pass so the two-character lookahead for set C never reads past
            // the end.
            hasMoreChars = (i + 1 < data.length());

            // Take the next character if it fits the current A or B set.
            if (currentTable == Code128Table.A && codeAPattern.matcher(data.substring(i, i + 1)).find()
                    || currentTable == Code128Table.B && codeBPattern.matcher(data.substring(i, i + 1)).find()) {
                pendingData += data.toCharArray()[i];
                i++;

            }

            // In C a digit pair is taken as one unit and a lone special character singly; a single
            // digit matches neither, so it is left for a set switch.
            if (currentTable == Code128Table.C && hasMoreChars && digitPairPattern.matcher(data.substring(i, i + 2)).find()) {
                pendingData += data.substring(i, i + 2);
                i += 2;
            } else if (currentTable == Code128Table.C && digitPairPattern.matcher(data.substring(i, i + 1)).find()) {
                pendingData += data.toCharArray()[i];
                i++;
            }


            // Check if we should switch to another set.
            if (i < data.length()) {
                hasMoreChars = (i + 1 < data.length());

                Pattern cPattern = Pattern.compile("\\d{4,}");
                // In A or B, a run of four digits ahead switches to C, e.g. "1234" but not "123x";
                // otherwise the tests below keep or change the set.
                if (currentTable != Code128Table.C && hasMoreChars && i + 4 <= data.length()
                        && cPattern.matcher(data.substring(i, i + 4)).find()) {
                    // Flushing stores the segment built so far under the old set. For "AB1234", A
                    // takes "AB", the four digits trigger this switch, and the result is [A "AB",
                    // C "1234"].
                    flushSegment(Code128Table.C);
                } else if (currentTable == Code128Table.A && codeAPattern.matcher(data.substring(i, i + 1)).find()) {
                    // Stay in the current set.
                } else if ((currentTable == Code128Table.B && codeBPattern.matcher(data.substring(i, i + 1)).find()) ||
                        (currentTable == Code128Table.C && ((hasMoreChars && Pattern.compile("\\d{2,}").matcher(data.substring(i, i + 2)).find()) || digitPairPattern.matcher(data.substring(i, i + 1)).find()))) {
                    // Stay in the current set.
                } else if (currentTable != Code128Table.B && codeBPattern.matcher(data.substring(i, i + 1)).find()) {
                    // This also handles leaving C for a lone trailing digit: "123" starts in C and
                    // takes "12", then "3" fails the stay test and switches to B, giving [C "12",
                    // B "3"].
                    flushSegment(Code128Table.B);
                } else if (currentTable != Code128Table.A && codeAPattern.matcher(data.substring(i, i + 1)).find()) {
                    // Reached only for characters in A but not B, such as control codes.
                    flushSegment(Code128Table.A);
                } else if (currentTable != Code128Table.C && ((hasMoreChars && Pattern.compile("\\d{2,}").matcher(data.substring(i, i + 2)).find()) || digitPairPattern.matcher(data.substring(i, i + 1)).find())) {
                    flushSegment(Code128Table.C);
                }
            }
        }

        // Records the final segment; passing currentTable leaves the set unchanged.
        flushSegment(currentTable);

        return dataMatches;
    }

    /**
     * Splits data like Parse(String), but counts symbol positions in rows of maxRowStringLength.
     * That value must be positive, because RowIndexer uses it as a modulus. Set A is reached only
     * by switching.
     */
    public static List<DataMatch> Parse(String data, int maxRowStringLength) {
        dataMatches = new ArrayList();
        int position = 0;
        // The parse starts in C only when the whole string is digit runs and special characters:
        // "12345" starts in C, "12a" in B.
        currentTable = digitPairPattern.matcher(data).find() ? Code128Table.C : Code128Table.B;
        rowIndexer = new RowIndexer(maxRowStringLength);

        while (position < data.length()) {
            if (currentTable == Code128Table.A && codeAPattern.matcher(String.valueOf(data.toCharArray()[position])).find()) {
                pendingData += data.toCharArray()[position];
                // Each character taken in A or B counts one position.
                rowIndexer.Increment();
                position++;
            }

            if (currentTable == Code128Table.B && codeBPattern.matcher(String.valueOf(data.toCharArray()[position])).find()) {
                pendingData += data.toCharArray()[position];
                rowIndexer.Increment();
                position++;
            }

            if (currentTable == Code128Table.C && data.toCharArray()[position] == '\uff01') {
                pendingData += data.toCharArray()[position];
                rowIndexer.Increment();
                position++;
            }

            boolean hasNextDigit = position + 1 < data.length();
            if (currentTable == Code128Table.C && hasNextDigit && Character.isDigit(data.toCharArray()[position]) && Character.isDigit(data.toCharArray()[position + 1])) {
                pendingData += data.toCharArray()[position];
                pendingData += data.toCharArray()[position + 1];
                // A digit pair is one C symbol, so it counts one position.
                rowIndexer.Increment();
                position += 2;
                // Restarts the loop so that further pairs are taken before any switch test.
                continue;
            }

            // The steps above can consume the last character; continue then ends the loop without
            // indexing past the end.
            if (position >= data.length()) {
                continue;
            }

            if ((currentTable == Code128Table.A || currentTable == Code128Table.B)) {
                // In A or B, a run of two or more digits starting here is a candidate for C. An
                // odd run first gives its leading digit to the current set so the rest pairs
                // evenly: "12345" leaves "1" in B and sends "2345" toward C.
                Matcher m = Pattern.compile("^\\d{2,}").matcher(data.substring(position));
                if (m.find()) {
                    if (m.group(0).length() % 2 != 0) {
                        pendingData += data.toCharArray()[position];
                        rowIndexer.Increment();
                        position++;
                    }

                    // The switch happens only when at least three positions remain in the row.
                    // With a row of 10 and 7 used, GetExpects() is 3 and C is entered; with 8 used
                    // it is 2, and the digits stay in the current set one at a time.
                    if (rowIndexer.GetExpects() >= 3) {
                        flushSegment(Code128Table.C);
                        continue;
                    }
                }
            }
            if (currentTable == Code128Table.B && codeAPattern.matcher(String.valueOf(data.toCharArray()[position])).find() && !codeBPattern.matcher(String.valueOf(data.toCharArray()[position])).find()) {
                if (position + 1 < data.length() && codeBPattern.matcher(String.valueOf(data.toCharArray()[position + 1])).find()) {
                    pendingData += '\uff00';
                    rowIndexer.Increment();
                    pendingData += data.toCharArray()[position];
                    rowIndexer.Increment();
                    position++;
                } else {
                    flushSegment(Code128Table.A);
                }
            } else if (currentTable == Code128Table.A && codeBPattern.matcher(String.valueOf(data.toCharArray()[position])).find() && !codeAPattern.matcher(String.valueOf(data.toCharArray()[position])).find()) {
                // Mirror case for a B-only character while in A, such as a lower-case letter.
                if (position + 1 < data.length() && codeAPattern.matcher(String.valueOf(data.toCharArray()[position + 1])).find()) {
                    pendingData += '\uff00';
                    rowIndexer.Increment();
                    pendingData += data.toCharArray()[position];
                    rowIndexer.Increment();
                    position++;
                } else {
                    flushSegment(Code128Table.B);
                }
            } else if (currentTable == Code128Table.C) {
                int secondPoint = Character.isDigit(data.toCharArray()[position]) ? position + 1 : position;

                if (secondPoint < data.length()) {
                    if (Character.isISOControl(data.toCharArray()[secondPoint])) {
                        flushSegment(Code128Table.A);
                        continue;
                    }
                }
                flushSegment(Code128Table.B);
            }
        }

        flushSegment(currentTable);

        return dataMatches;
    }

    /**
     * Stores the pending segment under the old currentTable, then switches to table, so the order
     * of these steps matters. An empty pending string adds nothing, as when a switch happens
     * before any character is taken. In the row-aware parse the switch itself takes a position,
     * counted unless the row index is 0.
     */
    public static void flushSegment(Code128Table table) {
        if (!pendingData.isEmpty())
            dataMatches.add(new DataMatch(pendingData, currentTable));

        if(rowIndexer != null && rowIndexer.GetRowIndex() != 0)
            rowIndexer.Increment();

        currentTable = table;

        pendingData = "";
    }
}
