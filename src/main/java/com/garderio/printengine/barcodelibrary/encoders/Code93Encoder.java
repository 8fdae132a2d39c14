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
import java.util.Map;

public class Code93Encoder extends LinearEncoder {
	public static final int[] codeValues = {};

	public static Map <String, Integer> CHARSET =
			new HashMap <String, Integer>(){{
		put("", null);
	}};

	public static final Segment StartGuard = new Segment(SegmentType.Guard, (byte) 9, 350); //101011110
	public static final Segment StopGuard = new Segment(SegmentType.Guard, (byte) 10, 701); //1010111101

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
			int index = ("").indexOf(c);
			segments.add(new Segment(SegmentType.Data, (byte) 9, codeValues[index]));
		}
		segments.add(StopGuard);

		return segments;
	}

	//region Encoder

	@Override
	public BarcodeModel encode(String text, Method algorithm) {
		// STEP 1: Convert to upper case
		String cleaned = text.toUpperCase();

		// STEP 2: Append check digit if applicable
		String cd = "";
		String withCheckDigit = cleaned;
		if (algorithm != null){
			try{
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
