package com.garderio.printengine.barcodelibrary.encoders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Block;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.DataMatrixModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.QrBarcodeModel;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.OneDimensionalCodeWriter;
import com.google.zxing.oned.UPCEWriter;
import com.google.zxing.qrcode.decoder.Decoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BarcodeEncoderTest {

    /**
     * Each linear symbology encodes a value to the check digit its specification gives and to the
     * modules ZXing's writer produces for the same content (wide elements as ZXing draws them: 2
     * modules in Code 39, 3 in 2 of 5). QR and DataMatrix show their finder patterns.
     */
    @Test(timeout = 60000)
    public void everySymbologyEncodesToItsSpecifiedPattern() throws Exception {
        assertLinear(BarcodeType.EAN13, "590123412345", CheckDigitAlgorithm.None, "7", new EAN13Writer(), "5901234123457", 1);
        assertLinear(BarcodeType.JAN13, "490123456789", CheckDigitAlgorithm.None, "4", new EAN13Writer(), "4901234567894", 1);
        assertLinear(BarcodeType.EAN8, "9638507", CheckDigitAlgorithm.None, "4", new EAN8Writer(), "96385074", 1);
        // UPC-A is EAN-13 with a leading 0
        assertLinear(BarcodeType.UPCA, "03600029145", CheckDigitAlgorithm.None, "2", new EAN13Writer(), "0036000291452", 1);
        // UPC-E 0425261 expands to UPC-A 04210000526; the check digit selects the parity
        assertLinear(BarcodeType.UPCE, "0425261", CheckDigitAlgorithm.None, "4", new UPCEWriter(), "04252614", 1);
        assertLinear(BarcodeType.UPCE, "04210000526", CheckDigitAlgorithm.None, "4", new UPCEWriter(), "04252614", 1);
        assertLinear(BarcodeType.Interleaved2of5, "1234567", CheckDigitAlgorithm.MOD10, "0", new ITFWriter(), "12345670", 3);
        assertLinear(BarcodeType.Code39, "CODE39", CheckDigitAlgorithm.MOD43, "W", new Code39Writer(), "CODE39W", 2);
        // a is +A and b is +B in full ASCII
        assertLinear(BarcodeType.Code39FullASCII, "Ab-1", CheckDigitAlgorithm.None, "", new Code39Writer(), "Ab-1", 2);
        // C = "+" and K = "6" for TEST93
        assertLinear(BarcodeType.Code93, "TEST93", CheckDigitAlgorithm.None, "+6", new Code93Writer(), "TEST93", 1);
        assertLinear(BarcodeType.Code93FullASCII, "Ab$", CheckDigitAlgorithm.None, null, new Code93Writer(), "Ab$", 1);
        // start B 104 + 65 + 66*2 + 67*3 = 502 = 90 modulo 103
        assertLinear(BarcodeType.Code128, "abc", CheckDigitAlgorithm.None, "90", new Code128Writer(), "abc", 1);
        // B for the letters, then C for the digit pairs
        assertLinear(BarcodeType.Code128, "ab123456", CheckDigitAlgorithm.None, null, new Code128Writer(), "ab123456", 1);
        // A for the H, then B for the lower case, as ZXing's reader reads it back. On a thread of
        // its own, as a parser that cannot leave set A never returns.
        ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        });
        assertEquals("Hello", executor.submit(() -> readCode128(BarcodeType.Code128, "Hello")).get(10, TimeUnit.SECONDS));
        assertLinear(BarcodeType.Code128A, "AB{HT}", CheckDigitAlgorithm.None, null, new Code128Writer(), "AB\t", 1, "A");
        assertLinear(BarcodeType.Code128B, "Ab1", CheckDigitAlgorithm.None, null, new Code128Writer(), "Ab1", 1, "B");
        assertLinear(BarcodeType.Code128C, "123456", CheckDigitAlgorithm.None, null, new Code128Writer(), "123456", 1, "C");

        // Version 1 QR: 21x21 with a 7x7 finder in three corners, none bottom right
        QrBarcodeModel qr = (QrBarcodeModel) BarcodeEncoder.getEncoder(BarcodeType.QR).encode("HELLO", CheckDigitAlgorithm.None);
        assertEquals(21, qr.getPixels().length);
        assertTrue(isFinder(qr.getPixels(), 0, 0) && isFinder(qr.getPixels(), 14, 0) && isFinder(qr.getPixels(), 0, 14));
        assertTrue(!isFinder(qr.getPixels(), 14, 14));
        // Text outside ISO-8859-1 reads back whole
        boolean[][] cyrillic = ((QrBarcodeModel) BarcodeEncoder.getEncoder(BarcodeType.QR).encode("Жаба", CheckDigitAlgorithm.None)).getPixels();
        BitMatrix modules = new BitMatrix(cyrillic.length);
        for (int x = 0; x < cyrillic.length; x++) {
            for (int y = 0; y < cyrillic.length; y++) {
                if (cyrillic[x][y]) modules.set(x, y);
            }
        }
        assertEquals("Жаба", new Decoder().decode(modules).getText());

        // 6 digits fill a 10x10 DataMatrix; Rectangular asks for the 8x18 shape
        assertDataMatrixFinder(dataMatrix("123456"), 10, 10);
        assertDataMatrixFinder(dataMatrix("Rectangular 123456"), 8, 18);
    }

    private static void assertLinear(BarcodeType type, String value, CheckDigitAlgorithm algorithm, String checkDigit,
                                     OneDimensionalCodeWriter writer, String writerContent, int wideModules, String... codeSet) {
        LinearBarcodeModel model = (LinearBarcodeModel) BarcodeEncoder.getEncoder(type).encode(value, algorithm);
        if (checkDigit != null) {
            assertEquals(type + " check digit", checkDigit, model.getCheckDigit());
        }

        StringBuilder expected = new StringBuilder();
        boolean[] pattern = codeSet.length == 0 ? writer.encode(writerContent)
                : writer.encode(writerContent, Collections.singletonMap(EncodeHintType.FORCE_CODE_SET, codeSet[0]));
        for (boolean module : pattern) {
            expected.append(module ? '1' : '0');
        }

        StringBuilder actual = new StringBuilder();
        for (Block block : model.GetBlocks()) {
            for (int i = 0; i < (block.IsWide() ? wideModules : 1); i++) {
                actual.append(block.IsFilled() ? '1' : '0');
            }
        }
        assertEquals(type + " " + value, expected.toString(), actual.toString());
    }

    private static String readCode128(BarcodeType type, String value) throws Exception {
        LinearBarcodeModel model = (LinearBarcodeModel) BarcodeEncoder.getEncoder(type).encode(value, CheckDigitAlgorithm.None);
        List<Block> blocks = model.GetBlocks();
        BitArray row = new BitArray(blocks.size() + 20);
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i).IsFilled()) {
                row.set(10 + i);
            }
        }
        return new Code128Reader().decodeRow(0, row, null).getText();
    }

    private static boolean isFinder(boolean[][] pixels, int left, int top) {
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 7; y++) {
                boolean ring = x == 0 || y == 0 || x == 6 || y == 6;
                boolean centre = x >= 2 && x <= 4 && y >= 2 && y <= 4;
                if (pixels[left + x][top + y] != (ring || centre)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static List<BitSet> dataMatrix(String value) {
        return ((DataMatrixModel) BarcodeEncoder.getEncoder(BarcodeType.DataMatrix).encode(value, CheckDigitAlgorithm.None)).dataMatrixValue;
    }

    /**
     * Solid left column and bottom row; the top row and right column alternate, dark first from the
     * top left and bottom right.
     */
    private static void assertDataMatrixFinder(List<BitSet> rows, int height, int width) {
        assertEquals(height, rows.size());
        for (int y = 0; y < height; y++) {
            assertTrue(rows.get(y).get(0));
            assertEquals((height - 1 - y) % 2 == 0, rows.get(y).get(width - 1));
            assertTrue(rows.get(y).nextSetBit(width) < 0);
        }
        for (int x = 0; x < width; x++) {
            assertTrue(rows.get(height - 1).get(x));
            assertEquals(x % 2 == 0, rows.get(0).get(x));
        }
    }
}
