/*
 * Represents one line of a formatted paragraph as an index into a FormattedParagraphContextBase,
 * plus the version it was created under. Each measuring or drawing call first checks that version
 * and throws InvalidOperationException if the context rejects it, then forwards to the context
 * with the line index. The collapsed flag is passed on to width and drawing.
 */
package com.garderio.printengine.renderers.textrendering;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.udf.serialization.InvalidOperationException;

import java.util.UUID;

public class TextLine implements AutoCloseable {
    static public TextLine Create(FormattedParagraphContextBase ctx, int line, UUID version) {
        // Overload for a line that has not been collapsed.
        return Create(ctx, line, version, false);
    }

    static public TextLine Create(FormattedParagraphContextBase ctx, int line, UUID version, boolean isCollapsed) {
        TextLine native_line = new TextLine();
        native_line.version = version;
        native_line.lineIndex = line;
        native_line.paragraphContext = ctx;
        native_line.hasCollapsed = isCollapsed;
        return native_line;
    }

    public final void checkVersion() throws InvalidOperationException {
        // Throws when VerifyVersion rejects the stored version, so a line cannot read from a
        // context that no longer accepts it.
        if (!paragraphContext.VerifyVersion(version)) {
            throw new InvalidOperationException();
        }
    }

    public float getCollapsedWidth() throws InvalidOperationException {
        checkVersion();
        return paragraphContext.CollapsedWidth(lineIndex);
    }

    public boolean getHasCollapsed() {
        // Reads the stored flag without any version check.
        return hasCollapsed;
    }

    public boolean getHasOverflowed() throws InvalidOperationException {
        checkVersion();
        return paragraphContext.HasOverflowed(lineIndex);
    }

    public double getHeight() throws InvalidOperationException {
        checkVersion();
        return paragraphContext.Height(lineIndex);
    }

    public int getLength() throws InvalidOperationException {
        checkVersion();
        return paragraphContext.TextLength(lineIndex);
    }

    public float getWhiteSpaceBottom() throws InvalidOperationException {
        checkVersion();
        return paragraphContext.WhiteSpaceBottom(lineIndex);
    }

    public float getWhiteSpaceTop() throws InvalidOperationException {
        checkVersion();
        return paragraphContext.WhiteSpaceTop(lineIndex);
    }

    public double getWidth() throws InvalidOperationException {
        checkVersion();
        return paragraphContext.Width(lineIndex, hasCollapsed);
    }

    public double getWidthIncludingTrailingWhitespace() throws InvalidOperationException {
        checkVersion();
        return paragraphContext.WidthIncludingTrailingWhitespace(lineIndex);
    }

    public double getBaseline() throws InvalidOperationException {
        checkVersion();
        return paragraphContext.Baseline(lineIndex);
    }

    public TextLine Collapse() throws InvalidOperationException {
        checkVersion();
        return paragraphContext.CollapseLine(lineIndex);
    }

    public double Start() throws InvalidOperationException {
        checkVersion();
        return paragraphContext.TextStart(lineIndex);
    }

    public void Draw(DrawingContext ctx, Point pt) throws InvalidOperationException {
        checkVersion();
        // A collapsed line passes itself so the context can draw it; other lines pass null.
        paragraphContext.Draw(lineIndex, ctx, pt, getHasCollapsed()?  this: null);
    }

    @Override
    public void close() {

    }

    /**
     * These fields are public and set by Create; changing them afterwards changes which line and
     * version the checks use.
     */
    public int lineIndex;
    public UUID version;
    public FormattedParagraphContextBase paragraphContext;
    public boolean hasCollapsed;
}
