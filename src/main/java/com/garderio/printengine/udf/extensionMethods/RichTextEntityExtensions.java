/*
 * Sizes a text line that sits inside a zone container, and both methods require the line's parent
 * to be a ZoneContainerEntity. For plain lines, SetRichTextBoundsForZoneContainer measures the
 * text unwrapped and sets the height and width from that measurement. For auto-fit lines it calls
 * AutoFitTextToZoneBounds, which changes the font size to fit the width and the height still free
 * in the container. It then applies the newly measured size, or reverts the font when a fixed-size
 * container would overflow. Measurements come from the renderer for the line's shape type in dots
 * and are converted to inches.
 */
package com.garderio.printengine.udf.extensionMethods;

import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.renderers.AutoFit.AutoFitEngine;
import com.garderio.printengine.renderers.ExtensionMethods;
import com.garderio.printengine.renderers.IRenderer;
import com.garderio.printengine.renderers.RendererFactory;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;

import java.util.stream.Collectors;

public class RichTextEntityExtensions {

    public static void SetRichTextBoundsForZoneContainer(RichTextEntity richTextEntity) {
        if (richTextEntity == null) {
            throw new IllegalArgumentException("nameof(richTextEntity) cannot be null");
        }

        if (richTextEntity.getParent() == null || !(richTextEntity.getParent() instanceof ZoneContainerEntity)) {
            throw new IllegalArgumentException("Text entity does not have a parent zone container.");
        }

        ZoneContainerEntity parentContainer = (ZoneContainerEntity) richTextEntity.getParent();

        // Wrapping stays off during measurement so that the result is the single-line extent. It
        // is turned back on after the width is set.
        if (!richTextEntity.isAutoFit()) {
            richTextEntity.setWrapedText(false);
            IRenderer renderer = RendererFactory.GetRenderer(richTextEntity.getShapeTypeId());
            renderer.Measure(richTextEntity);
            Size singleLine = new Size(
                    ExtensionMethods.DotsToInches(renderer.Measure(richTextEntity).getWidth()),
                    ExtensionMethods.DotsToInches(renderer.Measure(richTextEntity).getHeight()));
            richTextEntity.setRenderedWidthInLinemode(singleLine.getWidth());

            richTextEntity.setHeight(singleLine.getHeight());

            double newWidth;
            // In fixed-size containers a line is never narrower than the container, while
            // elsewhere it is as wide as its text.
            if (parentContainer.getIsFixedSize())
                newWidth = Math.max(singleLine.getWidth(), ZoneContainerExtension.RotatedBoundsInInches(parentContainer).getWidth());
            else
                newWidth = singleLine.getWidth();

            richTextEntity.setWidth(newWidth);
            richTextEntity.setWrapedText(true);
        } else {
            // Only the first run of the first paragraph is read, so the text must hold at least
            // one paragraph and one run. This font size shows whether auto-fit changed anything.
            double originalFontSize = richTextEntity.getValue().getParagraphs().get(0).getRuns().get(0).getFont().getSize();

            // Empty text is not auto-fitted, so it always takes the early return below.
            if (!"".equals(richTextEntity.getValue().getText())) {
                AutoFitTextToZoneBounds(richTextEntity);
            }

            if (originalFontSize == richTextEntity.getValue().getParagraphs().get(0).getRuns().get(0).getFont().getSize()) {
                // Early exit if the text didn't get adjusted (it didn't need to)
                return;
            }

            boolean fixedSize = parentContainer.getIsFixedSize();
            IRenderer shapeRenderer = RendererFactory.GetRenderer(richTextEntity.getShapeTypeId());
            Size finalDimensions = new Size(
                    ExtensionMethods.DotsToInches(shapeRenderer.Measure(richTextEntity).getWidth()),
                    ExtensionMethods.DotsToInches(shapeRenderer.Measure(richTextEntity).getHeight()));

            if (fixedSize) {
                // On failure only the font size is restored, and the height and width keep their
                // previous values.
                boolean wouldFitVerticalWhenScaled = ZoneContainerExtension.GetMaxHeight(parentContainer) <= ZoneContainerExtension.RotatedBoundsInInches(parentContainer).getHeight();

                if (!wouldFitVerticalWhenScaled) {
                    // Revert if the text would not fit vertically, and reset the original font size
                    richTextEntity.getValue().getParagraphs().get(0).getRuns().get(0).getFont().setSize(originalFontSize);
                } else {
                    richTextEntity.setHeight(finalDimensions.getHeight());
                    richTextEntity.setRenderedWidthInLinemode(finalDimensions.getWidth());
                    double newWidth = Math.max(finalDimensions.getWidth(), ZoneContainerExtension.RotatedBoundsInInches(parentContainer).getWidth());
                    richTextEntity.setWidth(newWidth);
                }
            } else {
                // Non-fixed containers take the measured width, and the height is not updated on
                // this path.
                richTextEntity.setWidth(finalDimensions.getWidth());
            }
        }
    }

