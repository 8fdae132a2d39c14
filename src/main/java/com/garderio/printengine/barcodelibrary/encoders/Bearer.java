package com.garderio.printengine.barcodelibrary.encoders;

/**
 * Bearer bars of an Interleaved 2 of 5 symbol: none, top and bottom bars, or a full box.
 */
public enum Bearer {
    None,
    BearerBars,
    BearerBox
}
