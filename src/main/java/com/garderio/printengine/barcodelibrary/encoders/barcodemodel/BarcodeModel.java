/*
 * Holds what every barcode model shares: the symbology, a check digit string and the
 * human-readable text. The text passes through Extensions.RemoveEscapeSequences before it is
 * stored.
 */
package com.garderio.printengine.barcodelibrary.encoders.barcodemodel;

import com.garderio.printengine.barcodelibrary.Extensions;
import com.garderio.printengine.udf.enumerations.BarcodeType;

public class BarcodeModel {
    public BarcodeType barcodeType;
    public String checkDigit;
    public String humanReadableText;

    public BarcodeType getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(BarcodeType barcodeType) {
        this.barcodeType = barcodeType;
    }

    public String getCheckDigit() {
        return checkDigit;
    }

    public void setCheckDigit(String checkDigit) {
        this.checkDigit = checkDigit;
    }

    public String getHumanReadableText() {
        return humanReadableText;
    }

    public void setHumanReadableText(String humanReadableText) {
        this.humanReadableText = humanReadableText;
    }

    /**
     * checkDigit is not set here, so it stays null until a subclass or a caller sets it.
     * LinearBarcodeModel sets it and QrBarcodeModel does not.
     */
    public BarcodeModel(BarcodeType barcodeType, String humanReadableText) {
        setBarcodeType(barcodeType);
        setHumanReadableText(Extensions.RemoveEscapeSequences(humanReadableText));
    }
}
