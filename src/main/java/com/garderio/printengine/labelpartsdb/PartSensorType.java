/*
 * Sensor types for a part; PrinterAdjustment defaults to None.
 */
package com.garderio.printengine.labelpartsdb;

public enum PartSensorType {
    None,
    Continuous,
    Gap,
    Notch
}
