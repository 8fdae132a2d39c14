/*
 * Prepares barcode data and layout values for printing. AdjustData pads, splits and checks the raw
 * data against the symbology's fixed lengths or the human-readable mask, and returns the adjusted
 * data together with a mask that may have changed. The other static helpers give per-type values:
 * a default mask, a quiet-zone size, a horizontal offset, a height, and whether a type is of the
 * EAN/UPC kind or shows its check digit. countEncodedCharacters is shared by AdjustData and
 * GetDefaultMask to count data characters while ignoring recognised {…} escape blocks. No state is
 * kept between calls.
 */
package com.garderio.printengine.barcodelibrary;

import androidx.core.util.Pair;

import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;
import com.garderio.printengine.udf.enumerations.PositionPoint;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has only static methods and no fields, so the helpers can be called in any order.
 */
public class BarcodeProperties {

    /**
     * Returns (adjusted data, adjusted human-readable mask). Steps run in order: UPC-E
     * preprocessing, counting mask stars, a per-type switch that sets the target length or
     * rewrites the data, then left zero-padding up to the star count or the target length. Throws
     * InvalidArgumentException when GS1-128 data overflows its mask, or when unpadded UPC-E data
     * does not start with the expected number system digit.
     */
    public static Pair<String, String> AdjustData(BarcodeType barcodeType, CheckDigitAlgorithm checkDigitAlgorithm, String data, String hrText) {
        String msgData = data;
        // Default target length is the data itself, so types not handled in the switch get no
        // length padding from it.
        int minimumLength = data.length();

        // The three flags sort the UPC-E variants: upce covers all six, upce1 the E1 ones, and
        // addOnSize is 2 or 5 for the add-on kinds and 0 otherwise.
        boolean upce = barcodeType == BarcodeType.UPCE || barcodeType == BarcodeType.UPCEExt2 || barcodeType == BarcodeType.UPCEExt5 || barcodeType == BarcodeType.UPCE1 || barcodeType == BarcodeType.UPCE1Ext2 || barcodeType == BarcodeType.UPCE1Ext5;
        int addOnSize = (barcodeType == BarcodeType.UPCEExt2 || barcodeType == BarcodeType.UPCE1Ext2) ? 2 : (barcodeType == BarcodeType.UPCEExt5 || barcodeType == BarcodeType.UPCE1Ext5 ? 5 : 0);
        boolean upce1 = barcodeType == BarcodeType.UPCE1 || barcodeType == BarcodeType.UPCE1Ext2 || barcodeType == BarcodeType.UPCE1Ext5;
        String addOn = "";
        int digitCount = 0;

        // Short UPC-E data (at most 7 digits plus the add-on) is split into message and add-on,
        // normalised to 7 digits and joined again.
        if (data.length() <= (7 + addOnSize) && upce) {
            if (addOnSize > 0) {
                // Data no longer than the add-on is all add-on, padded left, e.g. "7" with a
                // 5-digit add-on gives add-on "00007" and an empty message.
                if (data.length() <= addOnSize) {
                    StringBuilder row_top = new StringBuilder();
                    if (data.length() < addOnSize) {
                        for (int i = 0; i < (addOnSize - (data.length())); i++) {
                            row_top.append('0');
                        }
                    }
                    addOn = row_top + data;
                    msgData = "";
                }
                else {
                    // Otherwise the last addOnSize characters are the add-on, e.g. UPCEExt2 data
                    // "123456789" gives message "1234567" and add-on "89".
                    addOn = data.substring(data.length() - addOnSize);
                    msgData = data.substring(0, data.length() - addOnSize);
                }
            }
            if (msgData.length() <= 7) {
                StringBuilder row_top = new StringBuilder();
                // UPC-E1 pads to 6 digits and then prefixes "1", e.g. "123" becomes "1000123"; a
                // 7-digit message is kept as given.
                if (upce1) {
                    if (msgData.length() < 6) {
                        for (int i = 0; i < (6 - (msgData.length())); i++) {
                            row_top.append('0');
                        }
                    }
                    if (msgData.length() < 7) {
                        msgData = "1" + row_top + msgData;
                    }
                }
                else {
                    // Plain UPC-E pads left to 7 digits, e.g. "12345" becomes "0012345"; an empty
                    // message becomes "0000000".
                    if (msgData.length() < 7) {
                        for (int i = 0; i < (7 - (msgData.length())); i++) {
                            row_top.append('0');
                        }
                    }
                    msgData = row_top + msgData;
                }
            }
            else {
                if (msgData.length() > 0) {
                    msgData = ConvertUPCE6toUPCE11(msgData, upce1);
                }
                else
                    msgData = "";
            }
            msgData += addOn;
        }
        // starCount is the number of '*' placeholders in the mask; it later sets how many digits
        // the data is padded to.
        int starCount = 0;
        if (hrText.length() > 0) {
            for (int i = 0; i < hrText.length(); i++) {
                if (hrText.toCharArray()[i] == '*') {
                    starCount += 1;
                }
            }
        }
        // For fixed-length symbologies minimumLength is the digit count without the check digit,
        // e.g. 12 for EAN13 and 12 + 5 = 17 for EAN13Ext5.
        switch (barcodeType) {
            case Ext2:
                minimumLength = 2;
                break;
            case Ext5:
                minimumLength = 5;
                break;
            case EAN8:
                minimumLength = 7;
                break;
            case EAN8Ext2:
                minimumLength = 9;
                break;
            case EAN8Ext5:
                minimumLength = 12;
                break;
            case EAN13:
            case JAN13:
                minimumLength = 12;
                break;
            case EAN13Ext2:
                minimumLength = 14;
                break;
            case EAN13Ext5:
                minimumLength = 17;
                break;
            case UPCA:
                minimumLength = 11;
                break;
            case UPCAExt2:
                minimumLength = 13;
                break;
            case UPCAExt5:
                minimumLength = 16;
                break;
            case UPCE:
            case UPCE1:
                // UPC-E picks the smallest of 6, 7 or 11 digits that fits; the add-on variants add
                // 2 or 5 to each step.
                if (msgData.length() <= 6)
                    minimumLength = 6;
                else if (msgData.length() <= 7)
                    minimumLength = 7;
                else
                    minimumLength = 11;
                break;
            case UPCEExt2:
            case UPCE1Ext2:
                if (msgData.length() <= 8)
                    minimumLength = 8;
                else if (msgData.length() <= 9)
                    minimumLength = 9;
                else
                    minimumLength = 13;
                break;
            case UPCEExt5:
            case UPCE1Ext5:
                if (msgData.length() <= 11)
                    minimumLength = 11;
                else if (msgData.length() <= 12)
                    minimumLength = 12;
                else
                    minimumLength = 16;
                break;
            case Interleaved2of5:
                // Interleaved 2 of 5 encodes digits in pairs, so the digit count plus the check
                // digit, if one is generated, must be even. "12345" with no check digit has 5
                // digits and becomes "012345"; "1234" with a check digit has 4 + 1 = 5 and becomes
                // "01234".
                digitCount = countEncodedCharacters(data);
                if ((digitCount + (checkDigitAlgorithm != CheckDigitAlgorithm.None ? 1 : 0)) % 2 == 1)
                    if (msgData.length() != 0 && msgData.toCharArray()[0] != '{')
                        msgData = "0" + msgData;
                    else {
                        // When the data starts with an escape block, the "0" goes right after the
                        // first '}', e.g. "{X}123" becomes "{X}0123"; empty data gives an empty
                        // result.
                        String result = "";
                        boolean firstEnd = true;
                        for (int i = 0; i < msgData.length(); i++) {
                            result += msgData.toCharArray()[i];
                            if (firstEnd && msgData.toCharArray()[i] == '}') {
                                result += "0";
                                firstEnd = false;
                            }
                        }
                        msgData = result;
                    }
                break;
            case IntelligentMail:
                // Intelligent Mail targets 20, 25, 29 or 31 characters, the smallest that fits.
                if (data.length() <= 20) {
                    minimumLength = 20;
                }
                else if (data.length() <= 25) {
                    minimumLength = 25;
                }
                else if (data.length() <= 29) {
                    minimumLength = 29;
                }
                else if (data.length() <= 31) {
                    minimumLength = 31;
                }
                else {
                    // Longer data falls back to the shortest length
                    minimumLength = 20;
                }
                break;
            case Postnet:
                // Postnet targets 5, 6, 9 or 11 digits; longer data keeps its own length as the
                // target.
                if (data.length() <= 5) {
                    minimumLength = 5;
                }
                else if (data.length() <= 6) {
                    minimumLength = 6;
                }
                else if (data.length() <= 9) {
                    minimumLength = 9;
                }
                else if (data.length() <= 11) {
                    minimumLength = 11;
                }
                break;
            case Code93:
            case Code39:
                // Code 39 and Code 93 get upper case with Locale.ROOT, so the result does not
                // change with the device language.
                msgData = data.toUpperCase(Locale.ROOT);
                break;
            case Code128C:
                // Code 128C packs digits two per symbol. Each text run between escape blocks that
                // has an odd count gets a leading "0", and the mask gets one more '*' at its front
                // for each run. The matcher puts the blocks back in order after each run, e.g.
                // "123{X}45" becomes "0123{X}045". The -1 limit keeps trailing empty runs, which
                // count as even.
                String[] escapeSequences = data.split("\\{[^{}]*\\}", -1);
                Matcher matcher = Pattern.compile("\\{[^{}]*\\}").matcher(data);
                int counter = 0;
                String s = "";
                for (String e : escapeSequences) {
                    if (countEncodedCharacters(e) % 2 == 1) {
                        s += "0";
                        hrText = "*" + hrText;
                    }
                    s += e;
                    if (matcher.find())
                        s += matcher.group();
                    ++counter;
                }
                msgData = s;
                break;
            case GS1128:
                // The mask is scanned once: '(' opens an Application Identifier, ')' marks that
                // one has closed, and every '*' is counted in maskStars.
                if (hrText.length() > 0) {
                    boolean escaped = false;
                    boolean escapeSeq = false;
                    // Stars inside the first parentheses, before any ')' was seen
                    int prefixStars = 0;
                    int nextIdentifierStart = 0;
                    int maskStars = 0;
                    for (int i = 0; i < hrText.length(); i++) {
                        if (hrText.toCharArray()[i] == '(') {
                            if (escaped && nextIdentifierStart == 0)
                                nextIdentifierStart = maskStars;
                            escapeSeq = true;
                        }
                        else if (hrText.toCharArray()[i] == ')') {
                            escaped = true;
                            escapeSeq = false;
                        }
                        else if (hrText.toCharArray()[i] == '*') {
                            ++maskStars;
                            if (escapeSeq && !escaped)
                                ++prefixStars;
                        }
                    }
                    if (escaped) {
                        // Data shorter than the first identifier's star count is first padded left
                        // so the identifier digits are complete.
                        int maskLength = countEncodedCharacters(msgData);
                        if (maskLength < prefixStars) {
                            StringBuilder row_top = new StringBuilder();
                            for (int i = 0; i < (prefixStars - maskLength); i++) {
                                row_top.append('0');
                            }
                            msgData = row_top + msgData;
                            maskLength = countEncodedCharacters(msgData);
                        }
                        // Zeros go after the Application Identifier digits, so the identifier
                        // stays intact. With mask "(**)**************" and data "0112345", nine
                        // zeros follow "01".
                        if (maskLength < starCount) {
                            StringBuilder filler = new StringBuilder();
                            for (int i = 0; i < (starCount - maskLength); i++) {
                                filler.append('0');
                            }
                            msgData = msgData.substring(0, prefixStars) + filler + msgData.substring(prefixStars);
                        }
                        // If this is a mod 10-103 Application Identifier, we need to generate the check digit and insert it into the string prior to the 'C'
                        if (checkDigitAlgorithm == CheckDigitAlgorithm.MOD10103) {
                            String checkDigitPrefix = "";
                            escapeSeq = false;
                            int k = 0;
                            // Second scan walks the mask and the data together: k moves through
                            // msgData one position per '*', skipping whole {…} blocks, and data
                            // digits under stars outside parentheses gather in checkDigitPrefix;
                            // each '(' starts a new field.
                            for (int i = 0; i < hrText.length(); i++) {
                                if (hrText.toCharArray()[i] == '(') {
                                    escapeSeq = true;
                                    checkDigitPrefix = "";
                                }
                                else if (hrText.toCharArray()[i] == ')')
                                    escapeSeq = false;
                                else if (hrText.toCharArray()[i] == '*') {
                                    if (k < msgData.length()) {
                                        if (msgData.toCharArray()[k] == '{') {
                                            while (k < msgData.length() && msgData.toCharArray()[k] != '}')
                                                ++k;
                                            ++k;
                                        }
                                        if (k < msgData.length() && !escapeSeq)
                                            checkDigitPrefix += msgData.toCharArray()[k];
                                        ++k;
                                    }
                                }
                                else if (hrText.toCharArray()[i] == 'C') {
                                    // Even positions are multiplied by 3, odd positions are multiplied by 1
                                    int evenPositionsSum = 0, oddPositionsSum = 0;
                                    int position = 0;
                                    // Weights start at the rightmost character, and position also
                                    // advances on non-digits, so they shift the weights. Example:
                                    // "12345" gives (5+3+1)*3 + (4+2) = 33, check digit 10 - 3 =
                                    // 7.
                                    for (int j = (checkDigitPrefix.length() - 1); j >= 0; --j) {
                                        if (Character.isDigit(checkDigitPrefix.toCharArray()[j])) {
                                            if (position % 2 == 0)
                                                evenPositionsSum += Character.digit(checkDigitPrefix.toCharArray()[j], 10);
                                            else
                                                oddPositionsSum += Character.digit(checkDigitPrefix.toCharArray()[j], 10);
                                        }
                                        ++position;
                                    }
                                    int checksum = (10 - (((evenPositionsSum * 3) + oddPositionsSum) % 10));
                                    if (checksum == 10)
                                        checksum = 0;
                                    // The check digit is inserted at k, where the 'C' sits in the
                                    // mask. maskStars grows by one because the 'C' becomes a '*'
                                    // in the returned mask.
                                    msgData = msgData.substring(0, k) + String.valueOf(checksum) + msgData.substring(k);
                                    ++maskStars;
                                    ++k;
                                    checkDigitPrefix = "";
                                }
                            }
                            hrText = hrText.replace('C', '*');
                        }
                        else
                            hrText = hrText.replace("C", "");
                    }
                    // Data that needs more positions than the mask has stars cannot be shown and
                    // is rejected.
                    if (countEncodedCharacters(msgData) > maskStars)
                        throw new InvalidArgumentException("", "");
                }
                break;
            case HIBC:
                // HIBC data is upper-cased, forced to start with '+', and zero-padded after the
                // '+' to 7 characters, e.g. "AB" becomes "+0000AB".
                msgData = data.toUpperCase();
                if (msgData.length() == 0 || msgData.toCharArray()[0] != '+') {
                    msgData = "+" + msgData;
                }
                while (msgData.length() < 7) {
                    msgData = "+" + ("0" + msgData.substring(1));
                }
                // The padded length becomes the target, so the later padding step adds nothing for
                // HIBC.
                minimumLength = msgData.length();
                break;
            default:
                break;
        }

        // A mask on a type that is not EAN/UPC sets the target length by its stars, minus one when
        // the check digit is shown because the symbol generates that digit. Without a mask, or for
        // EAN/UPC types, the fixed minimumLength is used.
        if (hrText.length() > 0 && !IsNotched(barcodeType)) {
            if (starCount > 0 && IncludeCheckDigitInHr(barcodeType))
                --starCount;
        }
        else
            starCount = minimumLength;

        // Zeros go on the left up to the target, e.g. EAN13 "12345" gets 12 - 5 = 7 zeros. For
        // UPC-E1 one place is kept for the leading "1".
        if (starCount > msgData.length()) {
            int fillerSize = starCount - msgData.length();
            if (upce1) {
                --fillerSize;
            }
            if (fillerSize > 0) {
                StringBuilder filler = new StringBuilder();
                for (int i = 0; i < (fillerSize); i++) {
                    filler.append('0');
                }
                msgData = filler.toString() + msgData;
            }
            if (upce1)
                msgData = "1" + msgData;
        }
        else if (upce && ((upce1 && msgData.toCharArray()[0] != '1') || (!upce1 && msgData.toCharArray()[0] != '0')))
            throw new InvalidArgumentException("", "");

        return new Pair<>(msgData, hrText);
    }

