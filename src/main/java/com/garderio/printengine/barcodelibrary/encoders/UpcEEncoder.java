/*
 * Draws a UPC-E symbol from a 7-digit UPC-E value or from an 11-digit UPC-A value that
 * validPatterns accepts as compressible. A 7-digit value is expanded to its 11-digit form, which
 * is passed to the check digit method called by reflection; an 11-digit value is compressed to 7
 * digits. The number system digit and the check digit together set the parity of the six data
 * digits, so the check digit gets no segment of its own. The result is eight segments: side guard,
 * six data digits and SpecialGuardBar.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import com.garderio.printengine.barcodelibrary.Extensions;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.SegmentType;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

public class UpcEEncoder extends LinearEncoder {

    /**
     * The four 11-digit patterns line up with the four compression branches in encode, the 7-digit
     * one accepts an already compressed value, and each requires number system 0 or 1.
     */
    public static final ValidationPatterns validPatterns = new ValidationPatterns();

    private static class ValidationPatterns extends HashMap<String, Integer> {
        ValidationPatterns() {
            this.put("^([0-1]\\d{4}[1-9][0]{4}[5-9])$", 11);
            this.put("^([0-1]\\d{3}[1-9][0]{5}\\d)$", 11);
            this.put("^([0-1]\\d{2}[0-2][0]{4}\\d{3})$", 11);
            this.put("^([0-1]\\d{2}[3-9][0]{5}\\d{2})$", 11);
            this.put("^([0-1]\\d{6})$", 7);
        }
    }

    /**
     * Closing guard, placed after the six data digits.
     */
    public static Segment SpecialGuardBar = new Segment(SegmentType.Guard, (byte) 6, 21, 0,
            1365);

    public UpcEEncoder() {
        super(CheckDigitAlgorithm.MOD10, Arrays.asList(CheckDigitAlgorithm.MOD10), validPatterns);
    }

    @Override
    public BarcodeModel encode(String input, Method textModifier) {
        String extendedInput = input;

        // A compressed 7-digit UPC-E value is expanded to its UPC-A form for the check digit
        if (input.length() == 7) {

            // The last digit picks the rule: for 0–2, "0123452" becomes "01220000345"; for 3,
            // "0123453" becomes "01230000045"; for 4, "0123454" becomes "01234000005"; and for
            // 5–9, "0123457" becomes "01234500007".
            switch (Character.getNumericValue(input.toCharArray()[6])) {
                case 0: extendedInput = input.substring(0, 3) + input.charAt(6) + "0000" + input.substring(3, 6);
                    break;
                case 1: extendedInput = input.substring(0, 3) + input.charAt(6) + "0000" + input.substring(3, 6);
                    break;
                case 2: extendedInput = input.substring(0, 3) + input.charAt(6) + "0000" + input.substring(3, 6);
                    break;
                case 3: extendedInput = input.substring(0, 4) + "00000" + input.substring(4, 6);
                    break;
                case 4: extendedInput = input.substring(0, 5) + "00000" + input.charAt(5);
                    break;
                default: extendedInput = input.substring(0, 6) + "0000" + input.charAt(6);
                    break;
            }
        }
        String checkDigit = "";
        try {
            // Called on the 11-digit form. Any exception is swallowed, which leaves checkDigit
            // empty, and reading its first character further down then throws.
            checkDigit = (String) textModifier.invoke(null, extendedInput);
        } catch (Exception e) {
        }

        byte[] inputBytes = new byte[0];
        try {
            inputBytes = Extensions.GetBytesForString(input);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        for (int index = 0; index < inputBytes.length; index++) {
            inputBytes[index] = (byte) Character.getNumericValue((char) inputBytes[index]);
        }

        // An 11-digit UPC-A value is compressed to its 7-digit UPC-E form
        if (input.length() != 7) {
            // The branches reverse the expansion rules and are tested in this order: "01234500007"
            // gives "0123457", "01234000005" gives "0123454", "01220000345" gives "0123452", and
            // anything else, e.g. "01230000045", gives "0123453".
            if (inputBytes[10] > 4 && inputBytes[6] == 0 && inputBytes[7] == 0 && inputBytes[8] == 0 && inputBytes[9] == 0 && inputBytes[5] != 0) {
                input = String.valueOf(inputBytes[0]) + String.valueOf(inputBytes[1]) + String.valueOf(inputBytes[2]) + String.valueOf(inputBytes[3])
                        + String.valueOf(inputBytes[4]) + String.valueOf(inputBytes[5]) + String.valueOf(inputBytes[10]);
            } else if (inputBytes[5] == 0 && inputBytes[6] == 0 && inputBytes[7] == 0 && inputBytes[8] == 0 && inputBytes[9] == 0 && inputBytes[4] != 0) {
                input = String.valueOf(inputBytes[0]) + String.valueOf(inputBytes[1]) + String.valueOf(inputBytes[2]) + String.valueOf(inputBytes[3])
                        + String.valueOf(inputBytes[4]) + String.valueOf(inputBytes[10]) + 4;
            } else if (inputBytes[3] < 3 && inputBytes[4] == 0 && inputBytes[5] == 0 && inputBytes[6] == 0 && inputBytes[7] == 0) {
                input = String.valueOf(inputBytes[0]) + String.valueOf(inputBytes[1]) + String.valueOf(inputBytes[2]) + String.valueOf(inputBytes[8])
                        + String.valueOf(inputBytes[9]) + String.valueOf(inputBytes[10]) + String.valueOf(inputBytes[3]);
            } else {
                input = String.valueOf(inputBytes[0]) + String.valueOf(inputBytes[1]) + String.valueOf(inputBytes[2]) + String.valueOf(inputBytes[3])
                        + String.valueOf(inputBytes[9]) + String.valueOf(inputBytes[10]) + 3;
            }
        }
        Segment[] segments = new Segment[8];
        segments[0] = FamilyEanAndUpc.sideGuard;

        try {
            // The 7 digits are converted again, so inputBytes[0] is the number system and indexes
            // 1 to 6 hold the data digits.
            inputBytes = Extensions.GetBytesForString(input);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        for (int index = 0; index < inputBytes.length; index++) {
            inputBytes[index] = (byte) Character.getNumericValue((char) inputBytes[index]);
        }

        byte checkValue = (byte) Character.getNumericValue(checkDigit.toCharArray()[0]);

        // The check digit selects the parity pattern of the six data digits
        for (int i = 1; i < 7; i++) {
            // Subtraction binds tighter than the shift, and the shift tighter than &, so this
            // tests bit 6-i of the check digit's table entry. That runs from bit 5 for the first
            // data digit down to bit 0 for the sixth, giving parity 0 or 1.
            byte parity = (((FamilyEanAndUpc.extraTable[checkValue] & 1 << 6 - i) == 0) ?
                    (byte) 0 : (byte) 1);
            // XOR with the number system digit inverts every parity when that digit is 1.
            segments[i] = FamilyEanAndUpc.getDataSegment((byte) (parity ^ inputBytes[0]), inputBytes[i]);
        }
        segments[7] = SpecialGuardBar;

        // The model receives the 7-digit value, compressed or as given, plus the check digit.
        LinearBarcodeModel barcode = new LinearBarcodeModel(BarcodeType.UPCE, Arrays.asList(segments), input, checkDigit);
        return barcode;
    }
}
