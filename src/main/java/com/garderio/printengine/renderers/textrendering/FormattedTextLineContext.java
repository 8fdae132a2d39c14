/*
 * Holds the layout of one formatted text line: the character range, the horizontal offset, the
 * vertical metrics and two widths, one with trailing space and one without. It also holds a
 * precomputed collapsed end and width to use when the line has overflowed. The constructor fills
 * the range, the metrics and the widths. The baseline offsets and white-space bands stay zero
 * until their setters run. Collapse() later swaps the collapsed values in.
 */
package com.garderio.printengine.renderers.textrendering;

public class FormattedTextLineContext {
    public int startIndex;
    public int endIndex;
    public float leftOffset;
    public float top;
    public float ascent;
    public float baseLineOffset;
    public float superScriptBaselineOffset;
    public float subScriptBaselineOffset;
    public float descent;
    public float bottom;

    /**
     * Full measured width of the line from startIndex to endIndex; Collapse() leaves it unchanged.
     */
    public float _width;
    /**
     * Width up to withoutTrailingSpaceEndIndex; after Collapse() this holds collapsedWidth
     * instead.
     */
    public float _withoutTrailingSpaceWidth;
    public int withoutTrailingSpaceEndIndex;

    /**
     * Final and set only by the constructor, so the collapsed fallback cannot change once the line
     * is built.
     */
    public final int collapsedEndIndex;
    public final float collapsedWidth;

    public float whiteSpaceTop;
    public float whiteSpaceBottom;
    public boolean hasCollapsed;
    public final boolean hasOverflowed;

    /**
     * The constructor does not touch the baseline, superscript, subscript and white-space fields
     * or hasCollapsed, so they start at 0 or false.
     */
    public FormattedTextLineContext(int startIndex,
                             int endIndex,
                             float leftOffset,
                             float top,
                             float ascent,
                             float descent,
                             float bottom,
                             float width,
                             int withoutTrailingSpaceEndIndex,
                             float withoutTrailingSpaceWidth,
                             int collapsedEndIndex,
                             float collapsedWidth,
                             boolean hasOverflowed) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.leftOffset = leftOffset;
        this.top = top;
        this.ascent = ascent;
        this.descent = descent;
        this.bottom = bottom;
        this._width = width;
        this._withoutTrailingSpaceWidth = withoutTrailingSpaceWidth;
        this.withoutTrailingSpaceEndIndex = withoutTrailingSpaceEndIndex;
        this.collapsedEndIndex = collapsedEndIndex;
        this.collapsedWidth = collapsedWidth;
        this.hasOverflowed = hasOverflowed;
    }

    /**
     * Replaces only the trailing-space-excluded end and width with the collapsed ones and sets
     * hasCollapsed; endIndex and the full width keep their original values, and calling it again
     * changes nothing further.
     */
    public void Collapse() {
        this.withoutTrailingSpaceEndIndex = this.collapsedEndIndex;
        this._withoutTrailingSpaceWidth = this.collapsedWidth;
        this.hasCollapsed = true;
    }

    public float getAscent() {
        return this.ascent;
    }

    public float getBaseLineOffset() {
        return this.baseLineOffset;
    }

    public float getBottom() {
        return this.bottom;
    }

    public int getCollapsedEndIndex() {
        return this.collapsedEndIndex;
    }

    public float getCollapsedWidth() {
        return this.collapsedWidth;
    }

    public float getDescent() {
        return this.descent;
    }

    public int getEndIndex() {
        return this.endIndex;
    }

    public boolean getHasCollapsed() {
        return this.hasCollapsed;
    }

    public boolean getHasOverflowed() {
        return this.hasOverflowed;
    }

    /**
     * Height is descent minus ascent, so it is positive only when ascent lies above descent; for
     * example, ascent -12 and descent 4 give 16.
     */
    public float getHeight() {
        return this.descent - this.ascent;
    }

    public float getLeftOffset() {
        return this.leftOffset;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public float getSubScriptBaselineOffset() {
        return this.subScriptBaselineOffset;
    }

    public float getSuperScriptBaselineOffset() {
        return this.superScriptBaselineOffset;
    }

    public float getTop() {
        return this.top;
    }

    public float getWhiteSpaceBottom() {
        return this.whiteSpaceBottom;
    }

    public float getWhiteSpaceTop() {
        return this.whiteSpaceTop;
    }

    public float getWidth() {
        return this._width;
    }

    public int getWithoutTrailingSpaceEndIndex() {
        return this.withoutTrailingSpaceEndIndex;
    }

    public float getWithoutTrailingSpaceWidth() {
        return this._withoutTrailingSpaceWidth;
    }

    /**
     * Like several setters here, it returns the value it assigned, so it can be chained in an
     * expression.
     */
    public float setAscent(float value) {
        return this.ascent = value;
    }

    public void setBaseLineOffset(float value) {
        this.baseLineOffset = value;
    }

    public float setBottom(float value) {
        return this.bottom = value;
    }

    public float setDescent(float value) {
        return this.descent = value;
    }

    public int setEndIndex(int value) {
        return this.endIndex = value;
    }

    public float setLeftOffset(float value) {
        return this.leftOffset = value;
    }

    public int setStartIndex(int value) {
        return this.startIndex = value;
    }

    public void setSubScriptBaselineOffset(float value) {
        this.subScriptBaselineOffset = value;
    }

    public void setSuperScriptBaselineOffset(float value) {
        this.superScriptBaselineOffset = value;
    }

    public float setTop(float value) {
        return this.top = value;
    }

    public void setWhiteSpaceBottom(float value) {
        this.whiteSpaceBottom = value;
    }

    public void setWhiteSpaceTop(float value) {
        this.whiteSpaceTop = value;
    }
}
