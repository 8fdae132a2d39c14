/*
 * Counts symbol positions in fixed-length rows and reports the index within the row and positions
 * left: length 10, count 23 gives index 3, 7 left.
 */
package com.garderio.printengine.barcodelibrary.code128;

public class RowIndexer {
    public int stepCout;
    public int current;

    public RowIndexer (int stepCount)
    {
        this.stepCout = stepCount;
    }

    public int GetExpects()
    {
        return this.stepCout - this.GetRowIndex();
    }

    public int GetRowIndex()
    {
        return current % this.stepCout;
    }

    public void Increment(){
        this.current++;
    }
}