    /**
     * PDF417 and DataMatrix ignore the given bar height and use the product of the two zoom
     * factors; other types keep barCodeHeight.
     */
    public static double AdjustHeight(BarcodeType barcodeType, double barCodeHeight, double layerZoom, double mediaZoom) {
        switch (barcodeType) {
            case PDF417:
                return (layerZoom * mediaZoom);
            case DataMatrix:
                return (layerZoom * mediaZoom);
            default:
                return barCodeHeight;
        }
    }

    /**
     * Builds the mask used when the caller gives none. When a human-readable position is set, Code
     * 128 and Code 93 types get one '*' per encoded character, or a single space for empty data.
     * Returns "" when no default applies, including when hrPosition is None.
     */
    public static String GetDefaultMask(BarcodeType barcodeType, PositionPoint hrPosition, String barcodeData) {
        if (hrPosition != PositionPoint.None) {
            switch (barcodeType) {
                case Code128:
                case Code128A:
                case Code128B:
                case Code128C:
                case Code93:
                case Code93FullASCII:
                    int len = countEncodedCharacters(barcodeData);
                    if (len == 0)
                        return " ";
                    StringBuilder mask = new StringBuilder();
                    for (int i = 0; i < len; i++) {
                        mask.append('*');
                    }
                    return mask.toString();
                default:
                    break;
            }
        }
        // Text centred above or below the bars gets masks with '%' between groups; UPCA, for
        // example, has 11 stars and a closing 'C'.
        if (hrPosition == PositionPoint.HRBaseMiddle || hrPosition == PositionPoint.HRTopMiddle) {
            switch (barcodeType) {
                case UPCA:
                    return "*%*****%*****%C";
                case UPCE:
                    return "*%******%C";
                case UPCEExt2:
                case UPCE1Ext2:
                    return "*%******%C%**";
                case UPCEExt5:
                case UPCE1Ext5:
                    return "*%******%C%*****";
                default:
                    break;
            }
        }
        else if (hrPosition != PositionPoint.None) {
            switch (barcodeType) {
                case EAN8Ext2:
                    return "*******C%**";
                case EAN8Ext5:
                    return "*******C%*****";
                case EAN13Ext2:
                    return "************C%**";
                case EAN13Ext5:
                    return "************C%*****";
                case UPCAExt2:
                    return "***********C%**";
                case UPCEExt2:
                case UPCE1Ext2:
                    return "*******C%**";
                case UPCAExt5:
                    return "***********C%*****";
                case UPCEExt5:
                case UPCE1Ext5:
                    return "*******C%*****";
                default:
                    break;
            }
        }
        return "";
    }

