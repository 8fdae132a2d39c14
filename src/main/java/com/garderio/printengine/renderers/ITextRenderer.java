package com.garderio.printengine.renderers;

import com.garderio.printengine.Types.Size;
import com.garderio.printengine.Types.Thickness;
import com.garderio.printengine.common.TextMetrics;
import com.garderio.printengine.renderers.textrendering.CommonTextHelper;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.enumerations.TextWrapping;

/**
 * Class ITextRenderer contains static helper methods for use with IRenderer classes that derive from ITextRenderer.
 */
public abstract class ITextRenderer extends IRenderer {
    /**
     * Instance overload with the same name as the static method below. Calls with a boolean second
     * argument bind to the static one.
     */
    public abstract Thickness CalculateWhitespace(EntityBase baseEntity);

    /**
     * Calculate the size of whitespace around the text contained in the baseEntity
     * @param useTemplateValue Override the whitespace base on the value of the TemplateValueText
     * @return the size of the whitespace
     */
    public static Thickness CalculateWhitespace(EntityBase baseEntity, boolean useTemplateValue) {

        // An entity that is not a RichTextEntity throws ClassCastException before the null check.
        RichTextEntity textObject = (RichTextEntity) baseEntity;
        if (textObject == null) {
            throw new InvalidArgumentException("textObject", "textObject cannot be null.");
        }

        // Margins are taken from the original entity before any template swap below. The later
        // adjustments are made on this returned object.
        Thickness thickness = textObject.getMargins();

        // Without vertical trimming, the margins are returned unadjusted and no text is measured.
        if (textObject.isTrimVerticalMargins()) {

            // Wrapping is taken from the original entity, even when a template is measured
            // instead.
            TextWrapping wrapping = TextWrapping.NoWrap;

            if (textObject.isWrapText()) {
                wrapping = TextWrapping.Wrap;
            }

            double topWhitespace = 0.0;
            double bottomWhitespace = 0.0;

            // Calculate the substitute for (templateValue placeholder) using template

            if (useTemplateValue && textObject.isTemplate()) {
                // Measures a clone of the template. Its text is replaced with TemplateValueText
                // when that property exists; otherwise the clone's own text is used.
                EntityBase clonedBaseObject = textObject.getTemplateEntity();
                if (clonedBaseObject != null) {
                    textObject = (RichTextEntity) clonedBaseObject;
                    textObject = textObject.clone();

                    if (((RichTextEntity) clonedBaseObject).containsStringPropertyKey("TemplateValueText")) {
                        textObject.getValue().setText(((RichTextEntity) clonedBaseObject).getStringProperty("TemplateValueText"));
                    }
                }
            }

            // Measure the text for our reference calculations
            TextMetrics textMetrics = null;
            try {
                textMetrics = CommonTextHelper.CalculateTextMetrics(
                        textObject.getValue(),
                        wrapping,
                        null,
                        true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (textMetrics != null) {
                topWhitespace = textMetrics.getTopWhitespace();
                bottomWhitespace = textMetrics.getBottomWhitespace();
            }

            // Whitespace amount applied to the margin
            thickness.setTop(thickness.getTop() - topWhitespace);
            thickness.setBottom(thickness.getBottom() - bottomWhitespace);
        }

        return thickness;
    }

    /**
     * Measures the baseEntity including its margins and whitespace.
     * @param useTemplateValue Whether the TemplateValueText of the template is taken into account.
     * @return The measured size.
     */
    public Size MeasureWithMargins(EntityBase baseEntity, boolean useTemplateValue) {
        // Size without margins and whitespace properly trimmed
        Size size = Measure(baseEntity);

        // This is the whitespace that should be in the calculated size that
        // we need to apply
        Thickness actualWhitespace = CalculateWhitespace(baseEntity, false);
        // Adds the whitespace of the entity itself; the template is never used here. For example,
        // height 50 with top 4 and bottom 3 gives 57.
        size.setHeight(actualWhitespace.getBottom() + size.getHeight());
        size.setHeight(actualWhitespace.getTop() + size.getHeight());

        // This branch requires baseEntity to be a RichTextEntity whose template entity is also a
        // RichTextEntity.
        if (useTemplateValue) {

            RichTextEntity textObject = null;
            textObject = (RichTextEntity) baseEntity;

            RichTextEntity clonedTextObject = textObject.clone();
            // Stays empty when the template has no TemplateValueText, so both clones are measured
            // with empty text.
            String calculatedTextValue = "";

            // Calculate the substitute for (templateValue placeholder) in the template
            if (((RichTextEntity) baseEntity.getTemplateEntity()).containsStringPropertyKey("TemplateValueText")) {
                calculatedTextValue = ((RichTextEntity) baseEntity.getTemplateEntity()).getStringProperty("TemplateValueText");
            }

            clonedTextObject.getValue().setText(calculatedTextValue);

            // The size of this object with the template value.
            Size boxSize = Measure(clonedTextObject);
            Thickness boxWhitespace = CalculateWhitespace(clonedTextObject, false);

            // The size of the template with the template value.
            RichTextEntity templateObject = ((RichTextEntity) baseEntity.getTemplateEntity()).clone();
            templateObject.getValue().setText(calculatedTextValue);
            Size templateSize = Measure(templateObject);
            Thickness textWhitespace = CalculateWhitespace(templateObject, false);


            // Full height of template box.
            double templateCenterLine = templateSize.getHeight() + textWhitespace.getTop() + textWhitespace.getBottom();
            // Full height of box with template value.
            double boxCenterLine = boxSize.getHeight() + boxWhitespace.getTop() + boxWhitespace.getBottom();

            // For example, template 60, box 40 and size 57 give top 30 - 20 = 10 and bottom 30 -
            // 37 = -7, clamped to 0. The height then grows by 10 to 67.
            double topMargin = templateCenterLine / 2 - boxCenterLine / 2;
            double bottomMargin = templateCenterLine / 2 - (size.getHeight() - boxCenterLine / 2);


            // Negative differences are clamped to zero, so only positive gaps add height.
            if (topMargin < 0) {
                topMargin = 0;
            }

            if (bottomMargin < 0) {
                bottomMargin = 0;
            }

            // Adding needed correction so the box looks like the template
            size.setHeight(size.getHeight() + Math.abs(bottomMargin - topMargin));
        }

        return size;
    }

    /**
     * Calculate the size of a text bounding box that bounds text.
     * The size is restricted only if IsWrapText is true.
     * @param multilineTextRenderer The text renderer.
     * @param textObject The text entity.
     * @param size The calculated size of the text.
     * @return The size of the bounding box.
     */
    public static Size CalculateMultilineRestrictedSize(ITextRenderer multilineTextRenderer, RichTextEntity textObject, Size size) {
        if (textObject == null) {
            throw new InvalidArgumentException("textObject", "textObject cannot be null.");
        }

        // Without wrapping, a copy of the measured size is returned unchanged.
        Size m_codeSizeRestrict = new Size(size.getWidth(), size.getHeight());

        if (textObject.isWrapText()) {
            // The box dimensions are in inches and converted at 96 dpi.
            Size m_sizeRestrict = new Size(
                    ExtensionMethods.InchesToDots(textObject.getWidth()),
                    ExtensionMethods.InchesToDots(textObject.getHeight()));

            // Growth is capped at the maximum height and shrinking stops at the minimum. For
            // example, a 96 box measuring 150 with a max of 120 gives 120, and one measuring 50
            // with a min of 72 gives 72.
            if (textObject.canVerticallyAutoSizeWithWrap()) {
                double maxHeight = ExtensionMethods.InchesToDots(textObject.getMaxAutoSizeDoubleHeightWithWrap());
                double minHeight = ExtensionMethods.InchesToDots(textObject.getMinAutoSizeDoubleHeightWithWrap());

                double calculatedHeight = size.getHeight();

                // Make sure the automatic size change is clipped and doesn't exceed the actual limitations of the textbox dimensions.
                if (calculatedHeight > m_sizeRestrict.getHeight()) {
                    // The box will grow vertically up to "MaxHeight".
                    calculatedHeight = Math.min(calculatedHeight, maxHeight);
                } else if (calculatedHeight < m_sizeRestrict.getHeight()) {
                    // The box will shrink vertically up to "MinHeight".
                    calculatedHeight = Math.max(calculatedHeight, minHeight);
                }

                // When wrapping, the width is always the box width.
                m_codeSizeRestrict = new Size(m_sizeRestrict.getWidth(), calculatedHeight);
            } else {
                // Without vertical auto-size, the measured size is ignored and the box size is
                // used as is.
                m_codeSizeRestrict = new Size(m_sizeRestrict.getWidth(), m_sizeRestrict.getHeight());
            }
        }

        return m_codeSizeRestrict;
    }

}
