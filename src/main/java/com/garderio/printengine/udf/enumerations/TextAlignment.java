package com.garderio.printengine.udf.enumerations;

/**
 * No explicit values; the ordinal follows declaration order, with Left at 0.
 */
public enum TextAlignment {

    /// <summary>The text is aligned to the left.</summary>
    Left,
    /// <summary>The text is aligned to the right.</summary>
    Right,
    /// <summary>The text is centered.</summary>
    Center,
    /// <summary>The text is justified.</summary>
    Justify,
}
