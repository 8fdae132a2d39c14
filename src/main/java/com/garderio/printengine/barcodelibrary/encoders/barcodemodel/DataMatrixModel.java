package com.garderio.printengine.barcodelibrary.encoders.barcodemodel;

import com.garderio.printengine.udf.enumerations.BarcodeType;

import java.util.BitSet;
import java.util.List;

/**
 * A DataMatrix symbol as one BitSet per row, top row first; bit n is set for a dark module in
 * column n.
 */
public class DataMatrixModel extends BarcodeModel {
    public List<BitSet> dataMatrixValue;

    public DataMatrixModel(String data, List<BitSet> dataMatrixValue) {
        super(BarcodeType.DataMatrix, data);
        this.dataMatrixValue = dataMatrixValue;
    }
}
