package com.garderio.printengine.barcodelibrary.code128;

import android.text.TextUtils;
import android.util.Log;

import com.garderio.printengine.barcodelibrary.Extensions;
import com.garderio.printengine.barcodelibrary.encoders.LinearEncoder;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.SegmentType;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Code 128. A leading table token ("CODE128A ", or "{CODE128A}" as Code128A/B validate write it)
 * forces one code set; otherwise EncodingParser splits the data into runs of sets A, B and C.
 * Escape sequences such as {FNC1} become function characters. The MOD103 check symbol is always
 * added.
 */
public class Code128Encoder extends LinearEncoder {
    /**
     * Eleven modules per symbol value 0-105, first module in the highest bit; 106 is the
     * thirteen-module stop pattern.
     */
    public static final int[] codeValues = {
            0b11011001100, 0b11001101100, 0b11001100110, 0b10010011000, 0b10010001100, 0b10001001100,
            0b10011001000, 0b10011000100, 0b10001100100, 0b11001001000, 0b11001000100, 0b11000100100,
            0b10110011100, 0b10011011100, 0b10011001110, 0b10111001100, 0b10011101100, 0b10011100110,
            0b11001110010, 0b11001011100, 0b11001001110, 0b11011100100, 0b11001110100, 0b11101101110,
            0b11101001100, 0b11100101100, 0b11100100110, 0b11101100100, 0b11100110100, 0b11100110010,
            0b11011011000, 0b11011000110, 0b11000110110, 0b10100011000, 0b10001011000, 0b10001000110,
            0b10110001000, 0b10001101000, 0b10001100010, 0b11010001000, 0b11000101000, 0b11000100010,
            0b10110111000, 0b10110001110, 0b10001101110, 0b10111011000, 0b10111000110, 0b10001110110,
            0b11101110110, 0b11010001110, 0b11000101110, 0b11011101000, 0b11011100010, 0b11011101110,
            0b11101011000, 0b11101000110, 0b11100010110, 0b11101101000, 0b11101100010, 0b11100011010,
            0b11101111010, 0b11001000010, 0b11110001010, 0b10100110000, 0b10100001100, 0b10010110000,
            0b10010000110, 0b10000101100, 0b10000100110, 0b10110010000, 0b10110000100, 0b10011010000,
            0b10011000010, 0b10000110100, 0b10000110010, 0b11000010010, 0b11001010000, 0b11110111010,
            0b11000010100, 0b10001111010, 0b10100111100, 0b10010111100, 0b10010011110, 0b10111100100,
            0b10011110100, 0b10011110010, 0b11110100100, 0b11110010100, 0b11110010010, 0b11011011110,
            0b11011110110, 0b11110110110, 0b10101111000, 0b10100011110, 0b10001011110, 0b10111101000,
            0b10111100010, 0b11110101000, 0b11110100010, 0b10111011110, 0b10111101110, 0b11101011110,
            0b11110101110, 0b11010000100, 0b11010010000, 0b11010011100, 0b1100011101011
    };

    private static final int CODE_C = 99;
    private static final int CODE_B = 100;
    private static final int CODE_A = 101;
    private static final int START_A = 103;
    private static final int STOP = 106;

    /**
     * Any character of sets A and B, FNC1 to FNC4, and a start character (STARTA, B or C) first.
     */
    private static final String ANY_SET_PATTERN = "^[\\uff05-\\uff07]?[\\x00-\\x7F\\uff01-\\uff04]+$";

    public static Map<String, Integer> CHARSET = new HashMap<String, Integer>() {{
        put(ANY_SET_PATTERN, null);
    }};

    /**
     * What each table accepts once escapes are replaced: set C takes digit pairs and FNC1.
     */
    private static final Map<Code128Table, Pattern> TABLE_PATTERNS = new HashMap<Code128Table, Pattern>() {{
        put(Code128Table.Auto, Pattern.compile(ANY_SET_PATTERN));
        put(Code128Table.A, Pattern.compile("^\\uff05?[\\x00-\\x5F\\uff01-\\uff04]+$"));
        put(Code128Table.B, Pattern.compile("^\\uff06?[\\x20-\\x7F\\uff01-\\uff04]+$"));
        put(Code128Table.C, Pattern.compile("^\\uff07?(\\uff01|\\d{2})+$"));
    }};