    /**
     * Returns a quiet zone of 9 for every add-on type, and for UPCA, UPCE, UPCE1, EAN13 and JAN13
     * only when the text is centred above or below; all else gets 0. userQuietZoneSize does not
     * affect the result.
     */
    public static int GetQuietZoneSize(BarcodeType barcodeType, PositionPoint hrPosition, double userQuietZoneSize) {
        switch (barcodeType) {
            case UPCAExt2:
            case UPCEExt2:
            case UPCE1Ext2:
            case UPCAExt5:
            case UPCEExt5:
            case UPCE1Ext5:
            case EAN8Ext2:
            case EAN8Ext5:
            case EAN13Ext2:
            case EAN13Ext5:
                return 9;
            default:
                if (hrPosition == PositionPoint.HRBaseMiddle || hrPosition == PositionPoint.HRTopMiddle) {
                    switch (barcodeType) {
                        case UPCA:
                        case UPCE:
                        case UPCE1:
                        case EAN13:
                        case JAN13:
                            return 9;
                        default:
                            break;
                    }
                }
                return 0;
        }
    }

    /**
     * Returns a left shift of 8 scaled by layerZoom: always for EAN8 add-on types, and for the
     * other add-on types only when the text is not centred. All other cases return 0.
     */
    public static double HorzPositionAdjustment(BarcodeType barcodeType, PositionPoint hrPosition, double layerZoom) {
        switch (barcodeType) {
            case UPCA:
            case UPCE:
            case UPCE1:
            case EAN13:
            case JAN13:
            case EAN8:
                return 0;
            case EAN8Ext2:
            case EAN8Ext5:
                return (layerZoom * (-8.0));
            case EAN13Ext2:
            case EAN13Ext5:
            case UPCAExt2:
            case UPCAExt5:
            case UPCEExt2:
            case UPCE1Ext2:
            case UPCEExt5:
            case UPCE1Ext5:
                // Centred positions fall through to default and return 0.
                if (hrPosition != PositionPoint.HRBaseMiddle && hrPosition != PositionPoint.HRTopMiddle)
                    return (layerZoom * (-8.0));
            default:
                return 0;
        }
    }

