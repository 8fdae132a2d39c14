/*
 * Turns a digit string into an Interleaved 2 of 5 linear barcode model, and checks input for it.
 * encode runs the text through an Extractor, which also supplies the bearer-bar setting. It may
 * append a check digit from a method called by reflection, then requires an even digit count and
 * asks Family2of5 for the bar segments. validate strips escape sequences, requires a non-empty
 * extracted value and tests the stripped text against the validationPatterns map. The constructor
 * also hands that map to LinearEncoder.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import android.text.TextUtils;
import android.util.Log;

import com.garderio.printengine.barcodelibrary.Extensions;
import com.garderio.printengine.barcodelibrary.Extractor;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Interleaved2of5Encoder extends LinearEncoder {

    /**
     * Maps each accepted regex to a required length; the null here lets an all-digit value of any
     * length pass.
     */
    public static final ValidationPatterns validationPatterns = new ValidationPatterns();

    private static class ValidationPatterns extends HashMap<String, Integer> {
        ValidationPatterns() {
            this.put("^\\d+$", null);
        }
    }

    public Interleaved2of5Encoder() {
        // MOD10 is the default check digit, and None is the only other one allowed.
        super(CheckDigitAlgorithm.MOD10, Arrays.asList(CheckDigitAlgorithm.MOD10, CheckDigitAlgorithm.None), validationPatterns);
    }

    @Override
    public BarcodeModel encode(String input, Method textModifier) {
        Extractor extractor = new Extractor();
        String extractedInput = extractor.Extract(input);
        String checkDigit = "";

        try {
            if (textModifier != null) {
                // The method is called as a static one, with a null receiver, on the extracted
                // digits, and its string result is appended. If the call or cast throws, the catch
                // keeps the extracted value alone, so no check digit is encoded.
                checkDigit = (String) textModifier.invoke(null, extractedInput);
                input = extractedInput + checkDigit;
            }
            else
                input = extractedInput;
        }
        catch (Exception e) {
            Log.e(getClass().getName(), "", e);
            input = extractedInput;
        }

        // Digits are encoded in pairs, so the final length, check digit included, must be even:
        // "12345" plus one check digit gives 6 and passes, while "12345" with no modifier throws.
        if(input.length() % 2 != 0) throw new InvalidArgumentException("input has invalid length", "");

        List<Segment> segments = Family2of5.EncodeInterleave2of5(input);

        // When bearer bars are requested, a quiet-zone segment goes at both the front and the end
        // of the segment list.
        if (extractor.GetInt25Bearer() != Bearer.None) {
            segments.add(0, Family2of5.QuitZone);
            segments.add(Family2of5.QuitZone);
        }

        // The model keeps the extracted digits and the check digit as separate values, not the
        // combined string that was encoded.
        LinearBarcodeModel barcode = new LinearBarcodeModel(BarcodeType.Interleaved2of5, segments, extractedInput, checkDigit);
        barcode.setBearerBars(extractor.GetInt25Bearer());

        return barcode;
    }

    @Override
    public String validate(String input) {

        if (TextUtils.isEmpty(input)) throw new InvalidArgumentException("input is null or empty", "");

        String tempInput = Extensions.RemoveEscapeSequences(input);
        String extractedInput = new Extractor().Extract(tempInput);

        if (TextUtils.isEmpty(extractedInput)) throw new InvalidArgumentException("extractedInput is null or empty", "");

        boolean isValidRegex = false;
        for (Map.Entry<String, Integer> pattern : Interleaved2of5Encoder.validationPatterns.entrySet()) {
            // The non-short-circuit OR keeps the flag true once any pattern so far has accepted
            // the length.
            isValidRegex = (pattern.getValue() == null || pattern.getValue() == extractedInput.length()) | isValidRegex;
            Pattern numericPattern = Pattern.compile(pattern.getKey());
            // The regex is tried on the escape-stripped text rather than the extracted value, and
            // that stripped text is what is returned.
            Matcher numericMatch = numericPattern.matcher(tempInput);

            if (isValidRegex && numericMatch.find()) {
                return tempInput;
            }
        }

        if (isValidRegex) throw new InvalidArgumentException("input contains invalid symbol", "");
        throw new InvalidArgumentException("input contains invalid length", "");
    }
}
