/*
 * Draws a rectangle entity onto a drawing context, and computes its size and bounds by scaling the
 * entity's width, height and position by the rasterized context's standard DPI factors. Render
 * builds a border pen and an optional fill brush from the entity and the overrides. It places the
 * rectangle either at its print position or centered in the control, and applies the position
 * offset. It then pushes rotation and opacity layers, draws, and pops them in reverse order.
 * Entities that can be cut also get a black and yellow dotted outline drawn on top.
 */
package app.render;

import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.renderers.DashStyles;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.IRenderOverrides;
import com.garderio.printengine.renderers.IRenderer;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.renderers.RasterizedDrawingContext;
import com.garderio.printengine.renderers.RenderOverride;
import com.garderio.printengine.renderers.RotateTransform;
import com.garderio.printengine.renderers.SolidColorBrush;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RectangleEntity;

public final class RectangleRenderer extends IRenderer
{
    @Override
    public final Rect CalculateBounds(EntityBase rectangleObject)
    {
        // A null argument passes the cast and is rejected below, while an entity of another type
        // throws ClassCastException at the cast itself.
        RectangleEntity rect = (RectangleEntity)rectangleObject;

        if (rect == null)
        {
            throw new IllegalArgumentException("rectangleObject cannot be null.");
        }

        // Size and position are scaled per axis, so with a factor of 96 a 2 by 1 entity at (0.5,
        // 0.25) gives a 192 by 96 rect at (48, 24).
        Size size = new Size(RasterizedDrawingContext.getStandardDpiX() * rect.getWidth(), RasterizedDrawingContext.getStandardDpiY() * rect.getHeight());

        Point position = new Point(RasterizedDrawingContext.getStandardDpiX() * rect.getPosition().getX(), RasterizedDrawingContext.getStandardDpiY() * rect.getPosition().getY());

        return new Rect(position, size);
    }

    @Override
    public final Size Measure(EntityBase rectangleObject)
    {
        // There is no cast or null check here, so a null entity fails with NullPointerException on
        // getWidth.
        return new Size(RasterizedDrawingContext.getStandardDpiX() * rectangleObject.getWidth(), RasterizedDrawingContext.getStandardDpiY() * rectangleObject.getHeight());
    }

    @Override
    public final void Render(DrawingContext drawingContext, EntityBase rectangleObject, DrawMode drawMode)
    {
        // Passes a default RenderOverride so that every override lookup in the full overload has a
        // non-null object to query.
        Render(drawingContext, rectangleObject, drawMode, new RenderOverride());
    }

