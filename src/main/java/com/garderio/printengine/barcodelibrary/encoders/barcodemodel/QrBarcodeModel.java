/*
 * A model for a QR symbol that keeps the encoded data, a density value and the pixel grid. The
 * same data also becomes the human-readable text.
 */
package com.garderio.printengine.barcodelibrary.encoders.barcodemodel;

import com.garderio.printengine.udf.enumerations.BarcodeType;

public class QrBarcodeModel extends BarcodeModel
{
    public final String data;
    public final double density;
    public final boolean[][] pixels;

    public String getData() {
        return data;
    }

    public double getDensity() {
        return density;
    }

    public boolean[][] getPixels() {
        return pixels;
    }

    public QrBarcodeModel(String data, double density, boolean[][] pixels)
    {
        // The type is always QR, and the check digit is left unset.
        super(BarcodeType.QR, data);
        this.data = data;
        this.density = density;
        this.pixels = pixels;
    }
}
