package com.garderio.printengine.barcodelibrary.encoders;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.Segment;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.SegmentType;

public class FamilyEanAndUpc {
    public final static byte[][] parityTable = {
            // L (odd parity), left half
            {0b0001101, 0b0011001, 0b0010011, 0b0111101, 0b0100011, 0b0110001, 0b0101111, 0b0111011, 0b0110111, 0b0001011},
            // G (even parity), left half
            {0b0100111, 0b0110011, 0b0011011, 0b0100001, 0b0011101, 0b0111001, 0b0000101, 0b0010001, 0b0001001, 0b0010111},
            // R, right half
            {0b1110010, 0b1100110, 0b1101100, 0b1000010, 0b1011100, 0b1001110, 0b1010000, 0b1000100, 0b1001000, 0b1110100}
    };

	// EAN-13 first digit: one bit per left-half digit, highest bit first, set for G
	public final static byte[] firstDigitParity = {0b000000, 0b001011, 0b001101, 0b001110, 0b010011, 0b011001, 0b011100, 0b010101, 0b010110, 0b011010};

	// UPC-E check digit: parity of the six digits for number system 0, highest bit first, set for G
	public final static byte[] extraTable = {0b111000, 0b110100, 0b110010, 0b110001, 0b101100, 0b100110, 0b100011, 0b101010, 0b101001, 0b100101};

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
