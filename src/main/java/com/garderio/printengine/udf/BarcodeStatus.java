package com.garderio.printengine.udf;

/**
 * Represents the status of a barcode.
 */
public class BarcodeStatus {

    /**
     * Null when no failure is recorded; getMessage then returns an empty string.
     */
    public Exception exception;

    /**
     * Set separately from exception; nothing keeps the two consistent.
     */
    public boolean valid;

    /**
     * Initializes a new instance of the BarcodeStatus class.
     */
    public BarcodeStatus() {
    }

    /**
     * Gets the exception for non-valid barcode.
     *
     * @value The exception.
     */
    public Exception getException() {
        return this.exception;
    }

    /**
     * Gets the detailed message for the barcode exception.
     *
     * @value The message, or an empty string if there is no exception.
     */
    public String getMessage() {
        if (this.exception != null) {
            // May still be null, since Exception.getMessage returns null for an exception built
            // without a message.
            return this.exception.getMessage();
        }
        return "";
    }

    /**
     * Gets a value indicating whether barcode is valid.
     *
     * @value true if this instance is a valid barcode; otherwise, false.
     */
    public boolean isValidBarcode() {
        return this.valid;
    }

    /**
     * Sets the exception for non-valid barcode.
     *
     * @value The exception.
     */
    public void setException(final Exception value) {
        this.exception = value;
    }

    /**
     * Sets a value indicating whether barcode is valid.
     *
     * @value true if this instance is a valid barcode; otherwise, false.
     */
    public void setIsValidBarcode(final boolean value) {
        this.valid = value;
    }

}
