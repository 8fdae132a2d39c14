/*
 * Holds the layout data for one character: the character itself, a run number, its CharType, the
 * metrics of the font that measures it, its baseline alignment and its measured width. Each value
 * is a public field with a plain getter and setter, so callers may use either form.
 */
package com.garderio.printengine.renderers.textrendering;

import com.garderio.printengine.udf.enumerations.BaselineAlignment;

public class CharInfo {
    public char character;

    public char getCharacter() {
        return character;
    }

    public void setCharacter(char value) {
        character = value;
    }

    public int runNumber;

    public int getRunNumber() {
        return runNumber;
    }

    public void setRunNumber(int value) {
        runNumber = value;
    }

    public CharType charType;

    public CharType getCharType() {
        return charType;
    }

    public void setCharType(CharType value) {
        charType = value;
    }

    /**
     * Stored as the ITextMetrics interface, so any implementation, such as the Android
     * FontStyleContext, can be kept here.
     */
    public ITextMetrics charFontTextMetrics;

    public ITextMetrics getCharFontTextMetrics() {
        return charFontTextMetrics;
    }

    public void setCharFontTextMetrics(ITextMetrics value) {
        charFontTextMetrics = value;
    }

    public BaselineAlignment charBaselineAlignment;

    public BaselineAlignment getCharBaselineAlignment() {
        return charBaselineAlignment;
    }

    public void setCharBaselineAlignment(BaselineAlignment value) {
        charBaselineAlignment = value;
    }

    public float charWidth;

    public float getCharWidth() {
        return charWidth;
    }

    public void setCharWidth(float value) {
        charWidth = value;
    }
}
