/*
 * Encodes Code 128 text locked to table C through the shared Code128Encoder. encode forces a
 * CODE128C prefix, keeps the delegate's segments and check digit, and labels the result Code128C
 * with the prefix and escape tokens stripped from its text. validate adds the prefix only when
 * Extractor found no table.
 */
package com.garderio.printengine.barcodelibrary.code128;

import com.garderio.printengine.barcodelibrary.Extensions;
import com.garderio.printengine.barcodelibrary.Extractor;
import com.garderio.printengine.barcodelibrary.encoders.BarcodeEncoder;
import com.garderio.printengine.barcodelibrary.encoders.LinearEncoder;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.LinearBarcodeModel;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Code128CEncoder extends LinearEncoder {
    public final Code128Encoder code128Encoder;

    public Code128CEncoder(){
        super(CheckDigitAlgorithm.MOD103, Arrays.asList(CheckDigitAlgorithm.MOD103), Code128Encoder.CHARSET);

        // The cast requires the registry to return a Code128Encoder for BarcodeType.Code128.
        code128Encoder = (Code128Encoder) BarcodeEncoder.getEncoder(BarcodeType.Code128);
    }

    @Override
    public BarcodeModel encode(String data, Method methodInstance) {
        // CODE128A or CODE128B anywhere in the text throws, because the trailing whitespace is
        // optional.
        Pattern pattern = Pattern.compile("CODE128" + "(A|B)\\s?");
        Matcher matcher = pattern.matcher(data);

        if (matcher.find()) {
            throw new IllegalArgumentException(String.format("Argument %s contains invalid data.", data));
        }

        Pattern pattern2 = Pattern.compile("CODE128" + "C ");
        Matcher matcher2 = pattern2.matcher(data);

        if (!matcher2.find()) {
            // The prefix has no brace tokens, so it is added as is: "123456" is encoded as
            // "CODE128C 123456" and the model text is "123456".
            data = Extensions.ReplaceEscapeSequences("CODE128" + "C ") + data;
        }

        LinearBarcodeModel model = (LinearBarcodeModel) code128Encoder.encode(data, methodInstance);
        data = data.replace("CODE128" + "C ", "");

        String sourceData = Extensions.RemoveEscapeSequences(data);

        return new LinearBarcodeModel(BarcodeType.Code128C, model.getSegments(), sourceData, model.checkDigit);
    }

    @Override
    public String validate(String data) {
        Extractor extractor = new Extractor();
        extractor.Extract(data);

        // Compared by string form because Extractor returns an ExtractorCode128Table while Auto
        // here belongs to Code128Table; unlike the A and B encoders, the prefix added is "CODE128C
        // " rather than a braced token.
        if (String.valueOf(extractor.GetCode128Table()).equals(String.valueOf(Code128Table.Auto))) {
            data = "CODE128C " + data;
        }

        return code128Encoder.validate(data);
    }
}
