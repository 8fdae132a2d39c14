/*
 * Encodes a string to bits by reading its bytes through the reflected GetBytesHandle method. Each
 * group of up to MaxIndex bytes becomes one number in base Base, written at that group's bit
 * length from BitLengthArray. Encode builds one BitSet per group and CombineBits joins them;
 * Validate checks text against the Pattern regex.
 */
package com.garderio.printengine.barcodelibrary.datamartrix;

import androidx.core.util.Pair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.regex.Matcher;

public class Charset {
    public int Base;
    public int MaxIndex;
    public int[] BitLengthArray;
    public String Pattern;
    /**
     * Must be set before Encode. It is invoked with the string as target and no arguments, so it
     * must be a no-argument instance method returning byte[].
     */
    public Method GetBytesHandle;

    public Charset(int base, int maxIndex, String pattern, int[] bitLengthArray) {
        this.Base = base;
        this.MaxIndex = maxIndex;
        this.Pattern = pattern;
        this.BitLengthArray = bitLengthArray;
        this.GetBytesHandle = null;
    }

    public java.util.BitSet Encode(String data) {
        byte[] byteData = new byte[0];
        try {
            byteData = (byte[]) (this.GetBytesHandle.invoke((data)));
        } catch (IllegalAccessException | InvocationTargetException e) {
            // On a reflective failure the bytes stay empty and Encode returns an empty BitSet.
            e.printStackTrace();
        }
        ArrayList<BitSet> bitSetList = new ArrayList<BitSet>();
        ArrayList<Integer> bitLengthList = new ArrayList<Integer>();

        int i = 0;
        BitSet bitSet;
        int bitCountUsed;

        while (i < byteData.length) {
            int byteCount = 0;
            int Result = 0;

            for (int num2 = 0; num2 < this.MaxIndex; num2++) {
                if (byteData.length > (i + num2)) {
                    int v = byteData[i + num2 + 0];
                    byteCount++;
                    // The first byte is the lowest digit: with Base 10, bytes 3 and 4 give 3 +
                    // 4*10 = 43.
                    Result += v * (int) Math.pow((double) this.Base, (double) num2);
                }
            }
            // A short final group uses a shorter length, so the array needs at least MaxIndex
            // entries.
            int bitLength = this.BitLengthArray[byteCount - 1];
            bitSet = new BitSet(bitLength);

            for (int ii = 0; ii < bitLength; ii++) {

                // Index 0 holds the most significant bit: 43 in 7 bits is 0101011.
                int bitIndex = bitLength - ii - 1;
                int bitValue = 1 << ii;
                bitSet.set(bitIndex, (Result & bitValue) != 0);
            }

            Pair<BitSet, Integer> pair = new Pair<BitSet, Integer>(bitSet, byteCount);
            bitCountUsed = pair.second;
            i += bitCountUsed;

            bitSetList.add(pair.first);
            bitLengthList.add(bitLength);
        }
        bitSet = CombineBits(bitSetList, bitLengthList);
        return bitSet;
    }

    public boolean Validate(String data) {
        // The stored Pattern is the regex, searched for inside the data.
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(this.Pattern);
        Matcher m = p.matcher(data);
        return m.find();
    }

    public static BitSet CombineBits(List<BitSet> bitSets) {
        int i = 0;
        for (BitSet bitSet : bitSets) {
            // length() stops at the highest set bit, so trailing clear bits are not counted.
            i += bitSet.length();
        }
        BitSet bitSet2 = new BitSet(i);

        for (BitSet bitSet : bitSets) {
            for (int length = bitSet.length() - 1; length >= 0; length--) {
                i--;
                bitSet2.set(i, bitSet.get(length));
            }
        }
        return bitSet2;
    }

    private static BitSet CombineBits(List<BitSet> bitSets, List<Integer> bitLengths) {
        int i = 0;
        for (int bitLength : bitLengths) {
            i += bitLength;
        }
        BitSet bitSet2 = new BitSet(i);
        for (int n = 0; n < bitSets.size(); n++) {
            BitSet bitSet = bitSets.get(n);
            // Groups are laid from the top index down, each keeping its bit order, so the first
            // group fills the highest indices.
            for (int length = bitLengths.get(n) - 1; length >= 0; length--) {
                i--;
                bitSet2.set(i, bitSet.get(length));
            }
        }
        return bitSet2;
    }
}
