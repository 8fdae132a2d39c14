package com.garderio.printengine.udf.enumerations;

/**
 * No explicit values; ordinals run NoWeeding 0, WeedLine 1, WeedObject 2.
 */
public enum WeedingType {

    /// <summary>
    ///     No weedline applied.
    /// </summary>
    NoWeeding,
    /// <summary>
    ///     Weedline starts around the display rect of the object.
    /// </summary>
    WeedLine,
    /// <summary>
    ///     Weedline starts around the actual printed pixels - may extend beyond the edges of the label.
    /// </summary>
    WeedObject,
}