    /**
     * Code 128 and Code 93 types return false; AdjustData then keeps their full star count instead
     * of holding one place for a check digit.
     */
    public static boolean IncludeCheckDigitInHr(BarcodeType barcodeType) {
        switch (barcodeType) {
            case Code128:
            case Code128A:
            case Code128B:
            case Code128C:
            case Code93:
            case Code93FullASCII:
                return false;
            default:
                return true;
        }
    }

    // Not implemented; always returns null.
    public static String ConvertUPCE6toUPCE11(String newdata, boolean upce1) {
        return null;
    }

    /**
     * True for the UPC-A, UPC-E, EAN-8, EAN-13 and JAN-13 types with or without add-ons.
     * AdjustData uses their fixed minimumLength and ignores the mask's star count.
     */
    public static boolean IsNotched(BarcodeType barcodeType) {
        switch (barcodeType) {
            case UPCA:
            case UPCE:
            case UPCE1:
            case UPCAExt2:
            case UPCEExt2:
            case UPCE1Ext2:
            case UPCAExt5:
            case UPCEExt5:
            case UPCE1Ext5:
            case EAN8:
            case EAN8Ext2:
            case EAN8Ext5:
            case EAN13:
            case JAN13:
            case EAN13Ext2:
            case EAN13Ext5:
                return true;
            default:
                return false;
        }
    }

