/*
 * Builds an EAN-13 barcode of fifteen segments from twelve digits. The first digit is not drawn as
 * a segment. Instead it selects, through firstDigitParity, whether each of the next six digits
 * uses L or G patterns, so it is carried by the left half's parity mix. Digits eight to twelve and
 * the computed check digit use R patterns after the centre guard, and side guards close both ends.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import android.util.Log;

import com.garderio.printengine.barcodelibrary.Extensions;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

public class Ean13Encoder extends LinearEncoder {
	public static final CheckDigitMap charset = new CheckDigitMap();

	public Ean13Encoder() {
		super(
				CheckDigitAlgorithm.MOD10,
				Arrays.asList(
						CheckDigitAlgorithm.MOD10
				),
				charset
		);
	}

	@Override
	public BarcodeModel encode(String text, Method algorithm) {
		byte bData[] = new byte[0];
		try {
			bData = Extensions.GetBytesForString(text);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < bData.length; i++) {
			bData[i] = (byte) Character.getNumericValue((char) bData[i]);
		}

		Segment[] segments = new Segment[15];

		//left side guard
		segments[0] = FamilyEanAndUpc.sideGuard;

		//data1-6 A and B sides based on first digit
		byte parity = FamilyEanAndUpc.firstDigitParity[bData[0]];
		for (int i = 1; i < 7; i++) {
			boolean side = (parity & (1 << (6 - i))) != 0;
			if (side) {
				segments[i] = FamilyEanAndUpc.getDataSegment((byte) 1, bData[i]);
			} else {
				segments[i] = FamilyEanAndUpc.getDataSegment((byte) 0, bData[i]);
			}
		}

		//center guard
		segments[7] = FamilyEanAndUpc.centerGuard;

		//data7-12 C side
		for (int i = 7; i < 12; i++) {
			// For i = 7..11 this fills slots 8-12, since slot 7 holds the centre guard.
			segments[1 + i] = FamilyEanAndUpc.getDataSegment((byte) 2, bData[i]);
		}

		//check digit (treat like C side)
		String checkDigit = "";
		try {
			// The check digit is computed from the twelve-digit text, and only its first character
			// is drawn, in R patterns, at slot 13.
			checkDigit = (String) algorithm.invoke(null,text);
		} catch (Exception ex) {
			Log.e(this.getClass().getName(), "Error occurred in Ean13 encoder.", ex);
			checkDigit = "";
		}

		segments[13] = FamilyEanAndUpc.getDataSegment((byte) 2, (byte) Character.getNumericValue(checkDigit.toCharArray()[0]));

		//right side guard
		segments[14] = FamilyEanAndUpc.sideGuard;

		return new LinearBarcodeModel(
				BarcodeType.EAN13,
				Arrays.asList(segments),
				text,
				checkDigit
		);
	}

	/**
	 * The input must be exactly twelve digits; encode computes and adds the check digit.
	 */
	static class CheckDigitMap
			extends HashMap<String, Integer> {
		{ put("^\\d{12}$", 12); }
	}
}
