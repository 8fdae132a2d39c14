package com.garderio.printengine.barcodelibrary.encoders;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.SegmentType;

import java.util.ArrayList;
import java.util.List;

public class Family2of5 {

	// Five elements per digit, first element in the highest bit, set for wide
	public static final byte[] wideTable = {0b00110, 0b10001, 0b01001, 0b11000, 0b00101, 0b10100, 0b01100, 0b00011, 0b10010, 0b01010};

	public static final Segment StartGuard = new Segment(SegmentType.Guard, (byte) 4, 0b1010);
	public static final Segment EndGuard = new Segment(SegmentType.Guard, (byte) 3, 0b101, 0b100);
	public static final Segment QuitZone = new Segment(SegmentType.Guard, (byte) 20, 0);

	/**
	 * Creates the 2 of 5 barcode segments with interleaving
	 *
	 * @param cleaned input string
	 * @return List of segments
	 */
	public static List<Segment> EncodeInterleave2of5(String cleaned){
		List<Segment> segments = new ArrayList<Segment>();

		//this must be added first
		segments.add(StartGuard);

		//parse text into segment list
		char chars[] = cleaned.toCharArray();
		int tempD1, tempD2;
		int data;
		for (int i = 0; i < chars.length; i += 2) { //create segments for data
			tempD1 = Character.getNumericValue(chars[i]);
			tempD2 = Character.getNumericValue(chars[i + 1]);

			//we will take bits from two digits and pack into a single segment
			data = 0;
			for (int n = 0; n < 5; n++) {
				boolean b1 = ((wideTable[tempD1] & (1 << n)) != 0);
				boolean b0 = ((wideTable[tempD2] & (1 << n)) != 0);
				data |= ((b1 ? 1 : 0) << (n * 2 + 1));
				data |= ((b0 ? 1 : 0) << (n * 2 + 0));
			}

			segments.add(
					new Segment(
							SegmentType.Data,
							(byte) 0xa, /*10*/
							0x2aa, /*1010101010*/
							data
					));
		}

		//then this one
		segments.add(EndGuard);

		return segments;
	}
}
