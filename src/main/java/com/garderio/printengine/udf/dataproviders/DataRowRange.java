/*
 * Pairs a start row and an end row in final fields, so a range never changes after it is built.
 * clone builds a new instance with the same two values.
 */
package com.garderio.printengine.udf.dataproviders;

/**
 * A range of data rows, start to end.
 */
public class DataRowRange {
    public final int startRow;
    public final int endRow;

    public DataRowRange(int startRow, int endRow) {
        this.startRow = startRow;
        this.endRow = endRow;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getEndRow() {
        return endRow;
    }

    @Override
    public DataRowRange clone() {
        return new DataRowRange(startRow, endRow);
    }
}
