package com.garderio.printengine.renderers.AutoFit;

import android.util.Pair;

import com.garderio.printengine.Types.Size;
import com.garderio.printengine.renderers.AutoFitResult;
import com.garderio.printengine.renderers.textrendering.CommonTextHelper;
import com.garderio.printengine.renderers.textrendering.SingleLineTextHelper;
import com.garderio.printengine.udf.UdfFont;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;
import com.garderio.printengine.udf.richtextdocument.RichTextRun;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Fits text into bounds by changing its font size. Sizes are in standard units, 96 per inch. The
 * size of the first run of the first paragraph is the reference; every run changes in the same
 * proportion, so runs keep their relative sizes.
 */
public class AutoFitEngine {
    public static AutoFitEngine instance;

    public static AutoFitEngine getInstance() {
        if (instance == null) {
            instance = new AutoFitEngine();
        }
        return instance;
    }

    /**
     * Fits the text on one line, growing it when it is smaller than the bounds.
     * @see #SingleLineAutoFitTextToBounds(RichTextEntity, RichTextDocument, Size, boolean, boolean)
     */
    public AutoFitResult SingleLineAutoFitTextToBounds(RichTextEntity textEntity, RichTextDocument value, Size bounds) {
        return SingleLineAutoFitTextToBounds(textEntity, value, bounds, true, false);
    }

    /**
     * Changes the font size of value until the text, laid out on one line as textEntity lays it
     * out (margins included), just fits bounds. Too large text shrinks in rough steps until it
     * fits or reaches CommonTextHelper.MinFontSize, then grows back in fine steps while it still
     * fits, never past its starting size. Text that fits grows in rough, then fine steps, up to the
     * entity's maximum font size.
     * @param textEntity The entity whose layout settings apply.
     * @param value The document whose font sizes change, normally the entity's value.
     * @param bounds The size to fit.
     * @param allowIncrease Whether text that fits may grow.
     * @param limitToOriginalFontSize Whether growing stops at the entity's original line-mode
     *                                font size, when it has one.
     * @return What changed.
     */
    public AutoFitResult SingleLineAutoFitTextToBounds(RichTextEntity textEntity, RichTextDocument value, Size bounds,
            boolean allowIncrease, boolean limitToOriginalFontSize) {
        double startSize = value.getParagraphs().get(0).getRuns().get(0).getFont().getSize();
        double rough = CommonTextHelper.IncrementFontSizeRough;
        double fine = CommonTextHelper.IncrementFontSizeFine;

        if (!fits(textEntity, value, bounds)) {
            double size = startSize;
            while (!fits(textEntity, value, bounds) && size > CommonTextHelper.MinFontSize) {
                double next = Math.max(size - rough, CommonTextHelper.MinFontSize);
                changeFontSize(value, size, next);
                size = next;
            }
            if (!fits(textEntity, value, bounds)) {
                return AutoFitResult.MinimumFontSizeReached;
            }
            size = growWhileFits(textEntity, value, bounds, size, fine, startSize);
            return size < startSize ? AutoFitResult.FontSizeReduced : AutoFitResult.NoChange;
        }

        if (!allowIncrease) {
            return AutoFitResult.NoChange;
        }

        double maxSize = textEntity.getMaxFontSize();
        double originalSize = textEntity.getOriginalFontSizeForLinemodeAutosizeFont();
        boolean limitedByOriginal = limitToOriginalFontSize && originalSize > 0 && originalSize < maxSize;
        if (limitedByOriginal) {
            maxSize = originalSize;
        }
        double size = growWhileFits(textEntity, value, bounds, startSize, rough, maxSize);
        size = growWhileFits(textEntity, value, bounds, size, fine, maxSize);
        if (size == startSize) {
            return AutoFitResult.NoChange;
        }
        return limitedByOriginal && size + fine > maxSize ? AutoFitResult.OriginalFontSizeReached : AutoFitResult.FontSizeIncreased;
    }

    /**
     * Grows the text by step while the grown text fits and stays at or below maxSize; returns the
     * size reached. A step that no longer fits is undone.
     */
    public static double growWhileFits(RichTextEntity textEntity, RichTextDocument value, Size bounds, double size, double step, double maxSize) {
        while (size + step <= maxSize) {
            changeFontSize(value, size, size + step);
            if (!fits(textEntity, value, bounds)) {
                changeFontSize(value, size + step, size);
                break;
            }
            size += step;
        }
        return size;
    }

    /**
     * Whether the text with its margins, measured on one line, is no larger than bounds.
     */
    public static boolean fits(RichTextEntity textEntity, RichTextDocument value, Size bounds) {
        Size size = SingleLineTextHelper.Measure(textEntity, value);
        Pair<Double, Double> withMargins = CommonTextHelper.CalculateSizeWithMargins(textEntity, size, 0.0, 0.0);
        return withMargins.first <= bounds.getWidth() && withMargins.second <= bounds.getHeight();
    }

    /**
     * Scales the font of every run by toSize / fromSize. A font object shared by several runs
     * changes once.
     */
    public static void changeFontSize(RichTextDocument value, double fromSize, double toSize) {
        Set<UdfFont> fonts = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RichTextParagraph paragraph : value.getParagraphs()) {
            for (RichTextRun run : paragraph.getRuns()) {
                if (fonts.add(run.getFont())) {
                    run.getFont().setSize(run.getFont().getSize() * toSize / fromSize);
                }
            }
        }
    }
}
