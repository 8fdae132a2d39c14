/*
 * Draws a zone container: in Print mode each child label is drawn by the renderer that
 * RendererFactory returns for its type id. Dashed gray lines are then drawn under every rich-text
 * child, unless Print or Preview mode lacks the show-linemode override. The brush and pens are
 * created lazily on the first Render and kept in instance fields. Render also stores the entity in
 * zoneContainer, which drawLinemodeLines reads, so that method depends on a prior Render on the
 * same instance. Measure treats the entity as rich text and delegates to RichTextRenderer.
 */
package app.render;

import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.renderers.DashStyle;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.ExtensionMethods;
import com.garderio.printengine.renderers.IRenderOverrides;
import com.garderio.printengine.renderers.IRenderer;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.renderers.RenderOverride;
import com.garderio.printengine.renderers.RendererFactory;
import com.garderio.printengine.renderers.RichTextRenderer;
import com.garderio.printengine.renderers.SolidColorBrush;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public final class ZoneContainerRenderer extends IRenderer
{

    /**
     * Static and shared by all instances, it is read only when an instance first creates its
     * brush, so later changes don't affect brushes already built.
     */
    public static Color lineColor = Color.FromRgb(204, 204, 204);
	
    /**
     * Holds the container passed to the most recent Render and is read by drawLinemodeLines.
     */
    public ZoneContainerEntity zoneContainer;
    
    /**
     * The brush and pens are built once on the first Render and reused by later calls on the same
     * instance.
     */
    public Pen solidPen;
    public Pen dashedPen;
    public SolidColorBrush grayBrush;
	
	@Override
	public final Size Measure(EntityBase textObject)
	{
            // A null argument passes the cast and is rejected below, while any non-rich-text
            // entity throws ClassCastException here.
            RichTextEntity richText = (RichTextEntity)textObject;

            if (richText == null)
            {
                    throw new IllegalArgumentException("{nameof(textObject)} cannot be null.");
            }

            return RichTextRenderer.Measure(richText, richText.getValue());
	}

	@Override
	public final Rect CalculateBounds(EntityBase obj)
	{
            return null;
	}

	@Override
	public final void Render(DrawingContext drawingContext, EntityBase entity, DrawMode drawMode)
	{
            // Passes a default RenderOverride so the full overload always has an override object
            // to query.
            Render(drawingContext, entity, drawMode, new RenderOverride());
	}

	@Override
	public final void Render(DrawingContext drawingContext, EntityBase labelObject, DrawMode drawMode, IRenderOverrides renderOverrides)
	{
            if (drawingContext == null)
            {
                throw new IllegalArgumentException("drawingContext cannot be null.");
            }

            // A null entity reaches the check below, while an entity of another type throws
            // ClassCastException at this cast.
            zoneContainer = (ZoneContainerEntity)labelObject;
            if (zoneContainer == null)
            {
                throw new IllegalArgumentException("Parameter {nameof(labelObject)} must be a valid {nameof(ZoneContainerEntity)}.");
            }

            // init pens
            if(grayBrush == null)
            {
                grayBrush = new SolidColorBrush(lineColor);
            }

            if(solidPen == null)
            {
                solidPen = new Pen(grayBrush, 1);
            }

            if(dashedPen == null)
            {
                dashedPen = new Pen(grayBrush, 1);  
                // The dash pattern is 8 units drawn followed by 3 units of gap, repeated along the
                // line.
                List<Double> dashArray = Arrays.asList(8.0, 3.0);

                dashedPen.setDashStyle(new DashStyle(dashArray));
            }

            // only draw the descendants when printing
            if (drawMode == DrawMode.Print)
            {
                // Children use the three-argument Render, so they get default overrides rather
                // than renderOverrides, and type ids without a renderer are skipped.
                for (EntityBase label : zoneContainer.getLabelEntities())
                {
                    IRenderer renderer = RendererFactory.GetRenderer(label.getTypeId());
                    if (renderer != null)
                    {
                        renderer.Render(drawingContext, label, drawMode);    
                    }
                }
            }
            
            // ensure properties are approved for viewing
            if (drawMode == DrawMode.Print || drawMode == DrawMode.Preview)
            {
                // In Print or Preview the method returns unless the show-linemode override is
                // present and true, while Design mode always reaches the line drawing.
                if(renderOverrides.getOverrideShowLinemodeLines() == null || !renderOverrides.getOverrideShowLinemodeLines().isPresent() || !renderOverrides.getOverrideShowLinemodeLines().get())
                {
                    return;
                }
            }
            
            drawLinemodeLines(drawingContext, renderOverrides);

                Rect zoneBounds;
                double width;
                double height;
                double left;
                double top;

                // Only Top computes the zone bounds in dots, Center and Bottom do nothing, and any
                // other alignment throws after the lines are already drawn.
                switch (zoneContainer.getVerticalAlignment())
                {
                    case Center:

                        break;

                    case Top:
                        left = ExtensionMethods.InchesToDots(zoneContainer.getZoneBounds().getLeft());
                        top = ExtensionMethods.InchesToDots(zoneContainer.getZoneBounds().getTop());

                        width = ExtensionMethods.InchesToDots(zoneContainer.getZoneBounds().getWidth());
                        height = ExtensionMethods.InchesToDots(zoneContainer.getZoneBounds().getHeight());

                        zoneBounds = new Rect(left, top, width, height);
                        break;

                    case Bottom:

                        break;

                    default:
                        throw new IllegalArgumentException("The specified vertical alignment is not supported");
                }
	}

	public final void drawLinemodeLines(DrawingContext drawingContext, IRenderOverrides renderOverrides)
	{
            // The zone bounds are converted to dots so they can shift the text points, which are
            // then expressed relative to the zone.
            Rect zoneBounds = new Rect(ExtensionMethods.InchesToDots(zoneContainer.getZoneBounds().getLeft()), ExtensionMethods.InchesToDots(zoneContainer.getZoneBounds().getTop()),
                              ExtensionMethods.InchesToDots(zoneContainer.getZoneBounds().getWidth()),  ExtensionMethods.InchesToDots(zoneContainer.getZoneBounds().getHeight()));

            // get all text elements
            List<RichTextEntity> textEls = zoneContainer.getLabelEntities().stream()
                                                        .filter(l -> l instanceof RichTextEntity)
                                                        .map(l -> ((RichTextEntity)l)).collect(Collectors.toList());

            // iterate over all
            for(RichTextEntity textEl : textEls)
            {
                // draw a dashed gray line along the bottom of the element
                Point bottomLeft = textEl.getBounds().getBottomLeft();
                Point bottomRight = textEl.getBounds().getBottomRight();

                if (renderOverrides.getOverrideShowLinemodeLines() != null && renderOverrides.getOverrideShowLinemodeLines().isPresent() && renderOverrides.getOverrideShowLinemodeLines().get()) // make the points relative to the zone's top left
                {
                    // Subtracting the zone's top-left makes the points zone-relative, so a
                    // bottom-left of (150, 80) in a zone at (100, 50) becomes (50, 30).
                    bottomLeft.offset(-zoneBounds.getX(), -zoneBounds.getY());
                    bottomRight.offset(-zoneBounds.getX(), -zoneBounds.getY());
                }

                // A line is drawn for every rich-text child, and in Design mode without the
                // override its points stay in their original coordinates.
                drawingContext.DrawLine(dashedPen, bottomLeft, bottomRight);
            }
	}

}
