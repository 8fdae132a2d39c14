/*
 * Draws a UPC-A symbol from an 11-digit value and a check digit obtained from a static method
 * called by reflection. The digits are turned into numbers 0–9 and laid out as fifteen segments.
 * These are a side guard, the first digit as a guard-height pattern, five left digits from set 0
 * and a centre guard. Then come five right digits from set 2, the check digit as a guard-height
 * pattern from parity table row 2, and a closing side guard.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import android.util.Log;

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

public class UpcAEncoder extends LinearEncoder {
    /**
     * Only an 11-digit value is accepted; the check digit is always computed, never supplied.
     */
    public static final ValidationPatterns validPatterns = new ValidationPatterns();

    public UpcAEncoder() {
        super(CheckDigitAlgorithm.MOD10, Arrays.asList(CheckDigitAlgorithm.MOD10), validPatterns);
    }

    private static class ValidationPatterns extends HashMap<String, Integer> {
        ValidationPatterns() {
            this.put("^\\d{11}$", 11);
        }
    }

    @Override
    public BarcodeModel encode(String input, Method textModifier) {
        String checkDigit = "";
        byte[] inputBytes = new byte[0];

        try {
            inputBytes = Extensions.GetBytesForString(input);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        for (int index = 0; index < inputBytes.length; index++) {
            // Each character code becomes its digit value in place, e.g. '7' becomes 7, so the
            // digits can index the tables.
            inputBytes[index] = (byte) Character.getNumericValue((char) inputBytes[index]);
        }

        Segment[] segments = new Segment[15];
        segments[0] = FamilyEanAndUpc.sideGuard;
        // The number system digit is drawn as a guard-height bar pattern
        segments[1] = new Segment(SegmentType.Guard, (byte) 7,
                FamilyEanAndUpc.parityTable[0][inputBytes[0]], 0,
                5461);

        for (int i = 1; i < 6; i++) {
            segments[i + 1] = FamilyEanAndUpc.getDataSegment((byte) 0, inputBytes[i]);
        }

        segments[7] = FamilyEanAndUpc.centerGuard;

        for (int j = 6; j < 11; j++) {
            segments[j + 2] = FamilyEanAndUpc.getDataSegment((byte) 2, inputBytes[j]);
        }

        try {
            // Invoked with no receiver on the 11-digit input. If it throws, or textModifier is
            // null, the error is logged and checkDigit stays empty, and reading its first
            // character below then throws, so the method must return at least one digit.
            checkDigit = (String) textModifier.invoke(null, input);
        } catch (Exception e) {
            Log.e(getClass().getName(), "", e);
        }

        segments[13] = new Segment(SegmentType.Guard, (byte) 7,
                FamilyEanAndUpc.parityTable[2][(byte) Character.getNumericValue(checkDigit.toCharArray()[0])], 0,
                5461);

        segments[14] = FamilyEanAndUpc.sideGuard;

        // The model stores the 11 digits and the check digit separately.
        LinearBarcodeModel barcode = new LinearBarcodeModel(BarcodeType.UPCA, Arrays.asList(segments), input, checkDigit);
        return barcode;
    }
}
