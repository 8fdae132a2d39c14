/*
 * Encodes Code 93 text. encode upper-cases the input, appends the check characters returned by the
 * chosen algorithm and hands the result to EncodeSegments. EncodeSegments wraps one nine-module
 * data segment per character between the start and stop guards. Code93FullAsciiEncoder also calls
 * EncodeSegments and feeds it shift characters as control codes 0xB-0xE. The model keeps the text
 * without check characters apart from the check string.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import android.util.Log;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.LinearBarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.SegmentType;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.CheckDigitAlgorithm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Code93Encoder extends LinearEncoder {
	/**
	 * Nine modules per value, first module in the highest bit. 0-42 are the characters of the
	 * index string below; 43-46 are the shift characters ($), (%), (/) and (+), written 0xB-0xE.
	 */
	public static final int[] codeValues = {
			0b100010100, 0b101001000, 0b101000100, 0b101000010, 0b100101000, 0b100100100, 0b100100010, 0b101010000,
			0b100010010, 0b100001010, 0b110101000, 0b110100100, 0b110100010, 0b110010100, 0b110010010, 0b110001010,
			0b101101000, 0b101100100, 0b101100010, 0b100110100, 0b100011010, 0b101011000, 0b101001100, 0b101000110,
			0b100101100, 0b100010110, 0b110110100, 0b110110010, 0b110101100, 0b110100110, 0b110010110, 0b110011010,
			0b101101100, 0b101100110, 0b100110110, 0b100111010, 0b100101110, 0b111010100, 0b111010010, 0b111001010,
			0b101101110, 0b101110110, 0b110101110, 0b100100110, 0b111011010, 0b111010110, 0b100110010
	};

	public static Map <String, Integer> CHARSET =
			new HashMap <String, Integer>(){{
		// Digits, letters of either case and - . space $ / + % match this pattern. Lower case
		// still encodes because encode upper-cases the text before the segment lookup.
		put("^[0-9A-Za-z\\-. $/+%]+$", null);
	}};

	public static final Segment StartGuard = new Segment(SegmentType.Guard, (byte) 9, 350); //101011110
	public static final Segment StopGuard = new Segment(SegmentType.Guard, (byte) 10, 701); //1010111101

	/**
	 * BIMOD47 is the default and None is not listed, so Encoder.encode replaces a None request
	 * with BIMOD47.
	 */
	public Code93Encoder() {
		super(
				CheckDigitAlgorithm.BIMOD47,
				Arrays.asList(
						CheckDigitAlgorithm.BIMOD47,
						CheckDigitAlgorithm.MOD47
				),
				CHARSET
		);
	}

	public static List <Segment> EncodeSegments(String cleaned) {
		List <Segment> segments = new ArrayList <Segment>();

		segments.add(StartGuard);
		char chars[] = cleaned.toCharArray();
		for (char c : chars) { //create segments for data
			// A character's position in this string is its index into codeValues: '0' is 0, 'A' is
			// 10, '%' is 42, and \013-\016 are 43-46. Every character must appear here, so letters
			// must already be upper case.
			int index = ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%\013\014\015\016").indexOf(c);
			segments.add(new Segment(SegmentType.Data, (byte) 9, codeValues[index]));
		}
		segments.add(StopGuard);

		return segments;
	}

	//region Encoder

	@Override
	public BarcodeModel encode(String text, Method algorithm) {
		// STEP 1: Convert to upper case
		String cleaned = text.toUpperCase(Locale.ROOT);

		// STEP 2: Append check digit if applicable
		String cd = "";
		// This is kept apart from cleaned so that the segments include the check characters while
		// the model's text excludes them.
		String withCheckDigit = cleaned;
		if (algorithm != null){
			try{
				// The check characters are computed from the upper-cased text. A failed invocation
				// is logged and the barcode is encoded without them, with cd staying empty.
				cd = (String)algorithm.invoke(null,cleaned);
				withCheckDigit = cleaned + cd;
			} catch (Exception ex) {
				Log.e(this.getClass().getName(),"",ex);
			}
		}

		//Create segments
		List<Segment> segments = EncodeSegments(withCheckDigit);

		//and return
		return new LinearBarcodeModel(
				BarcodeType.Code93,
				segments,
				cleaned,
				cd
		);
	}

	//endregion
}
