/*
 * Writes an int as ASCII digits into a byte array, always starting at index 0 with an optional
 * leading sign, and returns the number of bytes written.
 */
package app.print.encoder;

/**
 * Helper to write a number as ascii directly into a buffer.
 */
public final class AsciiIntWriter
{
    public AsciiIntWriter() {
    }

    /**
     * startOffset is used as a digit count, not a position: digits are zero-padded to that width,
     * only the lowest digits are kept, and 0 means the width is computed. For example, (tmp, 4, 7,
     * true) writes "+0007" and returns 5.
     */
    public static int writeDecimal(byte[] data, int startOffset, int decValue, boolean writeSign) {
        int length = 0;
        int decPtr = 0;
        int digitsLength = 0;

        if( writeSign) {
            if( decValue < 0) {
                data[decPtr] = (byte)'-';
                decValue = -decValue;
            } else {
                data[decPtr] = (byte)'+';
            }
            decPtr++;
            digitsLength++;
        }

        if (startOffset==0) {
            // Compute length of string upfront
            if (decValue == 0) {
                startOffset = 1;
            } else {
                int count = 0;
                int n = decValue;
                while(n != 0) {
                    n = n/10;
                    count++;
                }
                startOffset = count;
            }
        }
        decPtr += startOffset-1;
        // Copy chars to buffer right to left
        int integerDiv = 10;
        for( ; length < startOffset; length++) {
            int originalVal = decValue;
            int reminder = originalVal - (originalVal/integerDiv) * integerDiv;
            data[decPtr] = (byte)((int)'0' + reminder);
            decPtr--;

            decValue = originalVal / integerDiv;
        }
        return digitsLength + length;
    }
}
