/*
 * Builds a QR code model by encoding the extracted value with ZXing and copying the resulting
 * module grid into a boolean array. Each call reads the error correction level from the Extractor
 * and writes it into both instance hint maps. It then uses the map without a character set when
 * ISO-8859-1 can hold the text, and the UTF-8 map otherwise. Because encode changes these fields,
 * the last call's level stays in them. The model also gets a width derived from the encoder's
 * density.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import android.os.Build;

import com.garderio.printengine.barcodelibrary.Extractor;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.QrBarcodeModel;
import com.garderio.printengine.udf.enumerations.QRErrorCorrection;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class QrEncoder extends QrEncoderBase {
    public final MultiFormatWriter writer;
    /**
     * Hints for text that fits ISO-8859-1: a zero margin, so the matrix holds no quiet zone, and
     * level Q until encode replaces it.
     */
    public final HashMap<EncodeHintType, Object> hints;
    /**
     * The same settings plus the UTF-8 character set, used for text outside ISO-8859-1.
     */
    public final HashMap<EncodeHintType, Object> defaultHints;

    public QrEncoder() {
        super();
        writer = new MultiFormatWriter();
        hints = new HashMap<>();
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);

        defaultHints = new HashMap<>();
        defaultHints.put(EncodeHintType.MARGIN, 0);
        defaultHints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
        defaultHints.put(EncodeHintType.CHARACTER_SET, "utf-8");
    }

    @Override
    public BarcodeModel encode(String input, Method textModifier) {
        BarcodeModel result;
        Extractor extractor = new Extractor();
        String extractedInput = "";

        // VERSION_CODES.O is API level 26; on older systems the value stays the empty string and
        // only a message goes to standard output.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            extractedInput = extractor.Extract(input);
        } else {
            String message = "The barcode value was set to an empty string because the Barcode Extractor requires at least Android version 7.";
            System.out.println(message);
        }

        QRErrorCorrection qRErrorCorrection = extractor.GetQRErrorCorrection();
        // Q is kept when the extractor's level matches none of the four cases.
        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.Q;
        switch (qRErrorCorrection) {
            case L:
                errorCorrectionLevel = ErrorCorrectionLevel.L;
                break;
            case M:
                errorCorrectionLevel = ErrorCorrectionLevel.M;
                break;
            case Q:
                errorCorrectionLevel = ErrorCorrectionLevel.Q;
                break;
            case H:
                errorCorrectionLevel = ErrorCorrectionLevel.H;
                break;
        }
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        defaultHints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);

        byte[] inputBytes = extractedInput.getBytes(StandardCharsets.US_ASCII);
        BitMatrix inputMatrix = null;
        try {
            // A 1x1 request lets ZXing grow the output to the symbol's own size, so each matrix
            // cell is one module. A version 1 symbol gives 21x21.
            // UTF-8, with its ECI header, only for text that ISO-8859-1, the QR default, cannot hold.
            inputMatrix = writer.encode(new String(extractedInput), BarcodeFormat.QR_CODE, 1, 1,
                    StandardCharsets.ISO_8859_1.newEncoder().canEncode(extractedInput) ? hints : defaultHints);
        } catch (WriterException e) {
            e.printStackTrace();
            // A WriterException, such as for text too large for any QR version at the chosen
            // level, is printed and rethrown as an IllegalArgumentException with the cause
            // attached.
            throw new IllegalArgumentException("The barcode value could not be encoded as a QR code.", e);
        }

        // The array is indexed [x][y], column first: inputArray[3][0] is the cell in column 3 of
        // the top row, true for a dark module.
        boolean[][] inputArray = new boolean[inputMatrix.getWidth()][inputMatrix.getHeight()];

        for (int x = 0; x < inputMatrix.getWidth(); x++) {
            for (int y = 0; y < inputMatrix.getHeight(); y++) {
                inputArray[x][y] = inputMatrix.get(x, y);
            }
        }

        // The width is the density times 1000, so a density of 0.25 gives 250.
        double inputwidth = GetDensity() * 1000;
        result = new QrBarcodeModel(extractedInput, inputwidth, inputArray);

        return result;
    }
}
