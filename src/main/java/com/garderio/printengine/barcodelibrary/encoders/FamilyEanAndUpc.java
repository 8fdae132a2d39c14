package com.garderio.printengine.barcodelibrary.encoders;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.SegmentType;

public class FamilyEanAndUpc {
    public final static byte[][] parityTable = {};

	public final static byte[] firstDigitParity = {};

	public final static byte[] extraTable = {};

	public static Segment sideGuard = new Segment(SegmentType.Guard, (byte) 3, 5, 0, 21);
	public static Segment centerGuard = new Segment(SegmentType.Guard, (byte) 5, 10, 0, 341); // 01010 0101010101
	public static Segment AddonGuard = new Segment(SegmentType.Guard, (byte) 4, 11); // 1011
	public static Segment AddonDelineator = new Segment(SegmentType.Guard, (byte) 2, 1);

	public static Segment getDataSegment(byte parityIndex, byte index){
		//DATA SEGMENTS
		return new Segment(
				SegmentType.Data,
				(byte) 0x7,
				parityTable[parityIndex][index]
		);
	}
}
