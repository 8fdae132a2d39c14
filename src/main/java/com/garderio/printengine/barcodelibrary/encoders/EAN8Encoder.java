/*
 * Builds an EAN-8 barcode of eleven segments from seven digits. The layout is a side guard, four
 * left digits in L patterns, the centre guard, three right digits plus the check digit in R
 * patterns, and a closing side guard. Digit patterns come from FamilyEanAndUpc, and the check
 * digit comes from the reflective method chosen by Encoder.encode.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import com.garderio.printengine.barcodelibrary.Extensions;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

public class EAN8Encoder extends LinearEncoder {
	public static final CheckDigitMap charset = new CheckDigitMap();

	public EAN8Encoder() {
		super(
				CheckDigitAlgorithm.MOD10,
				Arrays.asList(
						CheckDigitAlgorithm.MOD10
				),
				charset
		);
	}

	@Override
	public BarcodeModel encode(String text, Method checkDigitMethod) {
		byte bData[] = new byte[0];
		try {
			bData = Extensions.GetBytesForString(text);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < bData.length; i++) {
			// Each character code is turned into its digit value, e.g. '7' becomes 7, so the bytes
			// can index the pattern tables.
			bData[i] = (byte) Character.getNumericValue((char) bData[i]);
		}

		Segment[] segments = new Segment[11];

		//left side guard
		segments[0] = FamilyEanAndUpc.sideGuard;

		//data1-4 A side
		for (int i = 0; i < 4; i++) {
			segments[i + 1] = FamilyEanAndUpc.getDataSegment((byte) 0, bData[i]);
		}

		//center guard
		segments[5] = FamilyEanAndUpc.centerGuard;

		//data5-7 C side
		for (int i = 4; i < 7; i++) {
			// For i = 4..6 this fills slots 6-8, just after the centre guard in slot 5.
			segments[2 + i] = FamilyEanAndUpc.getDataSegment((byte) 2, bData[i]);
		}

		//check digit (treat like C side)
		String checkDigit = null;
		try {
			// The check digit is computed from the raw seven-digit text, and only its first
			// character is drawn.
			checkDigit = (String) checkDigitMethod.invoke(null, text);
		} catch (IllegalAccessException | InvocationTargetException e) {
			e.printStackTrace();
		}

		segments[9] = FamilyEanAndUpc.getDataSegment((byte) 2, (byte) Character.getNumericValue(checkDigit.toCharArray()[0]));

		//right side guard
		segments[10] = FamilyEanAndUpc.sideGuard;

		return new LinearBarcodeModel(
				BarcodeType.EAN8,
				Arrays.asList(segments),
				text,
				checkDigit
		);
	}

	/**
	 * The single pattern requires exactly seven digits, and its value 7 matches that count.
	 */
	static class CheckDigitMap
			extends HashMap<String, Integer> {
		{ put("^\\d{7}$", 7); }
	}
}
