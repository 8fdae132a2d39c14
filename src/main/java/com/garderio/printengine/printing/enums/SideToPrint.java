package com.garderio.printengine.printing.enums;

/**
 * The side of a double-sided label being printed. Side2 mirrors the sheet left to right.
 */
public enum SideToPrint {
    Side1,
    Side2
}
