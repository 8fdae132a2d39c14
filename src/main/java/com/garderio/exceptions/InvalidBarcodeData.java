package com.garderio.exceptions;

/**
 * A barcode value the barcode's symbology does not accept. It is an SdkApiException, so it reaches
 * the caller of TemplateObjectData.setValue as it is.
 */
public class InvalidBarcodeData extends SdkApiException {
    public InvalidBarcodeData(String message) {
        super(message);
    }
}
