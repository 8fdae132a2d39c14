/*
 * Encodes Code 128 text locked to table B through the shared Code128Encoder. encode forces a
 * CODE128B prefix, reuses the delegate's segments and check digit, and returns a Code128B model
 * whose text has the prefix and escape tokens removed. validate asks Extractor only whether a
 * table prefix already exists.
 */
package com.garderio.printengine.barcodelibrary.code128;

import com.garderio.printengine.barcodelibrary.Extensions;
import com.garderio.printengine.barcodelibrary.Extractor;
import com.garderio.printengine.barcodelibrary.encoders.BarcodeEncoder;
import com.garderio.printengine.barcodelibrary.encoders.LinearEncoder;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.ExtractorCode128Table;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.LinearBarcodeModel;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Code128BEncoder extends LinearEncoder {
    public final Code128Encoder code128Encoder;

    public Code128BEncoder(){
        super(CheckDigitAlgorithm.MOD103, Arrays.asList(CheckDigitAlgorithm.MOD103), Code128Encoder.CHARSET);

        // The registry must return a Code128Encoder for BarcodeType.Code128, or the cast throws
        // ClassCastException during construction.
        code128Encoder = (Code128Encoder) BarcodeEncoder.getEncoder(BarcodeType.Code128);
    }

    @Override
    public BarcodeModel encode(String data, Method methodInstance) {
        // With \s? optional, CODE128A or CODE128C anywhere in the text is rejected, not only a
        // leading prefix.
        Pattern p = Pattern.compile("CODE128" + "(A|C)\\s?");
        Matcher m = p.matcher(data);

        if (m.find()) {
            throw new IllegalArgumentException(String.format("Argument %s contains invalid data.", data));
        }

        Pattern p2 = Pattern.compile("CODE128" + "B ");
        Matcher m2 = p2.matcher(data);

        if (!m2.find()) {
            // ReplaceEscapeSequences leaves this brace-free prefix unchanged: "ab{TAB}" is not a
            // token and stays, while "ab{HT}" is passed on as "CODE128B ab{HT}" and shown as "ab".
            data = Extensions.ReplaceEscapeSequences("CODE128" + "B ") + data;
        }

        LinearBarcodeModel model = (LinearBarcodeModel) code128Encoder.encode(data, methodInstance);
        data = data.replace("CODE128" + "B ", "");

        String sourceData = Extensions.RemoveEscapeSequences(data);

        return new LinearBarcodeModel(BarcodeType.Code128B, model.getSegments(), sourceData, model.checkDigit);
    }

    @Override
    public String validate(String data) {
        Extractor extractor = new Extractor();
        extractor.Extract(data);

        String tempData = data;

        // Adds the brace form {CODE128B} only when the table is still Auto, so a CODE128A or
        // CODE128C prefix is validated as given.
        if (extractor.GetCode128Table().equals(ExtractorCode128Table.Auto)) {
            tempData = "{CODE128B}" + tempData;
        }

        return code128Encoder.validate(tempData);
    }
}
