package com.garderio.printengine.renderers;

import com.garderio.printengine.barcodelibrary.renderers.CommonBarcodeRenderer;
import com.garderio.printengine.udf.entities.EntityType;

import java.util.UUID;

import app.render.ImageRenderer;
import app.render.PolyLineRenderer;
import app.render.RectangleRenderer;
import app.render.ZoneContainerRenderer;

/**
 * Gives the renderer for an entity type id. Each call returns a new renderer.
 */
public class RendererFactory {

    /**
     * @param typeId The entity type id, one of the EntityType values.
     * @return The renderer, or null for types that are not drawn on their own (lines, groups)
     * and unknown types.
     */
    public static IRenderer GetRenderer(UUID typeId) {
        if (EntityType.RichTextEntity.equals(typeId)) {
            return new RichTextRenderer();
        }
        if (EntityType.BarcodeEntity.equals(typeId)) {
            BarcodeRenderer barcodeRenderer = new BarcodeRenderer();
            barcodeRenderer.setCommonBarcodeRenderer(new CommonBarcodeRenderer());
            return barcodeRenderer;
        }
        if (EntityType.ImageEntity.equals(typeId)) {
            return new ImageRenderer();
        }
        if (EntityType.PolyPolyLine.equals(typeId)) {
            return new PolyLineRenderer();
        }
        if (EntityType.RectangleEntity.equals(typeId)) {
            return new RectangleRenderer();
        }
        if (EntityType.ZoneContainer.equals(typeId)) {
            return new ZoneContainerRenderer();
        }
        return null;
    }

    /**
     * @param typeId The entity type id in its string form, e.g. UDFUuids.RichText.
     */
    public static IRenderer GetRenderer(String typeId) {
        return GetRenderer(UUID.fromString(typeId));
    }
}
