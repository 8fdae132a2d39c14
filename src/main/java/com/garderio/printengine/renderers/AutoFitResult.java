package com.garderio.printengine.renderers;

/**
 *  An AutoFitResult is the result of the shrinking/growing of the object to adjust to the text size.
 */

public enum AutoFitResult {
    /**
     *  No change was made.
     */
    NoChange,
    /**
     *  The font size was reduced.
     */
    FontSizeReduced,
    /**
     *  The font size was increased.
     */
    FontSizeIncreased,
    /**
     *  The minimum font size was reached.
     */
    MinimumFontSizeReached,
    /**
     *  The original font size was reached.
     */
    OriginalFontSizeReached,
    /**
     *  The X position has changed.
     */
    ChangedLocationX,
    /**
     *  The Y position has changed.
     */
    ChangedLocationY
}
