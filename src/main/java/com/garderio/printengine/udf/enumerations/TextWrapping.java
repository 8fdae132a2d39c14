package com.garderio.printengine.udf.enumerations;

/**
 * No explicit values; ordinals run NoWrap 0, Wrap 1, WrapWithOverflow 2.
 */
public enum TextWrapping {
    /// <summary>No wrapping is performed. Lines that overflow the content box will be clipped.</summary>
    NoWrap,
    /// <summary>Wrapping occurs within words if a word is too wide to fit in the content area.</summary>
    Wrap,
    /// <summary>Overflow content when word is too wide to fit in the content area.</summary>
    WrapWithOverflow,
}
