/*
 * Base class for linear barcode encoders. It holds a map from regex to required length, supplied
 * by each subclass, and validates text against it; concrete encoders override encode, which
 * returns null here.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import android.text.TextUtils;

import com.garderio.printengine.barcodelibrary.Extensions;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinearEncoder extends Encoder {

    /**
     * Keys are regexes; a value is the exact length the input must have, or null for any length.
     */
    public final Map<String, Integer> patternLengths;

    public LinearEncoder(CheckDigitAlgorithm algorithm, List<CheckDigitAlgorithm> supportedCheckDigits, Map<String, Integer> validationPatterns) {
        super(algorithm, supportedCheckDigits);
        this.patternLengths = validationPatterns;
    }

    @Override
    public BarcodeModel encode(String input, Method textModifier) {
        return null;
    }

    @Override
    public String validate(String input) {

        if (TextUtils.isEmpty(input)) throw new InvalidArgumentException("input cannot be null or empty", "");

        String tempInput = Extensions.RemoveEscapeSequences(input);

        boolean isValidRegex = false;
        for (String pattern : patternLengths.keySet()) {
            AbstractMap.SimpleEntry<String, Integer> regexPattern = new AbstractMap.SimpleEntry<>(pattern, patternLengths.get(pattern));
            // The length is measured after escape sequences are removed, and the OR carries over
            // between patterns, so the flag stays true once any pattern has accepted the length.
            isValidRegex = (regexPattern.getValue() == null || regexPattern.getValue() == tempInput.length()) | isValidRegex;
            Pattern numericPattern = Pattern.compile(regexPattern.getKey());
            Matcher numericMatch = numericPattern.matcher(tempInput);

            if (isValidRegex && numericMatch.find()) {
                return tempInput;
            }
        }

        // A length that fit some pattern with no regex match gives the symbols error, otherwise
        // the length error; both carry the original, unstripped input.
        if (isValidRegex) throw new InvalidArgumentException("input contains invalid symbols", input);
        else throw new InvalidArgumentException("input contains invalid number of symbols", input);
    }
}
