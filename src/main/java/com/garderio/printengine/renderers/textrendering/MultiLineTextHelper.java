/*
 * Measures, bounds and draws rich-text entities. Measure clones the document and picks a wrapping
 * mode from the entity flags. It lays the text out at the width divided by the expand/condense
 * factor, then scales the measured width back by that factor. CalculateBounds uses that
 * measurement or the fixed size to build the entity rectangle. Render, serialized on a shared
 * static lock, chooses hint text or the value and pushes opacity and rotation onto the drawing
 * context. It draws the background, border and placeholder, positions the text vertically, then
 * draws every wrapped line paragraph by paragraph and pops what it pushed.
 */
package com.garderio.printengine.renderers.textrendering;

import android.text.TextUtils;

import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.common.TextMetrics;
import com.garderio.printengine.renderers.AutoFitResult;
import com.garderio.printengine.renderers.DashStyles;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.IRenderOverrides;
import com.garderio.printengine.renderers.ITextRenderer;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.renderers.RasterizedDrawingContext;
import com.garderio.printengine.renderers.RenderOverride;
import com.garderio.printengine.renderers.RendererFactory;
import com.garderio.printengine.renderers.RichTextRenderer;
import com.garderio.printengine.renderers.RotateTransform;
import com.garderio.printengine.renderers.SolidColorBrush;
import com.garderio.printengine.renderers.TextFormatter;
import com.garderio.printengine.udf.entities.EntityWithDynamicProperties;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.enumerations.PositionPoint;
import com.garderio.printengine.udf.enumerations.TextWrapping;
import com.garderio.printengine.udf.enumerations.VerticalAlignment;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;
import com.garderio.printengine.udf.richtextdocument.RichTextRun;
import com.garderio.printengine.udf.serialization.InvalidOperationException;

public class MultiLineTextHelper {
    /**
     * Shared by every Render call, so only one entity is drawn at a time across threads; Measure
     * and CalculateBounds do not take it.
     */
    public static final Object lock = new Object();

    /**
     * Always returns NoChange; none of its arguments is read.
     */
    public static AutoFitResult AutoFitTextToBounds(RichTextEntity textEntity, RichTextDocument value, Size bounds) {
        return AutoFitResult.NoChange;
    }

    public static Rect CalculateBounds(RichTextEntity textEntity, RichTextDocument value) {
        Size anObject = new Size(0, 0);
        Size measureSize;

        // A fixed-size entity takes its stored width and height scaled by 96; otherwise the size
        // comes from laying the text out.
        if (textEntity.isFixedSize()) {
            measureSize = new Size((textEntity.getWidth() * 96.0),
                    (textEntity.getHeight() * 96.0));
        } else {
            measureSize = Measure(textEntity, value);
        }

        Point position = new Point(
                textEntity.getPosition().getX() * 96.0,
                textEntity.getPosition().getY() * 96.0
        );

        double areaHeight = 0;
        double areaWidth = 0;
        // Fixed size is used as is, while measured size gets margins added by CommonTextHelper,
        // starting from zero area values.
        if (textEntity.isFixedSize()) {
            areaHeight = measureSize.getHeight();
            areaWidth = measureSize.getWidth();
        } else {
            var withMargins = CommonTextHelper.CalculateSizeWithMargins(textEntity, measureSize, areaWidth, areaHeight);
            areaWidth = withMargins.first;
            areaHeight = withMargins.second;
        }

        Rect out_rect = new Rect(position, new Size(areaWidth, areaHeight));

        return out_rect;
    }

