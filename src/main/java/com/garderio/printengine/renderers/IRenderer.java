package com.garderio.printengine.renderers;

import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.udf.entities.EntityBase;

/**
 * An IRenderer draws/measures entities.
 */

public abstract class IRenderer {

    /**
     * Get the size of the passed in baseEntity
     * @param baseEntity the baseEntity to measure the size for
     * @return the size of the passed in baseEntity
     */
    public abstract Size Measure(EntityBase baseEntity);

    /**
     * Method used by renderers to calculate the bounds of a baseEntity.
     * @param baseObject the baseEntity to find bounds for.
     * @return the bounds of the baseEntity.
     */
    public abstract Rect CalculateBounds(EntityBase baseObject);

    /**
     * Render the passed in baseEntity to the passed in drawingContext
     * @param drawingContext the rendering context to draw the baseEntity to
     * @param baseEntity the baseEntity to be drawn
     * @param drawMode the draw mode to use when drawing the baseEntity to the rendering context
     */
    public abstract void Render(DrawingContext drawingContext, EntityBase baseEntity, DrawMode drawMode);

    /**
     * Render the passed in baseEntity to the passed in drawingContext, with override properties for rendering
     * @param drawingContext the rendering context to draw the baseEntity to
     * @param baseEntity the baseEntity to be drawn
     * @param drawMode the draw mode to use when drawing the baseEntity to the rendering context
     * @param overrideProperties the override properties for rendering
     */
    public abstract void Render(DrawingContext drawingContext, EntityBase baseEntity, DrawMode drawMode,
            IRenderOverrides overrideProperties);

}