    private static final Pattern TABLE_TOKEN = Pattern.compile("^\\{?CODE128(A|B|C)\\}?\\s?");

    public Code128Encoder() {
        super(CheckDigitAlgorithm.MOD103, Arrays.asList(CheckDigitAlgorithm.MOD103), CHARSET);
    }

    /**
     * Returns the data with a table token written as "CODE128A " and the rest unchanged.
     */
    @Override
    public String validate(String data) {
        if (TextUtils.isEmpty(data)) throw new InvalidArgumentException("input cannot be null or empty", "");

        Code128Table table = Code128Table.Auto;
        Matcher token = TABLE_TOKEN.matcher(data);
        if (token.find()) {
            table = Code128Table.valueOf(token.group(1));
            data = data.substring(token.end());
        }

        if (!TABLE_PATTERNS.get(table).matcher(Extensions.ReplaceEscapeSequences(data)).find()) {
            throw new InvalidArgumentException("input contains invalid symbols", data);
        }

        return table == Code128Table.Auto ? data : "CODE128" + table.name() + " " + data;
    }

    @Override
    public BarcodeModel encode(String data, Method algorithm) {
        Code128Table table = Code128Table.Auto;
        Matcher token = TABLE_TOKEN.matcher(data);
        if (token.find()) {
            table = Code128Table.valueOf(token.group(1));
            data = data.substring(token.end());
        }

        String text = Extensions.ReplaceEscapeSequences(data);
        List<DataMatch> matches;
        if (table == Code128Table.Auto) {
            // The parser keeps its state in statics, so one parse at a time
            synchronized (EncodingParser.class) {
                matches = EncodingParser.Parse(text);
            }
        } else {
            matches = Collections.singletonList(new DataMatch(text, table));
        }

        // Symbol values: start, then each run's characters, with a code change between runs
        StringBuilder values = new StringBuilder();
        Code128Table current = null;
        for (DataMatch match : matches) {
            if (current == null) {
                values.append((char) (START_A + match.GetTable().ordinal() - 1));
            } else if (match.GetTable() != current) {
                Code128Table next = match.GetTable();
                values.append((char) (next == Code128Table.A ? CODE_A : next == Code128Table.B ? CODE_B : CODE_C));
            }
            current = match.GetTable();
            appendValues(values, match.GetData(), current);
        }

        String checkDigit = "";
        List<Segment> segments = new ArrayList<Segment>();
        segments.add(new Segment(SegmentType.Guard, (byte) 11, codeValues[values.charAt(0)]));
        for (int i = 1; i < values.length(); i++) {
            segments.add(new Segment(SegmentType.Data, (byte) 11, codeValues[values.charAt(i)]));
        }

        if (algorithm != null) {
            try {
                checkDigit = (String) algorithm.invoke(null, values.toString());
                segments.add(new Segment(SegmentType.Data, (byte) 11, codeValues[Integer.parseInt(checkDigit)]));
            } catch (Exception ex) {
                Log.e(this.getClass().getName(), "", ex);
            }
        }
        segments.add(new Segment(SegmentType.Guard, (byte) 13, codeValues[STOP]));

        return new LinearBarcodeModel(BarcodeType.Code128, segments, data, checkDigit);
    }

    /**
     * Appends the symbol values of text in one code set. A start character (STARTA, B or C) adds
     * nothing, as the start symbol already stands for it.
     */
    private static void appendValues(StringBuilder values, String text, Code128Table table) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\uff05' && c <= '\uff07') {
                continue;
            }
            if (c == '\uff01') {
                values.append((char) 102); // FNC1
            } else if (table == Code128Table.C) {
                values.append((char) Integer.parseInt(text.substring(i, i + 2)));
                i++;
            } else if (c == '\uff02') {
                values.append((char) 97); // FNC2
            } else if (c == '\uff03') {
                values.append((char) 96); // FNC3
            } else if (c == '\uff04') {
                values.append((char) (table == Code128Table.A ? 101 : 100)); // FNC4
            } else if (table == Code128Table.A && c < ' ') {
                values.append((char) (c + 64));
            } else {
                values.append((char) (c - ' '));
            }
        }
    }
}