    public static Size Measure(RichTextEntity textEntity, RichTextDocument measureValue) {
        Size value = Size.Empty();

        RichTextDocument value2 = null;
        try {
            // Works on a clone so that collapsing paragraphs does not alter the caller's document.
            value2 = measureValue.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        if (textEntity.isDisabledMultiLine()) {
            value2.collapseDownToOneParagraph();
        }

        double amount = textEntity.getExpandCondensePercentage() / 100.0;

        // Text is laid out at the scaled width divided by the expand/condense factor; for example,
        // width 2 at 50% gives 2*96/0.5 = 384.
        Double wrapWidth = (textEntity.getWidth() * 96.0) / amount;
        TextWrapping textWrapping;
        // NoWrap wins when wrapping is off; WrapWithOverflow is used only when wrapping and
        // collapse are both on; otherwise plain Wrap.
        if (!textEntity.isWrapText()) {
            textWrapping = TextWrapping.NoWrap;
        } else if (textEntity.isCollapse()) {
            textWrapping = TextWrapping.WrapWithOverflow;
        } else {
            textWrapping = TextWrapping.Wrap;
        }

        TextMetrics textMetrics = null;
        try {
            textMetrics = CommonTextHelper.CalculateTextMetrics(value2, textWrapping, wrapWidth);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }

        double x = textMetrics.getWidth();
        double y = textMetrics.getHeight();

        if (measureValue.isEmpty()) { // add margins if it's zero-length string
            x = 10;
        }

        // Scales the layout width back by the factor, so a 300-wide layout at 50% reports 150; the
        // height is not scaled.
        x = (textEntity.getExpandCondensePercentage() / 100.0) * x;
        value = new Size(x, y);


        return value;
    }

    public static void Render(DrawingContext context, RichTextEntity richTextEntity, DrawMode drawMode,
                              IRenderOverrides overrides) throws InvalidOperationException,
            CloneNotSupportedException {
        synchronized (lock) {
            // Only Design mode honours the screen-visibility flag; Print and other modes continue.
            if (!richTextEntity.canShowOnScreen() && drawMode == DrawMode.Design) {
                return;
            }

            double x = 0;
            double y = 0;

            // Only Print mode starts from the entity's own position; other modes draw relative to
            // the origin.
            if (drawMode == DrawMode.Print) {
                x = richTextEntity.getPosition().getX() * 96.0;
                y = richTextEntity.getPosition().getY() * 96.0;
            }

            if (overrides.getPositionOffset() != null && overrides.getPositionOffset().isPresent()) {
                x += overrides.getPositionOffset().get().getX();
                y += overrides.getPositionOffset().get().getY();
            }

            RichTextDocument text = null;

            boolean showingHintText = false;
            // Hint text is shown only when the override asks for it, a hint exists, the entity is
            // not data bound and its value text is empty.
            if (overrides.getDrawHintText() != null && overrides.getDrawHintText().get()
                    && richTextEntity.getHintText() != null && !richTextEntity.isDataBound()
                    && TextUtils.isEmpty(richTextEntity.getValue().getText())) {
                text = richTextEntity.getHintText().clone();
                showingHintText = true;
            } else {
                text = richTextEntity.getValue().clone();

                // An empty value also counts as showing hint text, which enables the dashed
                // placeholder rectangle below even without a hint.
                if (text.isEmpty()) {
                    showingHintText = true;
                }
            }

            if (richTextEntity.isDisabledMultiLine()) {
                text.collapseDownToOneParagraph();
            }

            if (richTextEntity.isUnderline6And9()) {
                CommonTextHelper.Underline6And9(text);
            }

            // Counts the opacity pushes, all popped at the end.
            int opacityPushes = 0;
            // Opacity 0.5 applies when the entity can neither print nor cut, or when it cannot
            // print, is a template and gray-template is requested. A cuttable entity is pushed at
            // opacity 0 and drawn invisibly, and shown hint text gets 0.75.
            if ((richTextEntity.canPrint() || richTextEntity.canCut()) && ((richTextEntity.canPrint() || !richTextEntity.isTemplate() || overrides.getGrayTemplateObjects() == null) || !overrides.getGrayTemplateObjects().get())) {
                if (richTextEntity.canCut()) {
                    context.PushOpacity(0);
                    opacityPushes++;
                } else if (richTextEntity.getHintText() != null && showingHintText) {
                    context.PushOpacity(0.75);
                    opacityPushes++;
                }
            } else {
                context.PushOpacity(0.50);
                opacityPushes++;
            }

            double amount = (richTextEntity.getExpandCondensePercentage() / 100.0);

            Double wrapWidth = (richTextEntity.getWidth() * 96.0) / amount;
            TextWrapping textWrapping;

            if (!richTextEntity.isWrapText()) {
                textWrapping = TextWrapping.NoWrap;
            } else if (richTextEntity.isCollapse()) {
                textWrapping = TextWrapping.WrapWithOverflow;
            } else {
                textWrapping = TextWrapping.Wrap;
            }

            boolean clearTopWhiteSpace = richTextEntity.isTrimVerticalMargins();

            TextMetrics textMetrics = CommonTextHelper.CalculateTextMetrics(text, textWrapping, wrapWidth, clearTopWhiteSpace);

            Rect bounds = new Rect(x, y, richTextEntity.getWidth() * 96.0, richTextEntity.getHeight() * 96.0);

            // For a trimmed template, the bounds height comes from measuring a clone of the
            // template entity. The clone carries its TemplateValueText when present, so the box
            // height follows the template rather than the current text.
            if (richTextEntity.isTemplate() && clearTopWhiteSpace) {
                RichTextEntity templateObject = (RichTextEntity) richTextEntity.getTemplateEntity().clone();
                ITextRenderer renderer = (RichTextRenderer) RendererFactory.GetRenderer(templateObject.getTypeId());

                if (templateObject.containsStringPropertyKey("TemplateValueText")) {
                    String templateValueText = templateObject.getStringProperty("TemplateValueText");
                    templateObject.getValue().setText(templateValueText);
                }
                templateObject.setTrimVerticalMargins(clearTopWhiteSpace);
                Size templateSize = renderer.MeasureWithMargins(templateObject, false);

                bounds.setHeight(templateSize.getHeight());
            }

            boolean popRotation = false;
            double rotationToApply = richTextEntity.getRotation();
            if (richTextEntity.getRotation() != 0
                    || richTextEntity.getParent() != null && richTextEntity.getParent().getRotation() != 0) {
                Point anchor;

                // Outside Print mode the bounds are recentred on the raster surface, whose pixel
                // size is its width and height divided by its scale. The recentred x and y are
                // reused for the text below.
                if (drawMode != DrawMode.Print) {
                    // have to base graphic width and height off drawing object
                    RasterizedDrawingContext drawingContext = (RasterizedDrawingContext) context;
                    double graphicConvertedWidthInPixels = drawingContext.getWidth() / drawingContext.getScaleX();
                    double graphicConvertedHeightInPixels = drawingContext.getHeight() / drawingContext.getScaleY();

                    x = (graphicConvertedWidthInPixels / 2) - (bounds.getWidth() / 2);
                    y = (graphicConvertedHeightInPixels / 2) - (bounds.getHeight() / 2);

                    bounds = new Rect(x, y, bounds.getWidth(), bounds.getHeight());
                }

                anchor = bounds.GetCenter();

                // Without a parent the anchor is the centre of the bounds after rotating them
                // about their own centre. With a positively rotated parent, the parent's angle is
                // applied, and in Print mode the anchor is the parent's bounds centre.
                if (richTextEntity.getParent() == null) {
                    Rect rotatedBounds = new RotateTransform(richTextEntity.getRotation(), bounds.GetCenter().getX(),
                            bounds.GetCenter().getY()).TransformBounds(bounds);

                    anchor = rotatedBounds.GetCenter();
                } else if (richTextEntity.getParent().getRotation() > 0) {
                    rotationToApply = richTextEntity.getParent().getRotation();

                    //todo: find anchor
                    if (drawMode == DrawMode.Print) {
                        Rect parentBounds = richTextEntity.getParent().getBounds();
                        anchor = parentBounds.GetCenter();
                    }
                }

                // In Print mode a TopLeft anchor point overrides any centre chosen above.
                if (drawMode == DrawMode.Print && richTextEntity.getRotationAnchorPoint() == PositionPoint.TopLeft) {
                    anchor = bounds.getLocation();
                }

                context.PushTransform(new RotateTransform(rotationToApply, anchor.getX(), anchor.getY()));
                popRotation = true;
            }

            Color backgroundColor = richTextEntity.getBackColor();
            if (overrides.getOverrideBackColor() != null) {
                backgroundColor = overrides.getOverrideBackColor().get();
            }

            Color foregroundColor = richTextEntity.getForeColor();
            if (overrides.getOverrideForeColor() != null) {
                foregroundColor = overrides.getOverrideForeColor().get();
            }

            // swap colors unless reversed
            if (!richTextEntity.isReverseColor()) {
                Color tmp = foregroundColor;
                foregroundColor = backgroundColor;
                backgroundColor = tmp;
            }

            // Reverse colour fills the bounds with the unswapped fore colour, and the runs are
            // later painted in the back colour at full alpha.
            if (richTextEntity.isReverseColor()) {
                context.DrawRectangle(new SolidColorBrush(foregroundColor), null, bounds);
            } else if (overrides.getDrawTransparentBackground() != null
                    && overrides.getDrawTransparentBackground().get()) {
                context.DrawRectangle(new SolidColorBrush(Colors.TRANSPARENT), null, bounds);
            }

            // Pushed after the background is drawn, so this opacity affects the border, the
            // placeholder and the text but not the fill.
            if (overrides.getOpacity() != null) {
                context.PushOpacity(overrides.getOpacity().get());
                opacityPushes++;
            }

            if (richTextEntity.drawBorder()) {
                Pen pen = new Pen(new SolidColorBrush(richTextEntity.getBorderColor()), richTextEntity.getBorderWidth());
                context.DrawRectangle(null, pen, bounds);
            }

            if (drawMode == DrawMode.Design && richTextEntity.isHasError()) {
                if (overrides.getOverrideErrorBorderColor() != null && overrides.getOverrideErrorBorderWidth() != null) {
                    Pen pen = new Pen(new SolidColorBrush(overrides.getOverrideErrorBorderColor().get()),
                            overrides.getOverrideErrorBorderWidth().get());
                    context.DrawRectangle(null, pen, bounds);
                }
            }

            richTextEntity.isTemplate();
            richTextEntity.getExpandCondensePercentage();

            // The override colour is set at the document, paragraph and run levels so that no
            // level keeps its own colour.
            if (overrides.getOverrideRichTextColor() != null) {
                text.getFont().setColor(overrides.getOverrideRichTextColor().get());
                for (RichTextParagraph paragraph : text.getParagraphs()) {
                    paragraph.getFont().setColor(overrides.getOverrideRichTextColor().get());

                    for (RichTextRun run : paragraph.getRuns()) {
                        run.getFont().setColor(overrides.getOverrideRichTextColor().get());
                    }
                }
            }

            if (showingHintText) {
                if (overrides.getDrawEmptyTextRectangle() != null && overrides.getDrawEmptyTextRectangle().get()) {
                    Pen pen = new Pen(new SolidColorBrush(backgroundColor), 1);
                    pen.setDashStyle(DashStyles.getDash());
                    // Uses the entity's own height, not bounds, so a template-adjusted height does
                    // not change the placeholder.
                    context.DrawRectangle(null, pen, new Rect(x, y, richTextEntity.getWidth() * 96.0, richTextEntity.getHeight() * 96.0));
                }
            }

            // For unwrapped trimmed text, the top white space is removed by moving y up. For
            // templates, y first moves down by half the trimmed height difference between template
            // text and current text; for example, template 40 and current 30 move it down 5.
            if (!richTextEntity.isWrapText() && clearTopWhiteSpace) {
                double topWhiteSpace = textMetrics.getTopWhitespace();
                if (richTextEntity.isTemplate()) {
                    RichTextEntity currentObjectWithNoTemplateValue = richTextEntity.clone();
                    String templateValueText = "";
                    EntityWithDynamicProperties templateEntity = (EntityWithDynamicProperties) richTextEntity.getTemplateEntity();
                    if (templateEntity.containsStringPropertyKey("TemplateValueText")) {
                        templateValueText = templateEntity.getStringProperty("TemplateValueText");
                    }
                    currentObjectWithNoTemplateValue.getValue().setText(templateValueText);
                    TextMetrics currentTextMetrics = CommonTextHelper.CalculateTextMetrics(currentObjectWithNoTemplateValue.getValue(),
                            textWrapping, wrapWidth, true);

                    RichTextDocument templateDoc = ((RichTextEntity) richTextEntity.getTemplateEntity()).getValue().clone();
                    templateDoc.setText(templateValueText);
                    TextMetrics templateTextMetrics = CommonTextHelper.CalculateTextMetrics(templateDoc, textWrapping, wrapWidth, true);

                    double templateHeight = (templateTextMetrics.getHeight() - templateTextMetrics.getTopWhitespace()
                            - templateTextMetrics.getBottomWhitespace());
                    double currentHeight = (currentTextMetrics.getHeight() - currentTextMetrics.getTopWhitespace()
                            - currentTextMetrics.getBottomWhitespace());

                    double height = templateHeight - currentHeight;
                    y += (height / 2);
                }

                y -= topWhiteSpace;
            } else {
                // Alignment uses the space left in the box: with height 1 (96) and text height 60,
                // Center adds 18 and Bottom adds 36. Top leaves y as is.
                if (richTextEntity.getVerticalAlignment() == VerticalAlignment.Center) {
                    double remainingHeight = (richTextEntity.getHeight() * 96.0) - textMetrics.getHeight();

                    remainingHeight = remainingHeight / 2;

                    y += remainingHeight;
                } else if (richTextEntity.getVerticalAlignment() == VerticalAlignment.Bottom) {
                    double remainingHeight = (richTextEntity.getHeight() * 96.0) - textMetrics.getHeight();

                    y += remainingHeight;
                }
            }

            // The preview print offset is added after the bounds and border are drawn, so it moves
            // only the text.
            if (drawMode == DrawMode.Print) {
                x += RenderOverride.getPreviewPrintOffsetX() * 96.0;
                y += RenderOverride.getPreviewPrintOffsetY() * 96.0;
            }

            Point currentPoint = new Point(x, y);

            for (RichTextParagraph paragraph : text.getParagraphs()) {
                boolean isEmptyLine = TextUtils.isEmpty(paragraph.getText());

                // An empty paragraph is given measuring text so its line still has a height and
                // advances the pen, while isEmptyLine keeps it from being drawn.
                if (isEmptyLine) {
                    paragraph.setText("Wg"); // used for measurements only
                }

                TextFormatter formatter = new TextFormatter();

                if (richTextEntity.isReverseColor()) {
                    for (RichTextRun run : paragraph.getRuns()) {
                        run.getFont().setColor(backgroundColor.FromArgb((byte) 255, backgroundColor.getR(), backgroundColor.getG(), backgroundColor.getB()));
                    }
                }

                // Every paragraph wraps at the width computed by the metrics, not the raw entity
                // width.
                formatter.FormatRichTextParagraph(paragraph, textMetrics.getWrapWidth(), textWrapping, paragraph.getTextAlignment());

                int lineCount = formatter.GetNumberOfLines();
                for (int i = 0; i < lineCount; i++) {
                    TextLine line = formatter.GetLine(i);

                    try {
                        // An overflowed line under WrapWithOverflow is replaced by its collapsed
                        // form, and the original is closed at once. The finally block then closes
                        // the collapsed line.
                        if (textWrapping == TextWrapping.WrapWithOverflow && line.getHasOverflowed()) {
                            TextLine collapsedLine = line.Collapse();
                            TextLine overflowedLine = line;
                            line = collapsedLine;
                            overflowedLine.close();
                        }

                        if (!isEmptyLine) {
                            //don't draw empty lines
                            line.Draw(context, currentPoint);
                        }

                        // Each line moves the pen down by its own height, so lines stack without
                        // gaps before the paragraph spacing below.
                        currentPoint.setY(currentPoint.getY() + line.getHeight());
                    } finally {
                        line.close(); // manually dispose of line.
                    }
                }

                // add additional line spacing
                double lineSpace = Double.isNaN(paragraph.getLineSpacing()) ? 0.0 : paragraph.getLineSpacing();
                currentPoint.setY(currentPoint.getY() + lineSpace);
            }

            // pop for all transforms and opacities
            if (popRotation) {
                // Pops once for the rotation and once for each counted opacity push, so the number
                // of pops equals the number of pushes made in this call.
                context.Pop();
            }
            for (; opacityPushes > 0; opacityPushes--) {
                context.Pop();
            }
        }
    }
}
