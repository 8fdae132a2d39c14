package com.garderio.printengine.renderers;

import android.util.Log;

import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.Types.Thickness;
import com.garderio.printengine.renderers.textrendering.MultiLineTextHelper;
import com.garderio.printengine.renderers.textrendering.SingleLineTextHelper;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.serialization.InvalidOperationException;

/**
 * Renders and measures a RichTextEntity. Text that wraps is laid out by MultiLineTextHelper, text
 * that does not by SingleLineTextHelper. Sizes are in standard units, 96 per inch.
 */
public class RichTextRenderer extends ITextRenderer {

    /**
     * Measures a document as the given entity would lay it out.
     * @param textObject The entity whose settings (wrapping, width, expand/condense) apply.
     * @param value The document to measure, e.g. the entity's own value.
     * @return The size of the text.
     */
    public static Size Measure(RichTextEntity textObject, RichTextDocument value) {
        if (textObject.isWrapText()) {
            return MultiLineTextHelper.Measure(textObject, value);
        }
        return SingleLineTextHelper.Measure(textObject, value);
    }

    @Override
    public Size Measure(EntityBase baseEntity) {
        RichTextEntity textObject = (RichTextEntity) baseEntity;
        return Measure(textObject, textObject.getValue());
    }

    @Override
    public Rect CalculateBounds(EntityBase baseObject) {
        RichTextEntity textObject = (RichTextEntity) baseObject;
        if (textObject.isWrapText()) {
            return MultiLineTextHelper.CalculateBounds(textObject, textObject.getValue());
        }
        return SingleLineTextHelper.CalculateBounds(textObject, textObject.getValue());
    }

    @Override
    public void Render(DrawingContext drawingContext, EntityBase baseEntity, DrawMode drawMode) {
        Render(drawingContext, baseEntity, drawMode, new RenderOverride());
    }

    /**
     * A failure of the multi-line layout is logged and the text left undrawn, as BarcodeRenderer
     * does for barcodes.
     */
    @Override
    public void Render(DrawingContext drawingContext, EntityBase baseEntity, DrawMode drawMode,
            IRenderOverrides overrideProperties) {
        RichTextEntity textObject = (RichTextEntity) baseEntity;
        if (!textObject.isWrapText()) {
            SingleLineTextHelper.Render(drawingContext, textObject, drawMode, overrideProperties);
            return;
        }
        try {
            MultiLineTextHelper.Render(drawingContext, textObject, drawMode, overrideProperties);
        } catch (InvalidOperationException | CloneNotSupportedException e) {
            Log.e(this.getClass().getName(), "Error rendering text.", e);
        }
    }

    /**
     * The margins of the entity less the whitespace its own text leaves above and below.
     */
    @Override
    public Thickness CalculateWhitespace(EntityBase baseEntity) {
        return CalculateWhitespace(baseEntity, false);
    }
}