    /**
     * Counts characters outside braces plus every character of a brace block that is not
     * recognised, braces included. A recognised block (a key of the escape sequence dictionary, or
     * BARS, BOX or NONE) counts zero. "12{BARS}34" gives 4, while "12{XY}" gives 6 if {XY} is not
     * a key.
     */
    public static int countEncodedCharacters(String value) {
        int textSize = 0;
        int escapeSize = 0;
        int encodedCount = 0;
        boolean isBetweenCurlyBraces = false;
        String curBlock = "";
        for (int i = 0; i < value.length(); i++) {
            // The opening '{' sets the flag first, so it is counted in escapeSize along with the
            // block's content.
            if (!isBetweenCurlyBraces && value.toCharArray()[i] == '{')
                isBetweenCurlyBraces = true;
            else if (isBetweenCurlyBraces && value.toCharArray()[i] != '}')
                curBlock += value.toCharArray()[i];

            if (isBetweenCurlyBraces)
                ++escapeSize;
            else
                ++textSize;

            if (isBetweenCurlyBraces && value.toCharArray()[i] == '}') {
                boolean validCurBlock = (Extensions.getEscapeSequenceDictionary().get("{" + curBlock + "}") != null);
                validCurBlock = validCurBlock || curBlock.equals("BARS") || curBlock.equals("BOX") || curBlock.equals("NONE");

                if (!validCurBlock)
                    encodedCount += escapeSize;
                escapeSize = 0;
                curBlock = "";
                isBetweenCurlyBraces = false;
            }
        }
        // An unclosed block at the end has no '}' to be checked against, so its characters count
        // in full.
        encodedCount += (textSize + escapeSize);

        return encodedCount;
    }
}
