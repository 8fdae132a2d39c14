package com.garderio.printengine.renderers.textrendering;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.udf.UdfFont;
import com.garderio.printengine.udf.enumerations.BaselineAlignment;
import com.garderio.printengine.udf.enumerations.TextAlignment;
import com.garderio.printengine.udf.enumerations.TextWrapping;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;
import com.garderio.printengine.udf.richtextdocument.RichTextRun;
import com.garderio.printengine.udf.serialization.InvalidOperationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public abstract class FormattedParagraphContextBase {
    public final static ThreadLocal<StringBuilder> stringBuilderCache = new ThreadLocal<StringBuilder>();
    public final static ThreadLocal<List<CharInfo>> charInfoCache = new ThreadLocal<List<CharInfo>>();
    public RichTextParagraph paragraph;
    public String text;
    public ArrayList<FormattedTextLineContext> lines;
    public TextAlignment alignment;
    public TextWrapping wrapping;
    // Max width line will be allowed to render in
    public float width;
    /**
     * Starts as NotLaidOut. LayoutParagraph sets LaidOut only as its last step, and line queries
     * check for that state.
     */
    public FormattedParagraphState state = FormattedParagraphState.NotLaidOut;
    public UUID version;
    /**
     * One entry per character of every non-empty run, in paragraph order, so line start and end
     * indices index this array directly.
     */
    public CharInfo[] chars;

    /**
     * Return the distance from the top of the line to its baseline
     *
     * @param line Index of line
     */
    public float Baseline(int line) {
        checkLineIndex(line);
        // The stored ascent may be negative. Taking abs gives a distance, which is then converted
        // from measurement units to standard units.
        return Math.abs(this.lines.get(line).getAscent()) * getMeasurementToStandardScale();
    }

    /**
     * Returns a new collapsed layout for the specified line.
     *
     * @param lineIndex        Line to collapse
     */
    public TextLine CollapseLine(int lineIndex) {
        checkLineIndex(lineIndex);
        // Passing true asks TextLine for the collapsed layout of the line.
        return TextLine.Create(this, lineIndex, this.version, true);
    }

    /**
     * Returns the end index of the text that would be lay out in the
     * specified line when it is fully line collapsed.
     *
     * @param line Index of line to return collapsed end index for
     */
    public int CollapsedEndIndex(int line) {
        checkLineIndex(line);
        return this.lines.get(line).getCollapsedEndIndex();
    }

    /**
     * Returns the width of the specified line if it was fully line collapsed.
     *
     * @param line Index of line to return collapsed width for
     */
    public float CollapsedWidth(int line) {
        checkLineIndex(line);
        return this.lines.get(line).getCollapsedWidth();
    }

    /**
     * Returns the number of lines in the paragraph.
     */
    public int GetLineCount() {
        if (this.state != FormattedParagraphState.LaidOut) {
            throw new IllegalStateException();
        }
        return this.lines.size();
    }

    /**
     * Set the line layout object to a particular line in the paragraph
     *
     * @param line The line to be laid out.
     */
    public TextLine GetLine(int line) {
        if (this.state != FormattedParagraphState.LaidOut) {
            throw new IllegalStateException();
        }
        if (line < this.lines.size())
            return TextLine.Create(this, line, this.version);
        else
            throw new IllegalArgumentException();
    }

    /**
     * Determines whether or not this line had to be collapsed.
     *
     * @param line Index of line to determine if it would have been collapsed
     */
    public boolean HasCollapsed(int line) {
        return this.lines.get(line).getHasCollapsed();
    }

    /**
     * Returns a Boolean that indicates whether the text on the specified line overflows the paragraph bounds
     *
     * @param line Index of line to return overflow status for
     */
    public boolean HasOverflowed(int line) {
        checkLineIndex(line);

        return this.lines.get(line).getHasOverflowed();
    }

    /**
     * Get the height of the line. This takes into account white
     * space on the line, and may be different from the ascent
     * line height.
     *
     * @param lineNumber Line index of interest
     */
    public float Height(int lineNumber) {
        checkLineIndex(lineNumber);
        return this.lines.get(lineNumber).getHeight() * getMeasurementToStandardScale();
    }

    /**
     * Return the number of characters in the layout line.
     *
     * @param line Index of line of interest
     */
    public int TextLength(int line) {
        checkLineIndex(line);
        int start = this.lines.get(line).getStartIndex();
        // The end index is exclusive and includes trailing white space. For example, start 4 and
        // end 10 give 6 characters.
        return this.lines.get(line).getEndIndex() - start;
    }

    /**
     * Return the offset where the text starts on the layout line.
     *
     * @param line Index of line of interest
     */
    public int TextStart(int line) {
        checkLineIndex(line);
        return this.lines.get(line).getStartIndex();
    }

    public boolean VerifyVersion(UUID version) {
        return version == this.version;
    }

    /**
     * This is the white space between the top of the line and the baseline (positive)
     * or the bottom of the line and the baseline (negative).
     *
     * @param lineNumber Line index of interest
     */
    public float WhiteSpaceBottom(int lineNumber) {
        checkLineIndex(lineNumber);
        // Values above one lose one unit: 3.4 becomes 2.4, while 0.8 is returned unchanged.
        float pixels = this.lines.get(lineNumber).getWhiteSpaceBottom() * getMeasurementToStandardScale();
        if (pixels > 1) {
            pixels = pixels - 1;
        }
        return pixels;
    }

    /**
     * This is the white space between the top of the line and the baseline (positive)
     * or the bottom of the line and the baseline (negative).
     *
     * @param lineNumber Line index of interested
     */
    public float WhiteSpaceTop(int lineNumber) {
        checkLineIndex(lineNumber);
        // Same rule as WhiteSpaceBottom: values above one lose one unit.
        float pixels = this.lines.get(lineNumber).getWhiteSpaceTop() * getMeasurementToStandardScale();
        if (pixels > 1) {
            pixels = pixels - 1;
        }
        return pixels;
    }

    /**
     * Return the full width of the layout line, including any trailing
     * white space that is on the line. Set collapsed to true to
     * return the width a collapsed line.
     *
     * @param line Index of line of interest
     * @param collapsed Whether to return the collapsed width
     */
    public float Width(int line, boolean collapsed) {
        checkLineIndex(line);
        float width = 0;
        if (!collapsed)
            width = this.lines.get(line).getWidth();
        else
            width = this.lines.get(line).getCollapsedWidth();
        // Line widths are stored in measurement units and converted to standard units only on
        // return.
        return width * getMeasurementToStandardScale();
    }

    /**
     * The full width of the layout line, including any trailing
     * white space that is on the line.
     *
     * @param line Index of line of interest
     */
    public float WidthIncludingTrailingWhitespace(int line) {
        checkLineIndex(line);
        return this.lines.get(line).getWidth() * getMeasurementToStandardScale();
    }

    /**
     * Draw the indexed line using the drawing context gc to draw on.
     * @param lineIndex Index of line to draw
     * @param gc Drawing context
     * @param point Position of the line
     * @param line Line layout, used for its collapse state; may be null
     */
    public void Draw(int lineIndex, DrawingContext gc, Point point, TextLine line) {
        checkLineIndex(lineIndex);
        // A null line draws the uncollapsed text. Uncollapsed drawing stops before trailing white
        // space, so trailing spaces are never painted.
        boolean collapsed = line != null && line.getHasCollapsed();
        FormattedTextLineContext lineContext = this.lines.get(lineIndex);
        int remaining = collapsed ? lineContext.getCollapsedEndIndex() : lineContext.getWithoutTrailingSpaceEndIndex();
        // Converts an end index into a count. For example, start 10 and end 15 draw 5 characters.
        remaining = remaining - lineContext.getStartIndex();
        DrawInternal(lineIndex, gc, point, remaining);
    }

    /**
     * Draw a line based on the parameters
     * @param lineIndex Index of line to draw
     * @param gc Drawing context to draw on
     * @param point Position of the line
     * @param visibleTextLength Number of visible characters
     */
    public void DrawInternal(int lineIndex, DrawingContext gc, Point point, int visibleTextLength) {
        checkLineIndex(lineIndex);
        FormattedTextLineContext lineContext = this.lines.get(lineIndex);
        // A line with nothing visible returns before the run search below.
        if (visibleTextLength < 1) {
            return;
        }
        int charIndex = lineContext.getStartIndex();
        int runCharIndex = charIndex;
        RichTextRun currentRun;
        Pair<RichTextRun, Integer> result = null;
        Iterator<RichTextRun> iterator = this.paragraph.getRuns().iterator();
        // Find the run holding the first character of the line and the offset within that run
        while (iterator.hasNext()) {
            currentRun = iterator.next();
            if (runCharIndex < currentRun.getText().length()) {
                result = new Pair<RichTextRun, Integer>(currentRun, runCharIndex);
                break;
            } else {
                runCharIndex = runCharIndex - currentRun.getText().length();
            }
        }
        currentRun = result.first;
        runCharIndex = (int) result.second;
        if (currentRun == null) {
            return;
        }
        // This is the end of the current run, not of the line. The loop below moves on to the next
        // run when it reaches it.
        int endCharIndex = currentRun.getText().length();
        float rtlLineOffset = lineContext.getLeftOffset();
        // The alignment offset is already in measurement units; the point is in standard units and
        // is converted before being added.
        float lineLeft = 0 + rtlLineOffset + (float) (point.getX() * getStandardToMeasurementScale());
        float lineTop = 0 + (float) (point.getY() * getStandardToMeasurementScale());
        // Keep looping until the line is written
        float maxBaselineOffset = lineContext.getAscent();
        // The line ascent is negated to give the downward distance from the line top to the
        // baseline, which is passed to drawRun.
        float ascent = -maxBaselineOffset;
        while (true) {
            // When we've printed for the number of characters, finish
            if (visibleTextLength <= 0)
                break;
            // If we've reached the end of the current run, goto the next non-empty one.
            // When running out again, we must be at the end of the paragraph.
            if (runCharIndex == endCharIndex) {
                do {
                    currentRun = currentRun.nextRun();
                    if (currentRun == null)
                        return;
                }
                while (currentRun.getText().length() == 0);
                runCharIndex = 0;
                endCharIndex = currentRun.getText().length();
            }
            UdfFont font = new UdfFont();
            // The baseline alignment checked below is read from the font passed here.
            ITextMetrics metrics = createRunStyleContext(currentRun, font);
            float segmentRight = 0;
            // A segment stops at whichever comes first, the remaining visible characters or the
            // end of the run. For example, with 5 left and 3 left in the run, 3 are drawn now.
            int segmentMaxLength = Math.min(visibleTextLength, endCharIndex - runCharIndex);
            int length = segmentMaxLength;
            int k = charIndex;
            // Advances by the widths measured during layout, so chars must come from the same
            // layout as lines.
            while (k < charIndex + length) {
                segmentRight += this.chars[k].getCharWidth();
                k++;
            }
            float baselineRollup = 0;
            switch (font.getBaselineAlignment()) {
                case SUBSCRIPT:
                    baselineRollup = lineContext.getSubScriptBaselineOffset();
                    break;
                case SUPERSCRIPT:
                    baselineRollup = lineContext.getSuperScriptBaselineOffset();
                    break;
                default:
                    break;
            }
            Color color = currentRun.getFont().getColor();
            // Positions are converted back to standard units for drawRun; start and end are
            // offsets within the run text.
            drawRun(gc, metrics, color, currentRun.getText(), runCharIndex, runCharIndex + segmentMaxLength, lineLeft * getMeasurementToStandardScale(), lineTop * getMeasurementToStandardScale(), getMeasurementToStandardScale() * (ascent + baselineRollup), getDpi());
            // lineLeft stays in measurement units between segments.
            lineLeft = lineLeft + segmentRight;
            visibleTextLength -= segmentMaxLength;
            charIndex = charIndex + length;
            runCharIndex = runCharIndex + segmentMaxLength;
        }
    }

    /**
     * Lay the text out within the line width, using the given wrapping and alignment.
     *
     * @param paragraph The text to be laid out, and rendering attributes.
     * @param width The width available for each line
     * @param textWrapping The wrapping mode
     * @param textAlignment The horizontal alignment of the lines
     */
    public void LayoutParagraph(RichTextParagraph paragraph, float width, TextWrapping textWrapping, TextAlignment textAlignment) {
        // Reset first, so that line queries made during layout fail the state check.
        this.state = FormattedParagraphState.NotLaidOut;
        // Initialize RichTextString
        this.version = new UUID(0L, 0L);
        boolean emptyParagraph = false;
        // Empty text is replaced by one space so the paragraph still produces a line with metrics.
        // This changes the caller's paragraph; the line range is reset to 0..0 at the end.
        if (TextUtils.isEmpty(paragraph.getText())) {
            paragraph.setText(" ");
            emptyParagraph = true;
        }
        this.paragraph = paragraph;
        this.text = paragraph.getText();
        this.prepareText();
        charInfoCache.get();
        List<CharInfo> charList = new ArrayList<CharInfo>();
        int runNumber = 0;
        for (RichTextRun run : this.paragraph.getRuns()) {
            char[] runArray = run.getText().toCharArray();
            int runLength = runArray.length;
            // Empty runs add no characters and do not advance runNumber, so run numbers count only
            // non-empty runs.
            if (runLength == 0) {
                continue;
            }
            runNumber++;
            UdfFont font = new UdfFont();
            ITextMetrics metrics = createRunStyleContext(run, font);
            float[] runWidths = new float[runArray.length];
            // Gives one width per character of the run, matched to runArray by index.
            metrics.GetTextWidths(run.getText(), runWidths);
            for (int i = 0; i < runLength; i++) {
                char currentChar = runArray[i];
                CharType charType;
                // Any Java whitespace, including tabs and newlines, counts as Space and is not
                // counted in the visible width.
                if (Character.isWhitespace(currentChar))
                    charType = CharType.Space;
                else {
                    // CJK symbols and punctuation, kana, full-width forms, CJK ideographs and Hangul
                    boolean isAsian = (currentChar >= '\u3000' && currentChar <= '\u303f')
                            || (currentChar >= '\u3040' && currentChar <= '\u309f')
                            || (currentChar >= '\u30a0' && currentChar <= '\u30ff')
                            || (currentChar >= '\uff00')
                            || (currentChar >= '\u4e00' && currentChar <= '\u9faf')
                            || (currentChar >= '\u3400' && currentChar <= '\u4dbf')
                            || (currentChar >= '\uac00' && currentChar <= '\ud7a3')
                            || (currentChar >= '\u1100' && currentChar <= '\u11ff')
                            || (currentChar >= '\u3130' && currentChar <= '\u318f')
                            || (currentChar >= '\ua960' && currentChar <= '\ua97f')
                            || (currentChar >= '\ud7b0' && currentChar <= '\ud7ff');
                    charType = isAsian ? CharType.AsianLetter : CharType.LatinLetter;
                }
                BaselineAlignment baselineAlignment = font.getBaselineAlignment();
                CharInfo charInfo = new CharInfo();
                charInfo.setRunNumber(runNumber);
                charInfo.setCharacter(runArray[i]);
                charInfo.setCharBaselineAlignment(baselineAlignment);
                charInfo.setCharType(charType);
                charInfo.setCharWidth(runWidths[i]);
                charInfo.setCharFontTextMetrics(metrics);
                charList.add(charInfo);
            }
        }
        this.chars = new CharInfo[charList.size()];
        charList.toArray(this.chars);
        charList.clear();
        this.lines = new ArrayList<FormattedTextLineContext>();
        this.alignment = textAlignment;
        this.wrapping = textWrapping;
        // Converts the width to measurement units with 0.5 of slack. For example, scale 2 and
        // width 100 give 200.5.
        this.width = getStandardToMeasurementScale() *
                width + 0.5F;
        // First run (Assuming there is at least one!)
        RichTextRun currentRun = this.paragraph.getRuns().get(0);
        // Lay out the lines
        int characterCount = this.text.length();
        int lineStart = 0;
        // Without wrapping the whole paragraph is laid out as a single line
        boolean explicitLineBreaksOnly = (this.wrapping == TextWrapping.NoWrap);
        while (true) {
            Float minLineWidth = this.width +
                    (this.wrapping == TextWrapping.NoWrap ? 5 : 0);
            // These are used by the inner loop, and must persist between loops
            CharType previousCharType = CharType.None;
            CharType lastUnfavourableBreakType = CharType.None;
            // Each pass of the outer loop builds one line starting at lineStart; these values must
            // not carry over from the previous line.
            int charCount = lineStart;
            int visibleEndIndex = lineStart;
            int forceLineBreakIndex = lineStart;
            float lineWidth = 0;
            float visibleWidth = 0;
            // Start of the current latin word, used to move a whole word to the next line
            Integer wordStartIndex = null;
            Integer wordStartVisibleEndIndex = null;
            Float wordStartVisibleWidth = null;
            Float wordStartWidth = null;
            float forceLineBreakWidth = 0;
            // Work out when to break the line, preferably at favourable breaks like spaces, but borderline acceptable breaks can be used if needed
            // Run the inner loop to find the next wrapping point
            while (charCount < this.chars.length) {
                CharInfo charInfo = this.chars[charCount];
                int nextCharCount = charCount + 1;
                Float charWidth = charInfo.getCharWidth();
                // previousCharType is None only for the first character of a line. That character
                // is always accepted, so every line takes at least one character and the outer
                // loop always advances.
                boolean hasBreakingFromPrevious = previousCharType != CharType.None;
                // Check for a break once the next character no longer fits
                if (this.wrapping != TextWrapping.NoWrap && hasBreakingFromPrevious
                        && charWidth + lineWidth > minLineWidth) {
                    // Once a break has been passed over, the check uses the type recorded at that
                    // point as the previous type.
                    if (lastUnfavourableBreakType != CharType.None) {
                        previousCharType = lastUnfavourableBreakType;
                    }
                    boolean hasNewline;
                    switch (charInfo.getCharType()) {
                        // A line may break before any Asian letter.
                        case AsianLetter:
                            hasNewline = true;
                            break;
                        case LatinLetter:
                            if (previousCharType == CharType.LatinLetter && wordStartVisibleEndIndex != null) {
                                if (wordStartVisibleEndIndex == lineStart) {
                                    // The word starts the line, so it cannot be moved to the next line
                                    hasNewline = false;
                                    break;
                                }
                                // Break before the current word
                                lineWidth = wordStartWidth;
                                charCount = wordStartIndex;
                                if (wordStartVisibleWidth != null) {
                                    visibleWidth = wordStartVisibleWidth;
                                    visibleEndIndex = wordStartVisibleEndIndex;
                                }
                            }
                            hasNewline = true;
                            break;
                        // An overflowing space normally stays on the line as trailing white space;
                        // it only forces a break when it ends a word that can move down.
                        case Space:
                            if (previousCharType == CharType.LatinLetter) {
                                if (wordStartVisibleEndIndex == null) {
                                    hasNewline = true;
                                } else if (wordStartVisibleEndIndex != lineStart) {
                                    // Break before the current word
                                    lineWidth = wordStartWidth;
                                    charCount = wordStartIndex;
                                    visibleWidth = wordStartVisibleWidth;
                                    visibleEndIndex = wordStartVisibleEndIndex;
                                    hasNewline = true;
                                    break;
                                } else {
                                    hasNewline = false;
                                }
                            } else {
                                hasNewline = false;
                            }
                            previousCharType = CharType.Space;
                            break;
                        default:
                            hasNewline = false;
                            break;
                    }
                    if (hasNewline) {
                        break;
                    }
                    // Records the break that was declined, so the next overflow check is made
                    // against it.
                    lastUnfavourableBreakType = previousCharType;
                } // End of test for new line
                // Always accumulate the character width
                previousCharType = charInfo.getCharType();
                boolean isSpace = charInfo.getCharType() == CharType.Space;
                if (charInfo.getCharType() == CharType.LatinLetter) {
                    // The word start is captured only at the first Latin letter. Any other
                    // character type clears it, ending the word.
                    if (wordStartIndex == null) {
                        wordStartWidth = lineWidth;
                        wordStartIndex = charCount;
                        wordStartVisibleWidth = visibleWidth;
                        wordStartVisibleEndIndex = visibleEndIndex;
                    }
                } else {
                    wordStartIndex = null;
                    wordStartVisibleEndIndex = null;
                    wordStartVisibleWidth = null;
                    wordStartWidth = null;
                }
                lineWidth = lineWidth + charWidth;
                // Only track the visible width and end if the character is visible
                if (!isSpace) {
                    visibleWidth = lineWidth;
                    visibleEndIndex = nextCharCount;
                    // The forced break point is the last visible end that still fits strictly
                    // inside the width; it gives the collapsed end and width.
                    if (lineWidth < this.width) {
                        forceLineBreakWidth = visibleWidth;
                        forceLineBreakIndex = visibleEndIndex;
                    }
                }
                charCount = nextCharCount;
            }
            // The end index includes trailing spaces, and the width is the larger of the total and
            // visible widths. The overflow flag compares only the visible width.
            FormattedTextLineContext lineBreakCandidate = new FormattedTextLineContext(lineStart, Math.max(visibleEndIndex, charCount), 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, Math.max(lineWidth, visibleWidth), visibleEndIndex, visibleWidth, forceLineBreakIndex, forceLineBreakWidth, visibleWidth > this.width);
            this.lines.add(lineBreakCandidate);
            // An empty line takes its metrics from the character at its start, so that it does not
            // get zero height.
            if (lineBreakCandidate.getStartIndex() == lineBreakCandidate.getEndIndex()) {
                // never want a zero height when the line is empty
                if (this.chars.length < lineBreakCandidate.getStartIndex()) {
                    ITextMetrics metrics = this.chars[lineBreakCandidate.getStartIndex()].getCharFontTextMetrics();
                    lineBreakCandidate.setTop(metrics.getTop() - metrics.getLeading());
                    lineBreakCandidate.setAscent(metrics.getAscent() - metrics.getLeading());
                    lineBreakCandidate.setDescent(metrics.getDescent());
                    lineBreakCandidate.setBottom(metrics.getBottom());
                }
            } else {
                // Starting from zero, top and ascent keep the smallest value and descent and
                // bottom keep the largest, over baseline-aligned characters only.
                float top = 0;
                float ascent = 0;
                float descent = 0;
                float bottom = 0;
                boolean baselineAlignmentContainsBASELINE = false;
                for (int index = lineBreakCandidate.getStartIndex(); index < lineBreakCandidate.getEndIndex(); index++) {
                    CharInfo charInfo = this.chars[index];
                    float leading = charInfo.getCharFontTextMetrics().getLeading();
                    float topTemp = charInfo.getCharFontTextMetrics().getTop() - leading;
                    float ascentTemp = charInfo.getCharFontTextMetrics().getAscent() - leading;
                    float descentTemp = charInfo.getCharFontTextMetrics().getDescent();
                    float bottomTemp = charInfo.getCharFontTextMetrics().getBottom();
                    switch (charInfo.getCharBaselineAlignment()) {
                        case BASELINE:
                            if (top > topTemp) {
                                top = topTemp;
                            }
                            if (ascent > ascentTemp) {
                                ascent = ascentTemp;
                            }
                            if (descent < descentTemp) {
                                descent = descentTemp;
                            }
                            if (bottom < bottomTemp) {
                                bottom = bottomTemp;
                            }
                            baselineAlignmentContainsBASELINE = true;
                            break;
                        default:
                            break;
                    }
                }
                // A line holding only subscript or superscript characters falls back to the
                // metrics of a default font.
                if (!baselineAlignmentContainsBASELINE) {
                    ITextMetrics metrics = createFontStyleContext(new UdfFont());
                    top = metrics.getTop() - metrics.getLeading();
                    ascent = metrics.getAscent() - metrics.getLeading();
                    descent = metrics.getDescent();
                    bottom = metrics.getBottom();
                }
                // Example: descent 8 gives a subscript shift of 4, and ascent -30 gives a
                // superscript shift of -20.
                float subScriptOffset = descent / 2.0F;
                lineBreakCandidate.setSubScriptBaselineOffset(subScriptOffset);
                float superScriptOffset = ascent * 2.0F / 3.0F;
                lineBreakCandidate.setSuperScriptBaselineOffset(superScriptOffset);
                // The baseline extents are widened only by shifted characters whose shifted
                // metrics reach further.
                float previousTop = top;
                float previousAscent = ascent;
                float previousDescent = descent;
                float previousBottom = bottom;
                for (int index = lineBreakCandidate.getStartIndex(); index < lineBreakCandidate.getEndIndex(); index++) {
                    CharInfo charInfo = this.chars[index];
                    ITextMetrics metrics = charInfo.getCharFontTextMetrics();
                    float topNew = metrics.getTop() - metrics.getLeading();
                    float ascentNew = metrics.getAscent() - metrics.getLeading();
                    float descentNew = metrics.getDescent();
                    float bottomNew = metrics.getBottom();
                    // Adjust accordingly for super/sub script
                    float baselineOffset;
                    boolean alignmentDiffersFromBaseline;
                    switch (charInfo.getCharBaselineAlignment()) {
                        case SUBSCRIPT:
                            baselineOffset = subScriptOffset;
                            alignmentDiffersFromBaseline = true;
                            break;
                        case SUPERSCRIPT:
                            baselineOffset = superScriptOffset;
                            alignmentDiffersFromBaseline = true;
                            break;
                        default:
                            baselineOffset = 0;
                            alignmentDiffersFromBaseline = false;
                            break;
                    }
                    // Only shifted characters can extend the line beyond the baseline metrics
                    if (alignmentDiffersFromBaseline) {
                        topNew += baselineOffset;
                        ascentNew += baselineOffset;
                        descentNew += baselineOffset;
                        bottomNew += baselineOffset;
                        if (topNew < previousTop) {
                            previousTop = topNew;
                        }
                        if (ascentNew < previousAscent) {
                            previousAscent = ascentNew;
                        }
                        if (descentNew > previousDescent) {
                            previousDescent = descentNew;
                        }
                        if (bottomNew > previousBottom) {
                            previousBottom = bottomNew;
                        }
                    }
                }
                int start = lineBreakCandidate.getStartIndex();
                int end = lineBreakCandidate.getEndIndex();
                float whiteSpaceTop = 0;
                float whiteSpaceBottom = 0;
                int i = start;
                boolean any = false;
                // Measure each run segment of the line to find the white space above and below the glyphs
                while (i < end) {
                    CharInfo currentChar = this.chars[i];
                    String str;
                    if (i < this.chars.length) {
                        int lineRunNumber = currentChar.runNumber;
                        stringBuilderCache.get();
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int index = i; index < end; index++) {
                            CharInfo thisChar = this.chars[index];
                            if (thisChar.runNumber != lineRunNumber)
                                break;
                            stringBuilder.append(thisChar.character);
                        }
                        str = stringBuilder.toString();
                    } else
                        str = "";
                    ITextMetrics metrics = currentChar.getCharFontTextMetrics();
                    metrics.getTop();
                    metrics.getLeading();
                    metrics.getAscent();
                    metrics.getLeading();
                    metrics.getDescent();
                    metrics.getBottom();
                    Rect textBounds = measureText(metrics, str, str.length());
                    float textTop = (float) textBounds.getTop();
                    float textBottom = (float) textBounds.getBottom();
                    float baselineOffset;
                    switch (currentChar.getCharBaselineAlignment()) {
                        case SUBSCRIPT:
                            baselineOffset = subScriptOffset;
                            break;
                        case SUPERSCRIPT:
                            baselineOffset = superScriptOffset;
                            break;
                        default:
                            baselineOffset = 0;
                            break;
                    }
                    // The bounds of a reference glyph limit how far the segment bounds are taken in
                    Rect referenceBounds = measureText(metrics, "X", 1);
                    float segmentTop = textTop + baselineOffset;
                    // The segment top is clamped to the top of the reference glyph "X", so short
                    // glyphs do not enlarge the white space above.
                    if (segmentTop > referenceBounds.getTop()) {
                        segmentTop = (float) referenceBounds.getTop();
                    }
                    float whiteSpaceTop1 = previousAscent - segmentTop;
                    float segmentBottom = textBottom + baselineOffset;
                    // Likewise, the segment bottom is never taken above the reference glyph's
                    // bottom.
                    if (segmentBottom < referenceBounds.getBottom()) {
                        segmentBottom = (float) referenceBounds.getBottom();
                    }
                    if (segmentBottom == 0)
                        segmentBottom = segmentBottom + getDpi() * 1.0F / 96.0F;
                    float whiteSpaceBottom1 = previousDescent - segmentBottom;
                    // The first segment sets both values. Later segments keep the largest top gap
                    // and the smallest bottom gap.
                    if (!any) {
                        whiteSpaceTop = whiteSpaceTop1;
                        whiteSpaceBottom = whiteSpaceBottom1;
                        any = true;
                    } else {
                        whiteSpaceTop = Math.max(whiteSpaceTop, whiteSpaceTop1);
                        whiteSpaceBottom = Math.min(whiteSpaceBottom, whiteSpaceBottom1);
                    }
                    i = i + (str.length());
                }
                // Stored as magnitudes, whatever sign the subtraction produced.
                lineBreakCandidate.setWhiteSpaceTop(Math.abs(whiteSpaceTop));
                lineBreakCandidate.setWhiteSpaceBottom(Math.abs(whiteSpaceBottom));
                lineBreakCandidate.setTop(previousTop);
                lineBreakCandidate.setAscent(previousAscent);
                lineBreakCandidate.setDescent(previousDescent);
                lineBreakCandidate.setBottom(previousBottom);
                // Work out left offset at this stage from the alignment, ignoring
                // trailing white space
                float lineSize = lineBreakCandidate.getWithoutTrailingSpaceWidth();
                float leftOffset;
                switch (this.alignment) {
                    case Center:
                        leftOffset = Math.max(0.0F, (this.width - lineSize) / 2.0F);
                        break;
                    case Right:
                        leftOffset = Math.max(0.0F, this.width - lineSize);
                        break;
                    default:
                        leftOffset = 0.0F;
                        break;
                }
                lineBreakCandidate.setLeftOffset(leftOffset);
            }
            // NoWrap produces exactly one line.
            if (explicitLineBreaksOnly)
                break;
            // The next line starts where this one ended, including its trailing spaces.
            lineStart = lineStart +
                    (lineBreakCandidate.getEndIndex() - lineBreakCandidate.getStartIndex());
            if (lineStart >= characterCount)
                break;
        } // end loop

        // Restores the empty range after the placeholder space used for layout.
        if (emptyParagraph && this.lines != null && this.lines.size() > 0)
        {
            this.lines.get(0).setStartIndex(0);
            this.lines.get(0).setEndIndex(0);
        }
        this.state = FormattedParagraphState.LaidOut;
    }

    /**
     * Returns the bounds of the first length characters of text in the given metrics; the top and
     * bottom are compared with the line ascent and descent.
     */
    public abstract Rect measureText(ITextMetrics metrics, String text, int length);

    public abstract FontStyleContext createFontStyleContext(UdfFont udfFont);

    /**
     * Returns the metrics for a run. The font passed in is read afterwards for its baseline
     * alignment.
     */
    public abstract FontStyleContext createRunStyleContext(RichTextRun run, UdfFont font);

    /**
     * Called by LayoutParagraph after text is set and before any characters are measured.
     */
    public abstract void prepareText();

    /**
     * Checked by the per-line queries before they index lines.
     */
    public final void checkLineIndex(int lineIndex) {
        if (this.state != FormattedParagraphState.LaidOut) {
            throw new IllegalStateException();
        }
        if (lineIndex < 0 ||
                lineIndex >= this.lines.size()) {
            try {
                throw new InvalidOperationException();
            } catch (com.garderio.printengine.udf.serialization.InvalidOperationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * start and end are offsets into the run text. x, y and baselineOffset are in standard units.
     */
    public abstract void drawRun(DrawingContext gc, ITextMetrics metrics, Color color, String text, int start, int end, float x, float y, float baselineOffset, float dpi);

    public abstract float getDpi();

    public abstract float getMeasurementToDeviceScale();

    /**
     * Converts the measurement units used for stored line values into the standard units returned
     * by the queries.
     */
    public abstract float getMeasurementToStandardScale();

    /**
     * Converts standard-unit inputs such as the layout width and the draw position into
     * measurement units.
     */
    public abstract float getStandardToMeasurementScale();
}
