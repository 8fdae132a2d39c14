/*
 * Encodes 7-bit ASCII text as Code 93 full ASCII. Each character is looked up in asciiTable. A
 * two-character entry has its lead $, %, / or + replaced by control code 0xB, 0xC, 0xD or 0xE,
 * which Code93Encoder.EncodeSegments maps to the four shift characters; single-character entries
 * pass through as plain Code 93 characters. Optional check characters are computed over this
 * converted string, and the model reports the original text.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import android.util.Log;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Code93FullAsciiEncoder
        extends LinearEncoder {

    public static Map <String, Integer> CHARSET = new HashMap <String, Integer>(){{
        put("^[\\x00-\\x7F]+$", null);
    }};

    /**
     * Code 93 characters for ASCII 0-127, comma separated, in Code 39 notation: a pair led by $, %, /
     * or + is a shift character ($), (%), (/) or (+) and a letter.
     */
    public static final String[] asciiTable = (
            "%U,$A,$B,$C,$D,$E,$F,$G,$H,$I,$J,$K,$L,$M,$N,$O,$P,$Q,$R,$S,$T,$U,$V,$W,$X,$Y,$Z,%A,%B,%C,%D,%E," +
            " ,/A,/B,/C,$,%,/F,/G,/H,/I,/J,+,/L,-,.,/,0,1,2,3,4,5,6,7,8,9,/Z,%F,%G,%H,%I,%J," +
            "%V,A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z,%K,%L,%M,%N,%O," +
            "%W,+A,+B,+C,+D,+E,+F,+G,+H,+I,+J,+K,+L,+M,+N,+O,+P,+Q,+R,+S,+T,+U,+V,+W,+X,+Y,+Z,%P,%Q,%R,%S,%T")
            .split(",");

    /**
     * Only BIMOD47 is listed, so Encoder.encode turns a None request into BIMOD47.
     */
    public Code93FullAsciiEncoder() {
        super(CheckDigitAlgorithm.BIMOD47,
                Arrays.asList(CheckDigitAlgorithm.BIMOD47),
                CHARSET
        );
    }

    @Override
    public BarcodeModel encode(String text, Method checkDigitMethod) {

        //region STEP 1: Convert to Code-93 base characters
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {

            // Unlike the Code 39 table, some punctuation maps to itself here: '$' (36) stays "$"
            // and '+' (43) stays "+". Only true shift pairs are two characters long.
            String ct = asciiTable[(int) c];

            // Example: 'a' (97) maps to "+A", which becomes 0xE followed by 'A' and is drawn with
            // codeValues entries 46 and 10.
            if (ct.length() == 2) {
                switch (ct.toCharArray()[0]) {

                    case '+':
                        ct = Character.toString((char)0xE) + ct.toCharArray()[1];
                        break;

                    case '$':
                        ct = Character.toString((char) 0xB) + ct.toCharArray()[1];
                        break;

                    case '%':
                        ct = Character.toString((char) 0xC) + ct.toCharArray()[1];
                        break;

                    case '/':
                        ct = Character.toString((char) 0xD) + ct.toCharArray()[1];
                        break;
                    default:
                }
            }

            sb.append(ct);
        }

        String cleaned = sb.toString();
        //endregion

        // STEP 2: Append check digit if applicable
        String cd = "";
        if (checkDigitMethod != null) {
            try {
                // The check characters are computed over the converted string, control codes
                // included, so they cover the shift characters as drawn. On failure the error is
                // logged and no check characters are added.
                cd = (String)checkDigitMethod.invoke(null,cleaned);
                cleaned = cleaned + cd;
            } catch (Exception ex) {
                Log.e(this.getClass().getName(),"",ex);
            }
        }

        //Create segments
        List<Segment> segments = Code93Encoder.EncodeSegments(cleaned);

        //and return
        return new LinearBarcodeModel(
                BarcodeType.Code93FullASCII,
                segments,
                text,
                cd
        );
    }


}
