package com.garderio.printengine.barcodelibrary;

import java.io.UnsupportedEncodingException;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class Extensions {
    public static LinkedHashMap<String, String> escapeSequenceDictionary;

    public static BitSet FromUint(BitSet bitset, int value, int length) {
        bitset = new BitSet(length);

        for (int i = 0; i < length; i++) {
            boolean flag = (1 << i & value) != 0;

            bitset.set(i, flag);
        }

        return bitset;
    }

    public static byte[] GetBytesForString(String value) throws UnsupportedEncodingException {
        return value.getBytes("UTF-8");
    }

    public static String RemoveEscapeSequences(String s) {
        StringBuilder sb = new StringBuilder(s);

        for (Map.Entry<String, String> item : getEscapeSequenceDictionary().entrySet()) {
            int foundIndex = sb.indexOf(item.getKey());
            while (foundIndex != -1) {
                sb = sb.replace(foundIndex, foundIndex + item.getKey().length(), "");

                foundIndex = sb.indexOf(item.getKey(), foundIndex);
            }
        }

        return sb.toString();
    }

    public static String ReplaceEscapeSequences(String s) {
        StringBuilder sb = new StringBuilder(s);

        for (Map.Entry<String, String> item : getEscapeSequenceDictionary().entrySet()) {
            int foundIndex = sb.indexOf(item.getKey());
            while (foundIndex != -1) {
                sb = sb.replace(foundIndex, foundIndex + item.getKey().length(), item.getValue());

                foundIndex = sb.indexOf(item.getKey(), foundIndex + item.getValue().length());
            }

        }

        return sb.toString();
    }

    /**
     * A BitSet keeps no width of its own, so the caller gives it, as FromUint takes it.
     */
    public static BitSet Reverse(BitSet bitset, int length) {
        BitSet flipped = new BitSet(length);

        for (int i = 0; i < length; i++) {
            flipped.set(i, bitset.get(length - i - 1));
        }

        return flipped;
    }

    public static LinkedHashMap<String, String> getEscapeSequenceDictionary() {
        if (escapeSequenceDictionary != null)
            return escapeSequenceDictionary;

        escapeSequenceDictionary = new LinkedHashMap<>();
        escapeSequenceDictionary.put("{NUL}", "\u0000");
        escapeSequenceDictionary.put("{SOH}", "\u0001");
        escapeSequenceDictionary.put("{STX}", "\u0002");
        escapeSequenceDictionary.put("{ETX}", "\u0003");
        escapeSequenceDictionary.put("{EOT}", "\u0004");
        escapeSequenceDictionary.put("{ENQ}", "\u0005");
        escapeSequenceDictionary.put("{ACK}", "\u0006");
        escapeSequenceDictionary.put("{BEL}", "\u0007");
        escapeSequenceDictionary.put("{BS}", "\u0008");
        escapeSequenceDictionary.put("{HT}", "\u0009");
        escapeSequenceDictionary.put("{LF}", "\n");
        escapeSequenceDictionary.put("{VT}", "\u000B");
        escapeSequenceDictionary.put("{FF}", "\u000C");
        escapeSequenceDictionary.put("{CR}", "\r");
        escapeSequenceDictionary.put("{SO}", "\u000E");
        escapeSequenceDictionary.put("{SI}", "\u000F");
        escapeSequenceDictionary.put("{DLE}", "\u0010");
        escapeSequenceDictionary.put("{DC1}", "\u0011");
        escapeSequenceDictionary.put("{DC2}", "\u0012");
        escapeSequenceDictionary.put("{DC3}", "\u0013");
        escapeSequenceDictionary.put("{DC4}", "\u0014");
        escapeSequenceDictionary.put("{NAK}", "\u0015");
        escapeSequenceDictionary.put("{SYN}", "\u0016");
        escapeSequenceDictionary.put("{ETB}", "\u0017");
        escapeSequenceDictionary.put("{CAN}", "\u0018");
        escapeSequenceDictionary.put("{EM}", "\u0019");
        escapeSequenceDictionary.put("{SUB}", "\u001A");
        escapeSequenceDictionary.put("{ESC}", "\u001B");
        escapeSequenceDictionary.put("{FS}", "\u001C");
        escapeSequenceDictionary.put("{GS}", "\u001D");
        escapeSequenceDictionary.put("{RS}", "\u001E");
        escapeSequenceDictionary.put("{US}", "\u001F");
        escapeSequenceDictionary.put("{DEL}", "\u007F");
        escapeSequenceDictionary.put("{SHIFT}", "\uFF00");
        escapeSequenceDictionary.put("{FNC1}", "\uFF01");
        escapeSequenceDictionary.put("{FNC2}", "\uFF02");
        escapeSequenceDictionary.put("{FNC3}", "\uFF03");
        escapeSequenceDictionary.put("{FNC4}", "\uFF04");
        escapeSequenceDictionary.put("{START}", "\uFF98");
        escapeSequenceDictionary.put("{STOP}", "\uFF99");
        escapeSequenceDictionary.put("{STARTA}", "\uFF05");
        escapeSequenceDictionary.put("{STARTB}", "\uFF06");
        escapeSequenceDictionary.put("{STARTC}", "\uFF07");
        escapeSequenceDictionary.put("{SWITCHA}", "\uFF08");
        escapeSequenceDictionary.put("{SWITCHB}", "\uFF09");
        escapeSequenceDictionary.put("{SWITCHC}", "\uFF0A");

        return escapeSequenceDictionary;
    }
}
