/*
 * Measures rich text documents by handing each paragraph to a TextFormatter and adding its lines
 * into one TextMetrics, then derives entity sizes from those metrics. CalculateTextMetrics does
 * the work; the shorter overloads supply the shared formatter, visible-character measurement and,
 * in one case, no vertical trimming. CalculateMetricsWithMargins removes top and bottom whitespace
 * from the height and, for templated entities that trim margins, adds back a margin difference
 * measured from the template's text. CalculateSizeWithMargins adds renderer insets and the height
 * adjustment. Each paragraph is formatted before its lines are read, and the static lock keeps
 * concurrent callers from interleaving those calls.
 */
package com.garderio.printengine.renderers.textrendering;

import android.util.Pair;

import com.garderio.printengine.Types.Size;
import com.garderio.printengine.Types.Thickness;
import com.garderio.printengine.common.TextMetrics;
import com.garderio.printengine.renderers.ExtensionMethods;
import com.garderio.printengine.renderers.ITextRenderer;
import com.garderio.printengine.renderers.RendererFactory;
import com.garderio.printengine.renderers.TextFormatter;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.enumerations.TextWrapping;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;
import com.garderio.printengine.udf.serialization.InvalidOperationException;

public class CommonTextHelper {
    /**
     * Static and public, so a single formatter is shared by every caller that passes no formatter;
     * the constructor below replaces it.
     */
    public static TextFormatter sharedTextFormatter;
    public static TextFormatter getTextFormatter() {
        // When nothing has been set, each call returns a new TextFormatter without storing it.
        return sharedTextFormatter == null ? new TextFormatter() : sharedTextFormatter;
    }
    public static void setTextFormatter(TextFormatter value) {
        sharedTextFormatter = value;
    }

    public CommonTextHelper() {
        // Creating any instance replaces the static shared formatter for all callers.
        sharedTextFormatter = new TextFormatter();
    }
    /**
     * Cap on the wrap width handed to the formatter; a null wrap width or a larger one becomes
     * this value.
     */
    public static final double MAX_PARAGRAPH_WIDTH = 3579139;
    public static final double DEFAULT_FONT_HINTING_SIZE = 12.0;
    public static final double EMPTY_TEXT_WIDTH = 10.0;
    public static final double IncrementFontSizeRough = 6.666666666666667;
    public static final double IncrementFontSizeFine = 0.19999999999999998;
    /**
     * Works out to 12 / 9, about 1.333.
     */
    public static final double MinFontSize = DEFAULT_FONT_HINTING_SIZE / 9.0;

