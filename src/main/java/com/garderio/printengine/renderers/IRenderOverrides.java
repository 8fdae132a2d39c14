package com.garderio.printengine.renderers;

import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Point;

import app.render.PlaceholderMode;

import java.util.Optional;

 /**
 * Class used to provide values to override certain operations during rendering
 */

public abstract class IRenderOverrides {

    /**
     * Overrides the ForeColor of the baseEntity during the rendering operation
     */
    public Optional<Color> overrideForeColor;
    /**
     * Optional fields start as null, not empty, until set. BarcodeRenderer skips this override
     * only when it is null and calls get() otherwise, so a set Optional must hold a color.
     */
    public Optional<Color> getOverrideForeColor() { return overrideForeColor; }
    public void setOverrideForeColor(Optional<Color> value) { overrideForeColor = value; }

    /**
     * Overrides the backcolor of the baseEntity during the rendering operation
     */
    public Optional<Color> overrideBackColor;
    public Optional<Color> getOverrideBackColor() { return overrideBackColor; }
    public void setOverrideBackColor(Optional<Color> value) { overrideBackColor = value; }

    /**
     * Change whether or not to draw the text rectangle
     */
    public Optional<Boolean> drawEmptyTextRectangle;
    public Optional<Boolean> getDrawEmptyTextRectangle() { return drawEmptyTextRectangle; }
    public void setDrawEmptyTextRectangle(Optional<Boolean> value) { drawEmptyTextRectangle = value; }

    /**
     * Overrides the rich text color during the rendering operation
     */
    public Optional<Color> overrideRichTextColor;
    public Optional<Color> getOverrideRichTextColor() { return overrideRichTextColor; }
    public void setOverrideRichTextColor(Optional<Color> value) { overrideRichTextColor = value; }

    /**
     * Indicates whether or not to draw a transparent background
     */
    public Optional<Boolean> drawTransparentBackground;
    public Optional<Boolean> getDrawTransparentBackground() { return drawTransparentBackground; }
    public void setDrawTransparentBackground(Optional<Boolean> value) { drawTransparentBackground = value; }

    /**
     * Indicates whether or not image should be converted to monochrome
     */
    public Optional<Boolean> monochromizeImage;
    public Optional<Boolean> getMonochromizeImage() { return monochromizeImage; }
    public void setMonochromizeImage(Optional<Boolean> value) { monochromizeImage = value; }

    /**
     * Offset for the position of the baseEntity
     */
    public Optional<Point> positionOffset;
    /**
     * BarcodeRenderer adds this offset in dots, after its 96-dpi conversion, in every draw mode.
     */
    public Optional<Point> getPositionOffset() { return positionOffset; }
    public void setPositionOffset(Optional<Point> value) { positionOffset = value; }

    /**
     * Overrides the pen of the baseEntity during the rendering operation
     */
    public Optional<Pen> overridePen;
    public Optional<Pen> getOverridePen() { return overridePen; }
    public void setOverridePen(Optional<Pen> value) { overridePen = value; }

    /**
     * Represents the opacity for the baseEntity during the rendering operation
     */
    public Optional<Double> opacity;
    public Optional<Double> getOpacity() { return opacity; }
    public void setOpacity(Optional<Double> value) { opacity = value; }

    /**
     * Override for the placeholder mode on image placeholders
     */
    public PlaceholderMode imagePlaceholderMode;
    /**
     * Not an Optional; null here means no override.
     */
    public PlaceholderMode getImagePlaceholderMode() { return imagePlaceholderMode; }
    public void setImagePlaceholderMode(PlaceholderMode value) { imagePlaceholderMode = value; }

    /**
     * Override for the source image on image placeholders
     */
    public BitmapImage imagePlaceholderSource;
    /**
     * Not an Optional; null here means no override.
     */
    public BitmapImage getImagePlaceholderSource() { return imagePlaceholderSource; }
    public void setImagePlaceholderSource(BitmapImage value) { imagePlaceholderSource = value; }

    /**
     * Indicates whether or not to draw hint text
     */
    public Optional<Boolean> drawHintText;
    public Optional<Boolean> getDrawHintText() { return drawHintText; }
    public void setDrawHintText(Optional<Boolean> value) { drawHintText = value; }

    /**
     * Ability to stop the renderer from drawing the cut outline of objects
     */
    public Optional<Boolean> hideCutOutline;
    public Optional<Boolean> getHideCutOutline() { return hideCutOutline; }
    public void setHideCutOutline(Optional<Boolean> value) { hideCutOutline = value; }

    /**
     * Ability to control drawing of group entity cut elements.
     */
    public Optional<Boolean> drawGroupEntityCutElements;
    /**
     * The accessor names carry a "b" prefix that the field does not have.
     */
    public Optional<Boolean> getbDrawGroupEntityCutElements() { return drawGroupEntityCutElements; }
    public void setbDrawGroupEntityCutElements(Optional<Boolean> value) { drawGroupEntityCutElements = value; }

    /**
     * Overrides the error border color during the rendering operation
     */
    public Optional<Color> overrideErrorBorderColor;
    public Optional<Color> getOverrideErrorBorderColor() { return overrideErrorBorderColor; }
    public void setOverrideErrorBorderColor(Optional<Color> value) { overrideErrorBorderColor = value; }

    /**
     * Overrides the error border width during the rendering operation
     */
    public Optional<Double> overrideErrorBorderWidth;
    public Optional<Double> getOverrideErrorBorderWidth() { return overrideErrorBorderWidth; }
    public void setOverrideErrorBorderWidth(Optional<Double> value) { overrideErrorBorderWidth = value; }

    /**
     * Indicates whether or not to override the line mode property of the text entity
     */
    public Optional<Boolean> overrideShowLinemodeLines;
    public Optional<Boolean> getOverrideShowLinemodeLines() { return overrideShowLinemodeLines; }
    public void setOverrideShowLinemodeLines(Optional<Boolean> value) { overrideShowLinemodeLines = value; }

    /**
     * Indicates if template objects should be drawn gray.
     */
    public Optional<Boolean> grayTemplateObjects;
    /**
     * BarcodeRenderer reads this with isPresent() for printable template objects in Design and
     * Preview, so it must be non-null there. An empty value means no graying.
     */
    public Optional<Boolean> getGrayTemplateObjects() { return grayTemplateObjects; }
    public void setGrayTemplateObjects(Optional<Boolean> value) { grayTemplateObjects = value; }
}
