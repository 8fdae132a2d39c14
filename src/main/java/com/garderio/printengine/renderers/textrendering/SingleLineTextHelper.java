/*
 * Renders a single-line rich text entity onto a DrawingContext and computes its rectangle on the
 * page. Render clones the entity's value or hint text and derives a wrap width from the
 * justification bounds or the fixed size. It measures the text through CommonTextHelper and frames
 * it with calculateRectangle. It then pushes opacity, rotation and horizontal scale onto the
 * context, draws the background, borders and each formatted line, and pops what it pushed.
 * CalculateBounds and Measure produce a rectangle without drawing, using the same scaling by 96
 * and similar alignment rules. Every Render call is serialized on the shared renderLock.
 */
package com.garderio.printengine.renderers.textrendering;

import android.text.TextUtils;

import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.Types.Thickness;
import com.garderio.printengine.common.TextMetrics;
import com.garderio.printengine.renderers.DashStyles;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.IRenderOverrides;
import com.garderio.printengine.renderers.ITextRenderer;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.renderers.RasterizedDrawingContext;
import com.garderio.printengine.renderers.RenderOverride;
import com.garderio.printengine.renderers.RendererFactory;
import com.garderio.printengine.renderers.RotateTransform;
import com.garderio.printengine.renderers.ScaleTransform;
import com.garderio.printengine.renderers.SolidColorBrush;
import com.garderio.printengine.renderers.TextFormatter;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.enumerations.PositionPoint;
import com.garderio.printengine.udf.enumerations.TextAlignment;
import com.garderio.printengine.udf.enumerations.TextWrapping;
import com.garderio.printengine.udf.enumerations.VerticalAlignment;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.serialization.InvalidOperationException;