    public static TextMetrics CalculateTextMetrics(
            TextFormatter textFormatter,
            RichTextDocument doc,
            TextWrapping wrap,
            Double wrapWidth,
            boolean removeVerticalMargins,
            boolean measureVisibleChars) {
        synchronized (lock) {
            if (textFormatter == null) {
                textFormatter = getTextFormatter();
            }

            TextMetrics result = new TextMetrics();
            int count = 0;

            // With no paragraphs, the caller's document is given empty text, so the loop iterates
            // over whatever paragraphs setText creates.
            if (doc.getParagraphs().size() == 0) {
                doc.setText("");
            }

            // walk from paragraph to paragraph
            boolean isFirstLine = true;
            boolean isFirstPara = true;
            for (RichTextParagraph para : doc.getParagraphs()) {
                double drawnParagraphFontSize = (para.getRuns().size() == 1)
                        ? para.getRuns().get(0).getFont().getSize()
                        : para.getFont().getSize();
                // Compared by reference. With NoWrap and trimming, bottom whitespace is set from
                // every line of this paragraph, so the value from its last line remains.
                boolean isLastPara = doc.getParagraphs().getLastOrDefault() == para;
                // give the paragraph to our formatter
                textFormatter.FormatRichTextParagraph(
                        para,
                        (wrapWidth != null && wrapWidth <= MAX_PARAGRAPH_WIDTH
                                ? wrapWidth
                                : MAX_PARAGRAPH_WIDTH),
                        wrap,
                        para.getTextAlignment());
                try {
                    // If the formatter reports a failure, the paragraph adds no lines, but its
                    // line spacing is still added below.
                    count = textFormatter.GetNumberOfLines();
                } catch (InvalidOperationException ex) {
                    ex.printStackTrace();
                    count = 0;
                }
                // walk from line to line
                for (int l = 0; l < count; l++) {
                    TextLine line;
                    try {
                        // A line that cannot be fetched is skipped and adds nothing to the totals.
                        line = textFormatter.GetLine(l);
                    } catch (InvalidOperationException e) {
                        e.printStackTrace();
                        continue;
                    }

                    try {

                    // Only NoWrap and WrapWithOverflow change anything here; any other mode
                    // measures the line as it was formatted.
                    switch (wrap) {
                        case NoWrap:
                            if (removeVerticalMargins) {
                                // only use the original top value from the first line
                                if (isFirstLine) {
                                    result.setTopWhitespace(line.getWhiteSpaceTop());
                                    isFirstLine = false;
                                }
                                if (isLastPara) {
                                    result.setBottomWhitespace(line.getWhiteSpaceBottom());
                                }
                            }
                            break;

                        case WrapWithOverflow:
                            // only an overflowed line is replaced by its collapsed form
                            if (line.getHasOverflowed() && measureVisibleChars) {
                                // The collapsed line takes the original's place; the original is
                                // closed here and the replacement is closed by the finally below.
                                TextLine oldLine = line;
                                line = oldLine.Collapse();
                                oldLine.close();
                            }
                            break;

                        default:
                            break;
                    }

                        // increment the overall size
                        result.setHeight(result.getHeight() + line.getHeight());
                        // NoWrap counts trailing whitespace in the width, while the wrapping modes
                        // do not. Example: lines of width 80 and 120 give a width of 120, while
                        // their heights add up.
                        result.setWidth(Math.max(
                                result.getWidth(),

                                (wrap != TextWrapping.NoWrap
                                        ? line.getWidth()
                                        : line.getWidthIncludingTrailingWhitespace())));
                        // Start keeps the smallest line start across all lines of all paragraphs.
                        result.setStart(Math.min(result.getStart(), line.Start()));
                    } catch (InvalidOperationException e) {
                        e.printStackTrace();
                    } finally {
                        // Each fetched line is closed even when reading its metrics throws.
                        line.close();
                    }
                }
                // A NaN line spacing counts as zero.
                double lineSpacingAmount = Double.isNaN(para.getLineSpacing())
                        ? 0
                        : para.getLineSpacing();

                // Negative spacing is skipped only for the first paragraph. Example: spacing of -2
                // on two paragraphs subtracts 2 once, while positive spacing is added for every
                // paragraph, the first included.
                if (!isFirstPara || !(lineSpacingAmount < 0)) {
                    result.setHeight(result.getHeight() + (lineSpacingAmount));
                }
                isFirstPara = false;
            }

            // With a wrap width, the result records it capped at MAX_PARAGRAPH_WIDTH; without one,
            // it records the measured width.
            result.setWrapWidth((wrapWidth != null) ? Math.min(wrapWidth, MAX_PARAGRAPH_WIDTH)
                    : result.getWidth());
            if (measureVisibleChars
                    && (wrap == TextWrapping.Wrap || wrap == TextWrapping.WrapWithOverflow)) {
                // In wrapping modes the width is clamped to the wrap width. Example: a 250-wide
                // line under a wrap width of 200 reports 200.
                result.setWidth(Math.min(result.getWrapWidth(), result.getWidth()));
            }
            return result;
        }
    }

