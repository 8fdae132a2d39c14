/*
 * Lists the two kinds of visual element: text and barcode.
 */
package com.garderio.printengine.udf.databinding;

/**
 * enum VisualElementType
 */
public enum VisualElementType {

    TEXT, BARCODE

}
