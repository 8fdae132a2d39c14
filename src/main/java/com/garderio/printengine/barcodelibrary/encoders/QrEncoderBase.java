/*
 * Shared base for QR encoders: it fixes the check digit to None and accepts any text that is
 * non-null, non-empty and at most 4296 characters long, returning it unchanged.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.util.Arrays;

public abstract class QrEncoderBase extends Encoder {

    public QrEncoderBase() {
        super(CheckDigitAlgorithm.None, Arrays.asList(CheckDigitAlgorithm.None));
    }

    @Override
    public String validate(String input) {
        if (input == null) throw new InvalidArgumentException("input", "");
        if (input.length() == 0) throw new InvalidArgumentException(
                String.format("%s must not be empty.", input.getClass()), "");

        // 4296 is the QR Code maximum for alphanumeric characters, at version 40 with level L; a
        // 4297-character value throws.
        if (input.length() > 4296) {
            throw new InvalidArgumentException("input too long", "");
        } else {
            return input;
        }
    }
}
