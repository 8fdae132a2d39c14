package com.garderio.printengine.barcodelibrary.encoders;

import android.util.Log;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.SegmentType;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Code 39: five bars and four spaces per character, three of them wide, and a narrow gap between
 * characters. No check digit by default; MOD43 on request.
 */
public class Code39Encoder extends LinearEncoder {
    /**
     * The characters in order of their values 0-42.
     */
    public static final String CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";

    /**
     * Wide elements of each character of CHARACTERS, first element in the highest of nine bits.
     */
    public static final int[] codeValues = {
            0b000110100, 0b100100001, 0b001100001, 0b101100000, 0b000110001, 0b100110000, 0b001110000, 0b000100101,
            0b100100100, 0b001100100, 0b100001001, 0b001001001, 0b101001000, 0b000011001, 0b100011000, 0b001011000,
            0b000001101, 0b100001100, 0b001001100, 0b000011100, 0b100000011, 0b001000011, 0b101000010, 0b000010011,
            0b100010010, 0b001010010, 0b000000111, 0b100000110, 0b001000110, 0b000010110, 0b110000001, 0b011000001,
            0b111000000, 0b010010001, 0b110010000, 0b011010000, 0b010000101, 0b110000100, 0b011000100, 0b010101000,
            0b010100010, 0b010001010, 0b000101010
    };

    public static Map<String, Integer> CHARSET = new HashMap<String, Integer>() {{
        put("^[0-9A-Za-z\\-. $/+%]+$", null);
    }};

    /**
     * The start character '*' (wide elements 010010100), followed by the gap.
     */
    public static final Segment StartGuard = new Segment(SegmentType.Guard, (byte) 10, 0b1010101010, 0b0100101000);
    /**
     * The stop character '*', with no gap after it.
     */
    public static final Segment StopGuard = new Segment(SegmentType.Guard, (byte) 9, 0b101010101, 0b010010100);

    public Code39Encoder() {
        super(
                CheckDigitAlgorithm.None,
                Arrays.asList(
                        CheckDigitAlgorithm.None,
                        CheckDigitAlgorithm.MOD43
                ),
                CHARSET
        );
    }

    /**
     * Start character, one segment per character of cleaned (each followed by the gap), stop
     * character. cleaned may hold only CHARACTERS.
     */
    public static List<Segment> CreateSegments(String cleaned) {
        List<Segment> segments = new ArrayList<Segment>();

        segments.add(StartGuard);
        for (char c : cleaned.toCharArray()) {
            int index = CHARACTERS.indexOf(c);
            segments.add(new Segment(SegmentType.Data, (byte) 10, 0b1010101010, codeValues[index] << 1));
        }
        segments.add(StopGuard);

        return segments;
    }

    @Override
    public BarcodeModel encode(String text, Method algorithm) {
        // STEP 1: Convert to upper case
        String cleaned = text.toUpperCase(Locale.ROOT);

        // STEP 2: Append check digit if applicable
        String cd = "";
        String withCheckDigit = cleaned;
        if (algorithm != null) {
            try {
                cd = (String) algorithm.invoke(null, cleaned);
                withCheckDigit = cleaned + cd;
            } catch (Exception ex) {
                Log.e(this.getClass().getName(), "", ex);
            }
        }

        //Create segments
        List<Segment> segments = CreateSegments(withCheckDigit);

        //and return
        return new LinearBarcodeModel(
                BarcodeType.Code39,
                segments,
                cleaned,
                cd
        );
    }
}
