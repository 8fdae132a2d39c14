/*
 * Reads an optional option prefix at the start of barcode text, such as "Q " or "CODE128A ". It
 * stores the QR error correction, Data Matrix shape or Code 128 table that prefix names in public
 * fields and returns the text with the prefix cut off. Matching runs on escape-stripped text and
 * the match length is mapped back onto the original. Read values stay on the instance between
 * calls for the getters.
 */
package com.garderio.printengine.barcodelibrary;

import com.garderio.printengine.barcodelibrary.encoders.Bearer;
import com.garderio.printengine.barcodelibrary.encoders.HibcSymbology;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.ExtractorCode128Table;
import com.garderio.printengine.udf.enumerations.DmxErrorCorrection;
import com.garderio.printengine.udf.enumerations.DmxShape;
import com.garderio.printengine.udf.enumerations.QRErrorCorrection;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Extractor {
    /**
     * Starts as Q and changes only when Extract reads an L, M, Q or H prefix or
     * SetQRErrorCorrection is called; it is never reset, so a reused instance keeps its last
     * value.
     */
    public QRErrorCorrection qrErrorCorrection = QRErrorCorrection.Q;
    public final DmxErrorCorrection matrixErrorCorrection = DmxErrorCorrection.ECC200;
    public DmxShape matrixShape = DmxShape.Auto;
    public final HibcSymbology hibcSymbology = HibcSymbology.Code39;
    /**
     * Stays Auto unless a CODE128A, B or C prefix is read; the Code 128 encoders test for Auto to
     * decide whether to add their own table prefix.
     */
    public ExtractorCode128Table code128Table = ExtractorCode128Table.Auto;
    public final Bearer int25Bearer = Bearer.None;

    public String Extract(String s) {
        boolean extracted = false;
        // Escape tokens are removed first so they cannot split the prefix, e.g. "{FNC1}Q 12" is
        // matched as "Q 12".
        String rawData = Extensions.RemoveEscapeSequences(s);

        // Each group is optional, must come in this fixed order and may take one trailing
        // whitespace, and the match must end on a word boundary: "Q 12" matches "Q ", but "Q -5"
        // matches only "Q" because no boundary lies between the space and '-'.
        String regex = String.format("\\b%s?%s?%s?%s?%s?%s?%s?%s?%s?" +
                "%s?\\b",
                "(?<size>SIZE=\\d+x\\d+\\s?)",
                "(?<eccqr>(L|M|Q|H)\\s?)",
                "(?<eccm>ECC(000|050|080|100|140|200)\\s?)",
                "(?<shapem>(Auto|Square|Rectangular)\\s?)",
                "(?<rowlen>ROWLEN=\\d+\\s?)",
                "(?<eccp>ECC[0-8]\\s?)",
                "(?<trunc>TRUNCATED\\s?)",
                "(?<rowcount>ROWCOUNT=\\d+\\s?)",
                "(?<HIBCSym>SYMBOLOGY=(Code39|Code128|CodablockF|DataMatrix)\\s?)",
                "(?<Code128Table>CODE128(A|B|C)\\s?)",
                "(?<Int25Pattern>(NONE|BARS|BOX)\\s?)");
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(rawData);

        if (m.find()) {
            if (m.find(0)) {
                // Get the QR error correction code
                try {
                    if (m.group("eccqr") != null && !Objects.equals(m.group("eccqr"), "")) {
                        qrErrorCorrection = QRErrorCorrection.valueOf(Objects.requireNonNull(m.group("eccqr")).trim());

                        extracted = true;
                    }
                } catch (Exception e) {
                    System.out.println("Could not remove QR Code prefix.");

                    extracted = false;
                }

                // Get the matrix shape code
                try {
                    if (m.group("shapem") != null && !Objects.equals(m.group("shapem"), "")) {
                        matrixShape = DmxShape.valueOf(Objects.requireNonNull(m.group("shapem")).trim());

                        extracted = true;
                    }
                } catch (Exception e) {
                    System.out.println("Could not remove Data Matrix prefix.");
                }

                // Get the code128 table code
                try {
                    if (m.group("Code128Table") != null && !Objects.equals(m.group("Code128Table"), "")) {
                        // Trimmed "CODE128B " becomes "CODE128B", and substring(7) keeps "B", the
                        // name handed to valueOf.
                        code128Table = ExtractorCode128Table.valueOf(Objects.requireNonNull(Objects.requireNonNull(m.group("Code128Table")).trim()).substring(7).trim());

                        extracted = true;
                    }
                } catch (Exception e) {
                    System.out.println("Could not remove Code128 prefix.");
                }

                // Only the QR, shape and table groups set extracted, so a prefix made only of,
                // say, SIZE=10x10 is matched but left in the returned text.
                if (!extracted) {
                    return s;
                }

                // The cut length is measured on the escape-stripped text and mapped back onto s.
                s = s.substring(originalLength(s, rawData.substring(0, m.group().length())));

                // Drops the space left when the match ended before it, so "Q -5" becomes "-5".
                if (s.startsWith(" ")) {
                    s = s.substring(1);
                }
            }
        }

        return s;
    }

    /**
     * Finds the shortest length of s whose escape-stripped form equals strippedPrefix: for
     * "{FNC1}Q 12" and "Q ", lengths 2 to 7 fail and 8 fits, leaving "12". An escape right after
     * the prefix is therefore kept.
     */
    private static int originalLength(String s, String strippedPrefix) {
        for (int i = strippedPrefix.length(); i <= s.length(); i++) {
            if (Extensions.RemoveEscapeSequences(s.substring(0, i)).equals(strippedPrefix)) {
                return i;
            }
        }
        return strippedPrefix.length();
    }

    /**
     * These PDF, Codablock and matrix-size getters return fixed values; Extract matches SIZE,
     * ROWLEN, ROWCOUNT, ECC and TRUNCATED but stores none of them.
     */
    public int GetCodablockColumnHeight() {
        return 0;
    }

    public ExtractorCode128Table GetCode128Table() {
        return code128Table;
    }

    public HibcSymbology GetHIBCSymbology() {
        return hibcSymbology;
    }

    public Bearer GetInt25Bearer() {
        return int25Bearer;
    }

    public DmxErrorCorrection GetMatrixECC() {
        return matrixErrorCorrection;
    }

    public int GetMatrixHeight() {
        return 0;
    }

    public DmxShape GetMatrixShape() {
        return matrixShape;
    }

    public int GetMatrixWidth() {
        return 0;
    }

    public int GetPDFColumnHeigth() {
        return 3;
    }

    public int GetPDFECC() {
        return 0;
    }

    public int GetPDFRowLength() {
        return 2;
    }

    public boolean GetPDFTruncated() {
        return false;
    }

    public QRErrorCorrection GetQRErrorCorrection() {
        return qrErrorCorrection;
    }

    public void SetQRErrorCorrection(QRErrorCorrection value) {
        qrErrorCorrection = value;
    }
}
