package com.garderio.printengine.printing.enums;

/**
 * How the second side of a double-sided label is printed. The print options carry it, but no code
 * sets or reads a value.
 */
public enum Side2PrintType {
}
