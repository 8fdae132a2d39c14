/*
 * Tags a Segment as either a guard pattern or encoded data.
 */
package com.garderio.printengine.barcodelibrary.encoders.barcodemodel;

public enum SegmentType
{
    Guard,
    Data
}
