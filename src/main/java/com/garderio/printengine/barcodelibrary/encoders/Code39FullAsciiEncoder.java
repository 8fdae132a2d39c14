/*
 * Encodes 7-bit ASCII text as Code 39 full ASCII. Each character is replaced by its one- or
 * two-character Code 39 sequence from asciiTable. An optional check digit, computed over that
 * mapped string, is appended, and Code39Encoder.CreateSegments turns the result into bar segments.
 * Encoder.encode validates the text and resolves the requested algorithm to a reflective method
 * before it calls encode(String, Method).
 */
package com.garderio.printengine.barcodelibrary.encoders;

import android.util.Log;

import com.garderio.printengine.barcodelibrary.Extensions;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Code39FullAsciiEncoder extends LinearEncoder {
    /**
     * One pattern covers characters 0x00-0x7F and maps to a null count; it is handed to
     * LinearEncoder as this symbology's charset.
     */
    public static final CharsetMap charset = new CharsetMap();

    /**
     * Code 39 characters for ASCII 0-127, comma separated; $, %, / and + lead a pair.
     */
    public static final String[] asciiTable = (
            "%U,$A,$B,$C,$D,$E,$F,$G,$H,$I,$J,$K,$L,$M,$N,$O,$P,$Q,$R,$S,$T,$U,$V,$W,$X,$Y,$Z,%A,%B,%C,%D,%E," +
            " ,/A,/B,/C,/D,/E,/F,/G,/H,/I,/J,/K,/L,-,.,/O,0,1,2,3,4,5,6,7,8,9,/Z,%F,%G,%H,%I,%J," +
            "%V,A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z,%K,%L,%M,%N,%O," +
            "%W,+A,+B,+C,+D,+E,+F,+G,+H,+I,+J,+K,+L,+M,+N,+O,+P,+Q,+R,+S,+T,+U,+V,+W,+X,+Y,+Z,%P,%Q,%R,%S,%T")
            .split(",");

    public Code39FullAsciiEncoder() {
        super(
                CheckDigitAlgorithm.None,
                Arrays.asList(
                        CheckDigitAlgorithm.None,
                        CheckDigitAlgorithm.MOD43
                ),
                charset
        );
    }

    @Override
    public BarcodeModel encode(String text, Method algorithm) {
        // STEP 1: Map each character to its Code 39 full ASCII sequence
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // The table is indexed by character code, so 'a' (97) becomes "+A" and '!' (33)
            // becomes "/A". Input must therefore stay within codes 0-127.
            sb.append(asciiTable[(int) c]);
        }
        String cleaned = sb.toString();

        // STEP 2: Append check digit if applicable
        String cd = "";
        if (algorithm != null) {
            try {
                // The check digit is computed over the mapped sequence, not the raw text, and the
                // null receiver means a static method. On failure the error is logged and the
                // barcode is built without a check digit, with cd left empty.
                cd = (String) algorithm.invoke(null, cleaned);
                cleaned = cleaned + cd;
            } catch (Exception ex) {
                Log.e(this.getClass().getName(), "", ex);
            }
        }

        //Create segments
        List<Segment> segments = Code39Encoder.CreateSegments(cleaned);

        //and return
        return new LinearBarcodeModel(
                BarcodeType.Code39FullASCII,
                segments,
                Extensions.RemoveEscapeSequences(text),
                cd
        );
    }

    static class CharsetMap
            extends HashMap<String, Integer> {

        {
            put("^[\\x00-\\x7F]+$", null);

        }
    }
}