    /**
     The method to render the RectangleEntity base label component.
     * 
     @param drawingContext The DrawingContext used for image rendering.
     @param rectangleObject The RectangleEntity base label component being rendered. 
     */
    @Override
    public final void Render(DrawingContext drawingContext, EntityBase rectangleObject, DrawMode drawMode, IRenderOverrides overrides)
    {
        if (drawingContext == null)
        {
            throw new IllegalArgumentException("DrawingContext cannot be null.");
        }

        RectangleEntity rectangle = (RectangleEntity)rectangleObject;

        if (rectangle == null)
        {
            throw new IllegalArgumentException("rectangleObject cannot be null.");
        }

        // Hidden entities are skipped only in Design mode, while Print and Preview still draw
        // them.
        if (!rectangle.canShowOnScreen() && drawMode == DrawMode.Design)
        {
            return;
        }

        // Black is kept unless the fore color override holder is non-null and has a value, and the
        // same two-step test guards every override below.
        Color borderColor = Colors.BLACK;

        if (overrides.getOverrideForeColor() != null && overrides.getOverrideForeColor().isPresent())
        {
            borderColor = overrides.getOverrideForeColor().get();
        }

        // Thickness is scaled only by the X factor, so vertical and horizontal edges share one
        // stroke width.
        Double strokeThickness = rectangle.getLineThickness() * RasterizedDrawingContext.getStandardDpiX();
        SolidColorBrush fillBrush = null;

        // When the rectangle isn't filled and no transparent-background override is set, fillBrush
        // stays null and DrawRectangle receives a null fill brush.
        if (rectangle.isFilled())
        {
            Color fillColor = rectangleObject.getBackColor();

            if (overrides.getOverrideBackColor() != null && overrides.getOverrideBackColor().isPresent())
            {
                fillColor = overrides.getOverrideBackColor().get();
            }

            fillBrush = new SolidColorBrush(fillColor);
        }
        else
        {
            if (overrides.getDrawTransparentBackground() != null && overrides.getDrawTransparentBackground().isPresent() && overrides.getDrawTransparentBackground().get())
            {
                fillBrush = new SolidColorBrush(Colors.TRANSPARENT);
            }
        }

        Pen borderPen = new Pen(new SolidColorBrush(borderColor), strokeThickness);

        // These dimensions scale by a fixed 96 rather than the DPI getters, so a 1.5 by 0.5 entity
        // becomes 144 by 48.
        double widthInDots = rectangle.getWidth() * 96;
        double heightInDots = rectangle.getHeight() * 96;

        Point labelPosition;

        // The static preview print offset is added before scaling, so an X of 1 with an offset of
        // 0.25 gives (1 + 0.25) * 96 = 120.
        if (drawMode == DrawMode.Print)
        {
            labelPosition = new Point((rectangle.getPosition().getX() + RenderOverride.getPreviewPrintOffsetX()) * 96, (rectangle.getPosition().getY() + RenderOverride.getPreviewPrintOffsetY()) * 96);
        }
        else
        {
            // center the rectangle in the unscaled drawing area
            double controlActualWidth = ((RasterizedDrawingContext)drawingContext).getWidth() / ((RasterizedDrawingContext)drawingContext).getScaleX();
            // Outside Print mode the context must be a RasterizedDrawingContext or the cast throws
            // ClassCastException, and dividing by the scale gives the size before zoom.
            double controlActualHeight = ((RasterizedDrawingContext)drawingContext).getHeight() / ((RasterizedDrawingContext)drawingContext).getScaleY();

            // For example, a 400-wide context at scale 2 is 200 wide, so a 96-wide rectangle
            // starts at 100 - 48 = 52.
            labelPosition = new Point(controlActualWidth / 2 - widthInDots / 2, controlActualHeight / 2 - heightInDots / 2);
        }

        Size labelDimensions = new Size(widthInDots, heightInDots);

        // The override offset is applied in every mode after the base placement and moves
        // labelPosition in place.
        if (overrides.getPositionOffset() != null && overrides.getPositionOffset().isPresent())
        {
            labelPosition.offset(overrides.getPositionOffset().get().getX(), overrides.getPositionOffset().get().getY());
        }

        Rect rect = new Rect(labelPosition, labelDimensions);

        // with a transparent border, inset the rectangle by half the stroke thickness
        if (Colors.TRANSPARENT.equals(borderColor))
        {
            rect.setX(rect.getX() + (strokeThickness / 2));
            rect.setY(rect.getY() + (strokeThickness / 2));

            // Shrinking by the full thickness removes half from each side, so with thickness 4 a
            // 100 by 50 rect at (0, 0) becomes 96 by 46 at (2, 2).
            rect.setWidth(rect.getWidth() - strokeThickness);
            rect.setHeight(rect.getHeight() - strokeThickness);
        }

        // rotate around the rectangle's center
        if (rectangle.getRotation() != 0)
        {
            // The center is taken after any inset, and this transform is popped last, so it also
            // rotates the error border and the cut outlines.
            Point center = rect.GetCenter();
            drawingContext.PushTransform(new RotateTransform(rectangle.getRotation(), center.getX(), center.getY()));
        }

        if (drawMode == DrawMode.Design && (!rectangleObject.canPrint() || (rectangleObject.isTemplate() && overrides.getGrayTemplateObjects() != null && overrides.getGrayTemplateObjects().isPresent() && overrides.getGrayTemplateObjects().get())))
        {
            // Half opacity marks non-printable objects, or template objects when graying is
            // requested, and the identical test before the matching Pop must stay in step or the
            // push and pop stack goes out of balance.
            drawingContext.PushOpacity(0.5);
        }
            
        if ((drawMode == DrawMode.Design || drawMode == DrawMode.Preview) && !rectangleObject.canPrint() && rectangleObject.canCut()) // cut-only objects
        {
            // Cut-only objects are drawn fully transparent, and in Design mode this layer nests
            // inside the half-opacity one because canPrint is false.
            drawingContext.PushOpacity(0.0);
        }

        drawingContext.DrawRectangle(fillBrush, borderPen, rect);
            
        // The error border is drawn only in Design mode with both the color and the width
        // overrides present, using no fill and the same rect.
        if (drawMode == DrawMode.Design && rectangleObject.isHasError() && overrides.getOverrideErrorBorderColor() != null && overrides.getOverrideErrorBorderColor().isPresent() && overrides.getOverrideErrorBorderWidth().isPresent())
        {
            SolidColorBrush errorPenBrush = new SolidColorBrush(overrides.getOverrideErrorBorderColor().get());
            drawingContext.DrawRectangle(null, new Pen(errorPenBrush, overrides.getOverrideErrorBorderWidth().get().doubleValue()), rect);
        }
            
        if ((drawMode == DrawMode.Design || drawMode == DrawMode.Preview) && !rectangleObject.canPrint() && rectangleObject.canCut()) // cut-only objects
        {
            drawingContext.Pop(); // pop opacity
        }

        if (drawMode == DrawMode.Design && (!rectangleObject.canPrint() || (rectangleObject.isTemplate() && overrides.getGrayTemplateObjects() != null && overrides.getGrayTemplateObjects().isPresent() && overrides.getGrayTemplateObjects().get())))
        {
            // This pop comes after the cut-only pop, undoing the layers in the reverse order they
            // were pushed.
            drawingContext.Pop();
        }

        // The cut outline is drawn after the opacity layers are popped, so it shows at full
        // opacity even for cut-only objects drawn transparent.
        if (rectangleObject.canCut())
        {
            // draw a solid line and a dotted line on top of each other to get a yellow + black dotted line effect
            drawingContext.DrawRectangle(new SolidColorBrush(Colors.TRANSPARENT), new Pen(new SolidColorBrush(Colors.BLACK), 1), rect);
            // The 2-wide yellow dots sit over the 1-wide black line, leaving black visible in the
            // gaps between dots.
            Pen dottedPen = new Pen(new SolidColorBrush(Colors.YELLOW), 2);
            dottedPen.setDashStyle(DashStyles.getDot());
            drawingContext.DrawRectangle(new SolidColorBrush(Colors.TRANSPARENT), dottedPen, rect);
        }

        if (rectangle.getRotation() != 0)
        {
            drawingContext.Pop(); // pop rotation
        }
    }
}
