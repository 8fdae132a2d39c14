/*
 * Lists the QR code error correction levels, from L (lowest) to H (highest).
 */
package com.garderio.printengine.udf.enumerations;

public enum QRErrorCorrection {
    L,
    M,
    Q,
    H;
}
