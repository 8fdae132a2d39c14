package com.garderio.printengine.ble;

/**
 * One ordering code (Y number) of a part with its part name.
 */
public class IdentifiedPartName {
    public final String yNumber;
    public final String partName;

    public IdentifiedPartName(String yNumber, String partName) {
        this.yNumber = yNumber;
        this.partName = partName;
    }

    public String getYNumber() {
        return yNumber;
    }

    public String getPartName() {
        return partName;
    }
}
