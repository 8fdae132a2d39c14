/*
 * Turns a BarcodeType into a new Encoder through one switch, and callers then validate and encode
 * their data with that encoder. A symbology without a case here is rejected by getEncoder, even if
 * an encoder class for it exists.
 */
package com.garderio.printengine.barcodelibrary.encoders;

import com.garderio.printengine.barcodelibrary.code128.Code128AEncoder;
import com.garderio.printengine.barcodelibrary.code128.Code128BEncoder;
import com.garderio.printengine.barcodelibrary.code128.Code128CEncoder;
import com.garderio.printengine.barcodelibrary.code128.Code128Encoder;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.enumerations.BarcodeType;

/**
 * The encoder of each supported symbology. Every call makes a new encoder, so density and hints
 * set on one are not shared.
 */
public class BarcodeEncoder {

    /**
     * Switching on a null barcodeType throws NullPointerException before any case is tried.
     */
    public static Encoder getEncoder(BarcodeType barcodeType) {
        switch (barcodeType) {
            case Interleaved2of5:
                return new Interleaved2of5Encoder();
            // JAN13 falls through to the EAN13 case, so both types are encoded by Ean13Encoder.
            case EAN13:
            case JAN13:
                return new Ean13Encoder();
            case EAN8:
                return new EAN8Encoder();
            case UPCA:
                return new UpcAEncoder();
            case UPCE:
                return new UpcEEncoder();
            case Code39:
                return new Code39Encoder();
            case Code39FullASCII:
                return new Code39FullAsciiEncoder();
            case Code93:
                return new Code93Encoder();
            case Code93FullASCII:
                return new Code93FullAsciiEncoder();
            // Plain Code128 picks code sets A, B and C itself unless the data starts with a table
            // token, while the lettered types get their own encoders.
            case Code128:
                return new Code128Encoder();
            case Code128A:
                return new Code128AEncoder();
            case Code128B:
                return new Code128BEncoder();
            case Code128C:
                return new Code128CEncoder();
            case QR:
                return new QrEncoder();
            case DataMatrix:
                return new DataMatrixEncoder();
            // Any type without a case throws InvalidArgumentException carrying the type's name.
            default:
                throw new InvalidArgumentException("Barcode type not supported", String.valueOf(barcodeType));
        }
    }
}