    /**
     * Changes the font size of an auto-fit line so that a single line fits the container width and
     * the height still free in the container. Lines that are not auto-fit are left unchanged.
     */
    public static void AutoFitTextToZoneBounds(RichTextEntity richTextEntity) {
        if (richTextEntity == null) {
            throw new IllegalArgumentException("nameof(richTextEntity) cannot be null");
        }

        if (!(richTextEntity.getParent() instanceof ZoneContainerEntity)) {
            throw new IllegalArgumentException("Text entity does not have a parent zone container.");
        }

        if (!richTextEntity.isAutoFit()) return;
        // The bounds width is 0.02 in less than the container's rotated width.
        final double SCALING_FACTOR = 0.02;
        Rect bounds = new Rect(richTextEntity.getPosition(), new Size(richTextEntity.getWidth(), richTextEntity.getHeight()));

        boolean fixedSize = ((ZoneContainerEntity) richTextEntity.getParent()).getIsFixedSize();
        // Slightly reduce the width of the bounds
        bounds.setWidth(ZoneContainerExtension.RotatedBoundsInInches((ZoneContainerEntity) richTextEntity.getParent()).getWidth() - SCALING_FACTOR);
        // Scale the bounds height, more when the container has a fixed size
        double scaleFactor = fixedSize ? 2.0 : 1.01;
        // A 0.25 in line gets 0.5 in bounds in a fixed-size container and 0.2525 in otherwise.
        bounds.setHeight(bounds.getHeight() * scaleFactor);

        double prevLinesHeight = 0.0;
        // Sums up the heights of all text lines of the parent zone container
        for (RichTextEntity line : ((ZoneContainerEntity) richTextEntity.getParent()).getLabelEntities().stream().filter(l -> l instanceof RichTextEntity).map(l -> (RichTextEntity) l).collect(Collectors.toList())) {
            prevLinesHeight += line.getHeight();
        }
        // The heights of every text line in the parent's list are subtracted from the container
        // height. A 2.0 in container with 1.8 in of lines leaves 0.2, which caps the 0.5 bounds
        // above to 0.2.
        double remainingZoneHeight = ZoneContainerExtension.RotatedBoundsInInches((ZoneContainerEntity) richTextEntity.getParent()).getHeight() - prevLinesHeight;
        // Zone is already full if there is no room for this line
        if (remainingZoneHeight > 0.0) {
            // Limit the bounds height to the remaining height of the zone
            bounds.setHeight(Math.min(bounds.getHeight(), remainingZoneHeight));

            // Sizes are converted from inches at 96 units per inch before reaching the auto-fit
            // engine, so 0.2 in becomes 19.2.
            AutoFitEngine.getInstance().SingleLineAutoFitTextToBounds(
                    richTextEntity,
                    richTextEntity.getValue(),
                    new Size(bounds.getWidth() * 96.0, bounds.getHeight() * 96.0), true, false);

            // If original font size was specified, check to see if a resize was needed and reduce the text back to the original size
            if (richTextEntity.getOriginalFontSizeForLinemodeAutosizeFont() > 0.0 && fixedSize &&
                    richTextEntity.getValue().getParagraphs().get(0).getRuns().get(0).getFont().getSize() > richTextEntity.getOriginalFontSizeForLinemodeAutosizeFont())
                richTextEntity.getValue().getParagraphs().get(0).getRuns().get(0).getFont().setSize(richTextEntity.getOriginalFontSizeForLinemodeAutosizeFont());
        }
    }
}