    /**
     * Measures the document without wrapping, trimming whitespace only when the entity asks for
     * it, then subtracts the recorded top and bottom whitespace from the height.
     */
    public static TextMetrics CalculateMetricsWithMargins(
            RichTextDocument doc, Double maxWidth, RichTextEntity entity) {
        boolean originalTrimVerticalMargins = entity.isTrimVerticalMargins();
        TextMetrics entityMetrics = null;

        try {
            // Any failure gives an empty TextMetrics instead of an exception.
            entityMetrics =
                    CalculateTextMetrics(
                        doc,
                        TextWrapping.NoWrap,
                        maxWidth,
                            originalTrimVerticalMargins);
        } catch (Exception ex) {
            ex.printStackTrace();
            entityMetrics = new TextMetrics();
        }

        double height = entityMetrics.getHeight();
        height = height - (entityMetrics.getTopWhitespace() + entityMetrics.getBottomWhitespace());
        entityMetrics.setHeight(height);

        // The extra margin is added only when both this entity and its template trim vertical
        // margins.
        if (originalTrimVerticalMargins && entity.isTemplate()) {
            RichTextEntity templateRichTextEntity =
                    (RichTextEntity) entity.getTemplateEntity();

            if (templateRichTextEntity.isTrimVerticalMargins()) {
                TextMetrics templateMetrics = null;
                TextMetrics entityTextMetrics = null;

                // The TemplateValueText override is set on the result of clone(), not on the
                // template entity itself.
                RichTextEntity originalEntity = templateRichTextEntity.clone();

                if (templateRichTextEntity.containsStringPropertyKey(
                        "TemplateValueText")) {
                    String templateValueText =
                            templateRichTextEntity.getStringProperty(
                                    "TemplateValueText");
                    originalEntity.getValue().setText(templateValueText);
                }

                try {
                    // Two trimmed measurements of the same text: one with the template's
                    // formatting, one with a clone of this document's formatting.
                    templateMetrics =
                            CalculateTextMetrics(
                                originalEntity.getValue(),
                                TextWrapping.NoWrap,
                                maxWidth,
                                        true);

                    RichTextDocument newDocument = doc.clone();
                    newDocument.setText(originalEntity.getValue().getText());

                    entityTextMetrics =
                            CalculateTextMetrics(
                                newDocument,
                                TextWrapping.NoWrap,
                                maxWidth,
                                        true);
                } catch (Exception ex) {

                    ex.printStackTrace();
                    // If either measurement fails, the whitespace-stripped height is returned
                    // without the template adjustment.
                    return entityMetrics;
                }

                double templateVisibleHeight =
                        templateMetrics.getHeight()
                                - templateMetrics.getTopWhitespace()
                                - templateMetrics.getBottomWhitespace();

                double textVisibleHeight =
                        entityTextMetrics.getHeight()
                                - entityTextMetrics.getBottomWhitespace()
                                - entityTextMetrics.getTopWhitespace();

                // Example: template visible height 20, text visible height 12, entity height 14
                // give top 10 - 6 = 4 and bottom 10 - (14 - 6) = 2, so the height grows by |2 - 4|
                // = 2 to 16.
                double remainingTopMargin = (templateVisibleHeight / 2) - (textVisibleHeight / 2);
                double remainingBottomMargin =
                        (templateVisibleHeight / 2) - (entityMetrics.getHeight() - textVisibleHeight / 2);

                // Negative margins become zero before their difference is taken.
                if (remainingTopMargin < 0) {
                    remainingTopMargin = 0;
                }

                if (remainingBottomMargin < 0) {
                    remainingBottomMargin = 0;
                }

                entityMetrics.setHeight(
                        entityMetrics.getHeight()
                                + Math.abs(remainingBottomMargin - remainingTopMargin));
            }
        }
        return entityMetrics;
    }

    /**
     * Adds the renderer's whitespace and the entity's height adjustment to the given size.
     */
    public static Pair<Double, Double> CalculateSizeWithMargins(
            RichTextEntity entity,
            Size size,
            double initialWidth,
            double initialHeight) {
            double curWidth;
            double curHeight;

            // The renderer registered for the entity's type id must implement ITextRenderer, or
            // this cast throws.
            Thickness insets =
                    ((ITextRenderer) RendererFactory.GetRenderer(entity.getTypeId()))
                            .CalculateWhitespace(entity);
            // The height adjustment is in points and is converted to screen dots before the insets
            // and the measured height are added.
            curHeight = ExtensionMethods.PointsToScreenDots(entity.getHeightAdjustment()) + (insets.getBottom() + insets.getTop()) + size.getHeight();
            if (curHeight < 0) {
                // If the font size is really small we may get height values that are
                // negative
                curHeight = 1.5;
            }
            curWidth = insets.getRight() + insets.getLeft() + size.getWidth();

            // A negative width becomes 0, whereas a negative height becomes 1.5.
            if (curWidth < 0) {
                curWidth = 0;
            }
            return new Pair<>(curWidth, curHeight);
        }

    public static TextMetrics CalculateTextMetrics(
            TextFormatter textFormatter,
            RichTextDocument doc,
            TextWrapping wrap,
            Double wrapWidth,
            boolean removeVerticalMargins) {
        // Visible-character measurement is turned on by default.
        return CalculateTextMetrics(textFormatter, doc, wrap, wrapWidth, removeVerticalMargins, true);
    }

    public static TextMetrics CalculateTextMetrics(
            RichTextDocument doc, TextWrapping wrap, Double wrapWidth) {
        // Uses the shared formatter, or a new one, and keeps vertical margins.
        return CalculateTextMetrics(getTextFormatter(), doc, wrap, wrapWidth, false);
    }

    public static TextMetrics CalculateTextMetrics(
            RichTextDocument doc,
            TextWrapping wrap,
            Double maxWidth,
            boolean removeVerticalMargins) {
        return CalculateTextMetrics(
                getTextFormatter(), doc, wrap, maxWidth, removeVerticalMargins);
    }

    public static void Underline6And9(RichTextDocument doc) {
    }

    /**
     * Static monitor for CalculateTextMetrics. Although it is declared last, it is set when the
     * class initializes, before any method runs.
     */
    public static final Object lock = new Object();
}
