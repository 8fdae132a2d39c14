/*
 * Turns text into a grid of dark and light modules. validate only bounds the length. encode strips
 * the shape token with an Extractor and passes the matching ZXing shape hint to DataMatrixWriter.
 * It then copies the resulting BitMatrix row by row into a DataMatrixModel. encode does not call
 * validate itself.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import com.garderio.printengine.barcodelibrary.Extractor;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.DataMatrixModel;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;

/**
 * Writes ECC 200 DataMatrix symbols through ZXing. The shape comes from an "Auto", "Square" or
 * "Rectangular" prefix of the data (see Extractor); Auto takes the smallest symbol of either shape.
 */
public class DataMatrixEncoder extends Encoder {

    public DataMatrixEncoder() {
        // None is both the default and the only check digit algorithm offered, so no check digit
        // is appended.
        super(CheckDigitAlgorithm.None, Arrays.asList(CheckDigitAlgorithm.None));
    }

    @Override
    public String validate(String input) {
        // Empty input is refused as well as null, since there would be nothing to encode.
        if (input == null || input.length() == 0) throw new InvalidArgumentException("input cannot be null or empty", "");

        // 3116 digits fill the largest symbol, 144x144.
        if (input.length() > 3116) throw new InvalidArgumentException("input too long", "");
        return input;
    }

    @Override
    public BarcodeModel encode(String input, Method textModifier) {
        Extractor extractor = new Extractor();
        // The shape is read from this same extractor after Extract, so the two calls must keep
        // this order.
        String extractedInput = extractor.Extract(input);

        HashMap<EncodeHintType, Object> hints = new HashMap<>();
        switch (extractor.GetMatrixShape()) {
            case Square:
                hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_SQUARE);
                break;
            case Rectangular:
                hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_RECTANGLE);
                break;
            // Auto and any other shape force nothing, leaving ZXing to choose between square and
            // rectangular sizes.
            default:
                hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_NONE);
                break;
        }

        // A 0x0 request gives one matrix cell per module, with no quiet zone.
        BitMatrix matrix = new DataMatrixWriter().encode(extractedInput, BarcodeFormat.DATA_MATRIX, 0, 0, hints);

        // Row y of the model is matrix row y, with one bit per column from 0 to getWidth()-1. A
        // BitSet keeps no width, so a row whose last modules are light has a smaller length().
        List<BitSet> rows = new ArrayList<>();
        for (int y = 0; y < matrix.getHeight(); y++) {
            BitSet row = new BitSet(matrix.getWidth());
            for (int x = 0; x < matrix.getWidth(); x++) {
                row.set(x, matrix.get(x, y));
            }
            rows.add(row);
        }

        // The model keeps the data without its shape token.
        return new DataMatrixModel(extractedInput, rows);
    }
}