public class SingleLineTextHelper {
    /// <summary>
    /// Render a single-line rich text entity
    /// </summary>
    /// <param name="ctx">Drawing Context</param>
    /// <param name="ent">RichTextEntity to be drawn</param>
    /// <param name="mode">The current document state when this entity was called to be rendered</param>
    /// <param name="renderOverrides">Overrides applied while rendering</param>
    public static void Render(DrawingContext ctx, RichTextEntity ent, DrawMode mode, IRenderOverrides renderOverrides) {
        // Any Throwable, checked ones included, leaves through sneakyThrow unchanged, so Render
        // needs no throws clause even though CalculateTextMetrics rethrows what it catches.
        try {
            // Holding renderLock lets only one Render run at a time across threads; the lock is
            // public and static, so other code synchronizing on it is also held off while a line
            // draws.
            synchronized (renderLock) {
                // In Design mode an entity that cannot show on screen is skipped entirely; every
                // other mode draws it.
                if (ent.canShowOnScreen() || mode != DrawMode.Design) {


                    // Outside Print mode the text starts at the context origin; only Print places
                    // it at the entity position scaled by 96.
                    var x = 0.0;
                    var y = 0.0;

                    if (mode == DrawMode.Print) {
                        x = ent.getPosition().getX() * 96.0;
                        y = ent.getPosition().getY() * 96.0;
                    }

                    // The position offset override shifts both coordinates in every mode, not just
                    // in Print.
                    if (renderOverrides.getPositionOffset() != null) {
                        x = x + renderOverrides.getPositionOffset().get().getX();
                        y = y + renderOverrides.getPositionOffset().get().getY();
                    }

                    boolean usingHintText = false;

                    RichTextDocument document = null;
                    // Hint text replaces the value only when the override asks for it, the entity
                    // has hint text, it is not data bound and its value text is empty.
                    if (renderOverrides.getDrawHintText() != null && renderOverrides.getDrawHintText().get() &&
                            ent.getHintText() != null && !ent.isDataBound() &&
                            (ent.getValue().getText() == null || TextUtils.isEmpty(ent.getValue().getText()))) {

                        try {
                            // Cloning keeps the changes below (collapsing, underlining, color
                            // overrides, "Wg" placeholders) off the entity's own documents.
                            document = ent.getHintText().clone();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        usingHintText = true;
                    } else {
                        try {
                            document = ent.getValue().clone();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        // An empty value also sets usingHintText, so the faded opacity and the
                        // dashed empty-text rectangle below can apply even though no hint text is
                        // drawn.
                        usingHintText = document.isEmpty();
                    }

                    if (ent.isDisabledMultiLine()) {
                        document.collapseDownToOneParagraph();
                    }

                    if (ent.isUnderline6And9()) {
                        CommonTextHelper.Underline6And9(document);
                    }

                    boolean pushed = false;
                    // The opacity rules are checked in order. Half opacity applies to entities
                    // that neither print nor cut, and to non-printing templates when the
                    // gray-template override is on. Zero applies to cut entities, and three
                    // quarters to hint text. At most one opacity push happens, balanced by a
                    // single Pop after drawing.
                    if ((!ent.canPrint() && !ent.canCut()) || ((!ent.canPrint() && ent.isTemplate()) && (renderOverrides.getGrayTemplateObjects() != null && renderOverrides.getGrayTemplateObjects().get()))) {
                        ctx.PushOpacity(.5);
                        pushed = true;
                    } else if (ent.canCut()) {
                        ctx.PushOpacity(0);
                        pushed = true;
                    } else if (ent.getHintText() != null && usingHintText) {
                        ctx.PushOpacity(.75);
                        pushed = true;
                    }


                    // A percentage of 150 gives a factor of 1.5. With justification bounds 2 wide,
                    // the wrap width is 192 / 1.5 = 128, which the scale transform below stretches
                    // back to 192.
                    var expandWidthFactor = ent.getExpandCondensePercentage() / 100.0;
                    Double textJustificationWidth = null;
                    if (!ent.getTextJustificationBounds().IsEmpty()) {
                        textJustificationWidth =
                                (ent.getTextJustificationBounds().getWidth() * 96.0) / expandWidthFactor;
                    }

                    if (ent.isFixedSize() && textJustificationWidth == null) // If justification is set, its width is already known.
                    {
                        textJustificationWidth = (ent.getWidth() * 96.0) / expandWidthFactor;
                    }

                    if (textJustificationWidth != null) {
                        Double finalWidth = textJustificationWidth.doubleValue();

                        // Clamp the wrap width to a maximum
                        if (!(finalWidth < 3579139))
                        {
                            // The negated test also catches NaN and infinity, so a zero
                            // percentage, where the width divided by 0 gives Infinity, ends up at
                            // 3579139.
                            finalWidth = 3579139.0;
                        }

                        textJustificationWidth = finalWidth;
                    }

                    // A null wrap width means neither justification bounds nor fixed size apply,
                    // and calculateRectangle then sizes the rectangle from the measured text.
                    var wrapWidth = textJustificationWidth;


                    TextMetrics tMet = null;
                    try {
                        // Metrics are taken with NoWrap; the wrap width they return is what each
                        // paragraph is formatted against below.
                        tMet = CommonTextHelper.CalculateTextMetrics(document, TextWrapping.NoWrap, wrapWidth);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }

                    // The rectangle built here is used for the background, borders and rotation
                    // center, not for placing the text.
                    Rect boundRect = calculateRectangle(ent, renderOverrides, x, y, document, expandWidthFactor, wrapWidth, tMet, mode);

                    var rotPushed = false;

                    if (ent.getRotation() != 0) {
                        if (mode != DrawMode.Print) // If we're not in print mode, rotate dead center of the object
                        {
                            // Very hard-coded setup for building RasterizedDrawingContext.
                            var cont = (RasterizedDrawingContext) ctx;
                            // Outside Print mode, a rotated entity needs the context to be a
                            // RasterizedDrawingContext, or the cast throws. Its size divided by
                            // its scale gives the canvas in unscaled units, and the rectangle is
                            // centered there. For example, a width of 400 at scale 2 gives 200, so
                            // an 80-wide rectangle starts at x = 60.
                            var sx = cont.getWidth() / cont.getScaleX();
                            var sy = cont.getHeight() / cont.getScaleY();
                            x = sx / 2 - boundRect.getWidth() / 2;
                            y = (sy / 2) - (boundRect.getHeight() / 2);
                            // x and y keep these centered values, so the text below also starts
                            // from the centered corner.
                            boundRect = new Rect(x, y, boundRect.getWidth(), boundRect.getHeight());
                        }

                        var rotateTrans = new RotateTransform(ent.getRotation(), boundRect.GetCenter().getX(), boundRect.GetCenter().getY());

                        // Rotating about the rectangle's own center leaves the center of the
                        // rotated bounds at that same point, so the center is the default anchor.
                        var rotAnchorPoint = rotateTrans.TransformBounds(boundRect).GetCenter();

                        // Since SingleLine text is always horizontally centered & vertically centered
                        // with wrap text on and nowrap text... the rotated version of the rect will have the same dead center as the non-rotated version.
                        if (mode == DrawMode.Print) {
                            // Only printed entities can pivot on the top-left corner; in other
                            // modes the anchor stays at the center.
                            if (ent.getRotationAnchorPoint() == PositionPoint.TopLeft) {
                                rotAnchorPoint = boundRect.getTopLeft();
                            }
                        }

                        // This transform stays on the context until the final Pop, so borders,
                        // background and text all rotate together.
                        ctx.PushTransform(new RotateTransform(ent.getRotation(), rotAnchorPoint.getX(), rotAnchorPoint.getY()));
                        rotPushed = true;
                    }

                    var defaultFGColor = ent.getForeColor();

                    if (renderOverrides.getOverrideForeColor() != null) {
                        defaultFGColor = renderOverrides.getOverrideForeColor().get();
                    }

                    var defaultBGColor = ent.getBackColor();

                    if (renderOverrides.getOverrideBackColor() != null) {
                        defaultBGColor = renderOverrides.getOverrideBackColor().get();
                    }

                    // With reverse color, the text takes the background color over a rectangle
                    // filled with the entity's own fore color; the fill does not use the
                    // fore-color override.
                    if (ent.isReverseColor()) {
                        defaultFGColor = defaultBGColor;
                    }

                    var formatter = new TextFormatter();

                    if (ent.isReverseColor()) {
                        SolidColorBrush fulFillBrush = new SolidColorBrush(ent.getForeColor());
                        ctx.DrawRectangle(fulFillBrush, null, boundRect);
                    } else
                    {
                        // A transparent fill is drawn only when reverse color is off and the
                        // override asks for it.
                        if (renderOverrides.getDrawTransparentBackground() != null && renderOverrides.getDrawTransparentBackground().get()) {
                            SolidColorBrush fulFillBrush = new SolidColorBrush(Colors.TRANSPARENT);
                            ctx.DrawRectangle(fulFillBrush, null, boundRect);
                        }
                    }


                    if (ent.drawBorder()) {
                        Pen p = new Pen(new SolidColorBrush(ent.getBorderColor()), ent.getBorderWidth());

                        ctx.DrawRectangle(null, p, boundRect);
                    }


                    // The error border is drawn only in Design mode, and only when both its color
                    // and its width overrides are set.
                    if (mode == DrawMode.Design && ent.isHasError() && renderOverrides.getOverrideErrorBorderColor() != null && renderOverrides.getOverrideErrorBorderWidth() != null) {
                        Pen p = new Pen(new SolidColorBrush(renderOverrides.getOverrideErrorBorderColor().get()), renderOverrides.getOverrideErrorBorderWidth().get());
                        ctx.DrawRectangle(null, p, boundRect);
                    }

                    ent.isTemplate();

                    // The scale is pushed after the background and borders, so only the text is
                    // stretched, horizontally about the current (x, y), before the alignment and
                    // whitespace shifts below.
                    var scaled = false;
                    // Apply compress/Expand and push it onto the stack
                    if (ent.getExpandCondensePercentage() != 100.0) {
                        // Scaling
                        ctx.PushTransform(
                                new ScaleTransform(expandWidthFactor, 1.0, x, y)
                        );
                        scaled = true;
                    }


                    // Override the colors of the layout if specified to do so from the overrides.
                    if (renderOverrides.getOverrideRichTextColor() != null) {
                        // The override color is set on the document, each paragraph and each run;
                        // reverse color later repaints the runs and takes precedence.
                        document.getFont().setColor(renderOverrides.getOverrideRichTextColor().get());

                        for (var para : document.getParagraphs()) {
                            para.getFont().setColor(renderOverrides.getOverrideRichTextColor().get());

                            for (var run : para.getRuns()) {
                                run.getFont().setColor(renderOverrides.getOverrideRichTextColor().get());
                            }
                        }

                    }

                    // The dashed outline uses the entity's full size at its scaled position in
                    // every mode, not the bound rectangle.
                    if (usingHintText && renderOverrides.getDrawEmptyTextRectangle() != null && renderOverrides.getDrawEmptyTextRectangle().get()) {
                        var pen = new Pen(new SolidColorBrush(defaultFGColor), 1);
                        pen.setDashStyle(DashStyles. getDash());

                        ctx.DrawRectangle(null, pen, new Rect(ent.getPosition().getX() * 96.0, ent.getPosition().getY() * 96.0, ent.getWidth() * 96.0, ent.getHeight() * 96.0));
                    }

                    if (ent.isFixedSize()) {
                        // Fixed-size text is shifted within the entity height. For example, a
                        // height of 1 gives 96; with text 40 high, Center adds 28 and Bottom adds
                        // 56, while Top leaves y alone.
                        if (ent.getVerticalAlignment() == VerticalAlignment.Center) {
                            y += ((ent.getHeight() * 96.0) - tMet.getHeight()) / 2.0;
                        } // If we have a bottom alignment, we need a calculated top
                        else if (ent.getVerticalAlignment() == VerticalAlignment.Bottom) {
                            y = ((ent.getHeight() * 96.0) - tMet.getHeight()) + y;
                        }
                    }


                    // Shift text by the renderer's whitespace
                    var renderer = (ITextRenderer) RendererFactory.GetRenderer(ent.getTypeId());

                    // The renderer's left and top whitespace move the text origin, matching the
                    // whitespace that calculateRectangle adds to the rectangle.
                    Thickness whiteSpace = renderer.CalculateWhitespace(ent);

                    x += whiteSpace.getLeft();
                    y += whiteSpace.getTop();

                    // If we're in print mode, apply the print offsets.
                    if (mode == DrawMode.Print) {
                        // Print offsets move only the text; the rectangles drawn above are not
                        // moved by them.
                        x += RenderOverride.getPrintOffsetX() * 96.0;
                        y += RenderOverride.getPrintOffsetY() * 96.0;
                    }

                    // pt is shared across paragraphs and moves down after each line and each
                    // paragraph's spacing.
                    var pt = new Point(x, y);

                    for (var para : document.getParagraphs()) {
                        var sanitizeParagraph = false;
                        // An empty paragraph gets "Wg" so the formatter yields lines with a real
                        // height; those lines are not drawn but still advance pt, which keeps
                        // blank paragraphs in the layout.
                        if (para.getText() == null || TextUtils.isEmpty(para.getText())) {
                            sanitizeParagraph = true;
                            para.setText("Wg");
                        }


                        if (ent.isReverseColor()) {
                            for (var run : para.getRuns()) {
                                // Reverse-color runs get the chosen text color with alpha forced
                                // to 255.
                                run.getFont().setColor(defaultFGColor.FromArgb((byte) 255, defaultFGColor.getR(), defaultFGColor.getG(), defaultFGColor.getB()));
                            }
                        }

                        formatter.FormatRichTextParagraph(para, tMet.getWrapWidth(), TextWrapping.NoWrap, para.getTextAlignment());

                        int linesCount = 0;
                        try {
                            // If the line count fails, the stack trace is printed and the
                            // paragraph draws nothing and adds no line height.
                            linesCount = formatter.GetNumberOfLines();
                        } catch (InvalidOperationException e) {
                            e.printStackTrace();
                        }

                        for (int l = 0; l < linesCount; ++l) {
                            // A line that fails to draw or measure is logged and skipped without
                            // advancing pt, so the lines after it move up by its height.
                            try (TextLine line = formatter.GetLine(l)) {
                                if (!sanitizeParagraph) {
                                    line.Draw(ctx, pt);
                                }
                                pt.setY(pt.getY() + line.getHeight());

                            } catch (InvalidOperationException e) {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }

                        // A NaN line spacing counts as zero.
                        double lineSpacing = Double.isNaN(para.getLineSpacing()) ? 0.0 : para.getLineSpacing();

                        pt.setY(pt.getY() + lineSpacing);
                    }

                    // Each Pop matches a push guarded by the same flag, so the number of pops
                    // equals the number of pushes.
                    if (scaled) {
                        ctx.Pop();
                    }

                    if (pushed) {
                        ctx.Pop();
                    }

                    ent.canCut();

                    if (rotPushed) {
                        ctx.Pop();
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
        return;
    }

    /**
     * Fixed-size entities use their width and height scaled by 96, and others are measured. When
     * justification bounds are set, the left edge then follows the document's distinct paragraph
     * alignments.
     */
    public static Rect CalculateBounds(RichTextEntity ent, RichTextDocument doc) {
        // If the object was fixed to the size drawn, use that instead of measure a dynamic version
        Size size = Size.Empty();
        if (ent.isFixedSize()) {
            var w = ent.getWidth() * 96.0;
            var h = ent.getHeight() * 96.0;
            size = new Size(w, h);
        } else {
            size = Measure(ent, doc);
        }

        double x = ent.getPosition().getX() * 96.0;
        double y = ent.getPosition().getY() * 96.0;

        Point pt = new Point(x, y);

        if (!ent.getTextJustificationBounds().IsEmpty()) {
            x = ent.getTextJustificationBounds().getLeft() * 96.0; // sets to X
            double justificationWidth = ent.getTextJustificationBounds().getWidth() * 96.0;

            // For example, bounds 2 wide give 192 and text 100 wide gives a centerDiff of 46, so
            // Center starts at the left edge + 46 and Right at the left edge + 92.
            double centerDiff = (justificationWidth / 2) - (size.getWidth() / 2); // Moves to center
            var docParas = doc.getParagraphs();

            var alignmentList = docParas.getDistinctAlignments();

            // 3 align modes - ignore hidden
            if (alignmentList.contains(TextAlignment.Justify)) {
                pt = new Point(x, pt.getY());
            } else {
                // The left edge of the bounds is used for Justify, for no alignments, for three
                // alignments, or for two that exclude Center. A single Left, or two including
                // Center, keep the entity's own x.
                switch (alignmentList.size()) {
                    case 0:
                        pt = new Point(x, pt.getY());
                        break;
                    case 1:
                        if (alignmentList.get(0) == TextAlignment.Center) {
                            pt = new Point(x + centerDiff, pt.getY()); // Move to center
                        } else if (alignmentList.get(0) == TextAlignment.Right) {
                            pt = new Point(x + justificationWidth - size.getWidth(), pt.getY()); // Move to right edge of bounds
                        }
                        break;
                    case 2:
                        // Without a center alignment among the two, align to the left edge of the bounds.
                        if (!alignmentList.contains(TextAlignment.Center))
                            pt = new Point(x, pt.getY());
                        break;
                    case 3:
                        pt = new Point(x, pt.getY());
                        break;
                    default:
                        try {
                            // More than three distinct alignments only prints a stack trace and
                            // keeps the entity's x.
                            throw new Exception();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }

        }

        // Margins are added with zero extra width and height; the pair's first and second become
        // the width and height.
        var newSize = CommonTextHelper.CalculateSizeWithMargins(ent, size,0.0,0.0);

        return new Rect(pt, new Size(newSize.first, newSize.second));
    }

    /// <summary>
    /// Measures the size of a RichTexDocument.
    /// </summary>
    /// <param name="ent">RichTextEntity</param>
    /// <param name="doc">The RichTextDocument to perform the measuring</param>
    /// <returns></returns>
    static public Size Measure(RichTextEntity ent, RichTextDocument doc) {
        Size BoundingBox = new Size(0, 0);


        RichTextDocument cloneDoc = null;
        try {
            // Working on a clone keeps the collapse below from altering the caller's document.
            cloneDoc = doc.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        if (ent.isDisabledMultiLine()) {
            cloneDoc.collapseDownToOneParagraph();
        }

        TextMetrics tm = null;
        try {
            // A null wrap width measures the text at its natural width.
            tm = CommonTextHelper.CalculateTextMetrics(cloneDoc, TextWrapping.NoWrap, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }


        double tWidth = tm.getWidth();
        double tHeight = tm.getHeight();

        // An empty document gets a fixed width
        if (doc.isEmpty()) {
            // An empty document is 10 wide whatever the metrics say, so it still has a width to
            // draw.
            tWidth = 10;
        }

        // For example, that width of 10 at 50 percent becomes 5.
        double expandWidthFactor = ent.getExpandCondensePercentage() / 100.0f;

        tWidth *= expandWidthFactor;

        BoundingBox = new Size(tWidth, tHeight);

        return BoundingBox;
    }

    /**
     * With a wrap width, the rectangle spans the entity height and either the entity width or the
     * measured width times the factor, placed by the justification alignment. Without one, it is
     * the measured text at (x, y). Renderer whitespace is then added on all four sides.
     */
    public static Rect calculateRectangle(RichTextEntity ent, IRenderOverrides renderOverrides, double x, double y, RichTextDocument document, double expandWidthFactor, Double wrapWidth, TextMetrics textMetrics, DrawMode mode) {
        var boundRect = new Rect(0, 0, 0, 0);

        // Use this to offset if we need
        double xOffset = 0;

        // If wrapping on, draw rect is the width of the object.
        if (wrapWidth != null) {
            // Construct a fixed bouding rect of the textEntity's dimensions
            var fixedWidth = ent.getWidth() * 96.0;
            // If the text isn't fixed sized, then the width is just the textMetric width
            if (!ent.isFixedSize()) {
                fixedWidth = textMetrics.getWidth() * expandWidthFactor;
            }
            // In this branch x is ignored; the left edge comes from the print-mode position, the
            // justification bounds or zero, and the position offset is added again below.
            xOffset = 0.0;

            // Entities and files without justification bounds hold the 0x0 Rect.Empty().
            if (ent.getTextJustificationBounds().IsEmpty() || ent.getTextJustificationBounds().equals(Rect.Empty())) {

                if (mode == DrawMode.Print) {
                    xOffset = ent.getPosition().getX() * 96.0;
                }

            } else {
                xOffset = ent.getTextJustificationBounds().getLeft() * 96.0; // sets to X
                double justificationWidth = ent.getTextJustificationBounds().getWidth() * 96.0;

                double centerDiff = (justificationWidth / 2) - (fixedWidth / 2); // Moves to center
                var docParas = document.getParagraphs();

                var alignmentList = docParas.getDistinctAlignments();

                // 3 align modes - ignore hidden
                if (alignmentList.contains(TextAlignment.Justify)) {
                    // Justify takes the bounds X, with the same 96 factor used for getLeft
                    // above.
                    xOffset = ent.getTextJustificationBounds().getX() * 96.0;
                } else {
                    switch (alignmentList.size()) {
                        case 0:
                            break;
                        case 1:
                            // A single Center or Right shifts inside the bounds as in
                            // CalculateBounds, a single Left keeps the bounds' left edge, and any
                            // other single alignment resets to zero.
                            if (alignmentList.get(0) == TextAlignment.Center) {
                                xOffset = xOffset + centerDiff; // Move to center
                            } else if (alignmentList.get(0) == TextAlignment.Right) {
                                xOffset = xOffset + justificationWidth - fixedWidth; // Move to right edge of bounds
                            } else if (alignmentList.get(0) != TextAlignment.Left) {
                                xOffset = 0.0; // Default to 0
                            }
                            break;
                        // Two alignments including Center fall back to zero; two without Center,
                        // and three, keep the bounds' left edge.
                        case 2:
                            // With a center alignment among the two, default to 0.
                            if (alignmentList.contains(TextAlignment.Center))
                                xOffset = 0.0;
                            break;
                        case 3:
                            break;
                        default:
                            try {
                                throw new Exception();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // More than three distinct alignments print a stack trace and place
                            // the rectangle at zero.
                            xOffset = 0.0; // Default to 0
                    }
                }
            }


            if (renderOverrides.getPositionOffset() != null) {
                // x already holds this offset, but because x is unused in this branch the offset
                // is added here.
                xOffset += renderOverrides.getPositionOffset().get().getX();
            }

            double fixedHeight = ent.getHeight() * 96.0;

            boundRect = new Rect(xOffset, y, fixedWidth, fixedHeight);
        }
        else {
            boundRect = new Rect(x, y, textMetrics.getWidth() * expandWidthFactor, textMetrics.getHeight());
        }






        // Whitespace calculations, including the top and bottom margins
        var renderer = (ITextRenderer) RendererFactory.GetRenderer(ent.getTypeId());
        Thickness whiteSpace = renderer.CalculateWhitespace(ent);
        // For example, a height of 96 with top 2 and bottom 3 becomes 101. A negative total is
        // clamped to zero, and the width gains left and right the same way.
        double newHeight = boundRect.getHeight() + whiteSpace.getTop() + whiteSpace.getBottom();
        if (newHeight < 0) newHeight = 0;
        boundRect.setHeight(newHeight);
        double newWidth = boundRect.getWidth() + whiteSpace.getLeft() + whiteSpace.getRight();
        if (newWidth < 0) newWidth = 0;
        boundRect.setWidth(newWidth);


        return boundRect;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as is; the
        // RuntimeException return type only lets callers write throw before the call.
        throw (T) thrown;
    }

    /**
     * Shared by every Render call, so drawing through this helper is one at a time.
     */
    public static final Object renderLock = new Object();
}
