/*
 * Turns a PolyPolyLineEntity into path geometry and draws it on a DrawingContext. Render places
 * the shape, at print offsets in print mode and otherwise centered on the surface. It pushes
 * rotation layers for the entity and its parent, draws an error or normal border, and pushes
 * opacity layers. It then builds one figure per line from inch points converted to dots relative
 * to that position, passing each style batch to drawPath. Layers are popped in the reverse of the
 * order they were pushed. drawPath builds the fill brush and pen from the first line of the batch.
 */
package app.render;

import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.ExtensionMethods;
import com.garderio.printengine.renderers.IRenderOverrides;
import com.garderio.printengine.renderers.IRenderer;
import com.garderio.printengine.renderers.LineSegment;
import com.garderio.printengine.renderers.PathFigure;
import com.garderio.printengine.renderers.PathFigureCollection;
import com.garderio.printengine.renderers.PathGeometry;
import com.garderio.printengine.renderers.PathSegmentCollection;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.renderers.PenLineJoin;
import com.garderio.printengine.renderers.RasterizedDrawingContext;
import com.garderio.printengine.renderers.RenderOverride;
import com.garderio.printengine.renderers.RotateTransform;
import com.garderio.printengine.renderers.SolidColorBrush;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.PolyLine;
import com.garderio.printengine.udf.entities.PolyPolyLineEntity;
import com.garderio.printengine.udf.enumerations.FillRule;

import java.util.Vector;

/**
 * Draws a PolyPolyLineEntity as path geometry. Consecutive lines that share thickness, fill colour,
 * stroke colour, filled flag and rounded-join flag are batched into one DrawGeometry call.
 */
public final class PolyLineRenderer extends IRenderer {
    @Override
    public final Rect CalculateBounds(EntityBase entity) {
        // Each axis is scaled by its own standard DPI, so the rect is the entity's position and
        // size in dots.
        PolyPolyLineEntity polyEntity = (PolyPolyLineEntity)entity;
        if (polyEntity == null) {
            throw new IllegalArgumentException("polyPolyLineObject cannot be null.");
        } else {
            Size size = new Size(polyEntity.getWidth() * RasterizedDrawingContext.getStandardDpiX(), polyEntity.getHeight() * RasterizedDrawingContext.getStandardDpiY());
            Point position = new Point(polyEntity.getPosition().getX() * RasterizedDrawingContext.getStandardDpiX(), polyEntity.getPosition().getY() * RasterizedDrawingContext.getStandardDpiY());
            Rect bounds = new Rect(position, size);
            return bounds;
        }
    }

    @Override
    public final Size Measure(EntityBase entity) {
        // Same size as CalculateBounds, but with no cast or null check.
        return new Size(entity.getWidth() * RasterizedDrawingContext.getStandardDpiX(), entity.getHeight() * RasterizedDrawingContext.getStandardDpiY());
    }

    @Override
    public final void Render(DrawingContext target, EntityBase entity, DrawMode drawMode) {
        // Delegates with a fresh RenderOverride holding its default values.
        Render(target, entity, drawMode, new RenderOverride());
    }

    @Override
    public final void Render(DrawingContext context, EntityBase entity, DrawMode drawMode, IRenderOverrides renderOverrides) {
        if (context == null) {
            throw new IllegalArgumentException("DrawingContext cannot be null.");
        } else {
            PolyPolyLineEntity polyEntity = (PolyPolyLineEntity)entity;
            if (polyEntity == null) {
                throw new IllegalArgumentException("polyPolylineObject cannot be null.");
            } else if (polyEntity.canShowOnScreen() || drawMode != DrawMode.Design) {
                // Returning before any layer is pushed keeps the context stack untouched, and it
                // guarantees that the get(0) call below has an element.
                if (polyEntity.getPolyLines().size() == 0) {
                    return;
                }

                // The object size is in dots; the line points are converted separately below.
                Size objectSize = new Size(polyEntity.getWidth() * RasterizedDrawingContext.getStandardDpiX(), polyEntity.getHeight() * RasterizedDrawingContext.getStandardDpiY());
                Point position;
                if (drawMode == DrawMode.Print) {
                    double x = (polyEntity.getPosition().getX() + RenderOverride.getPrintOffsetX()) * RasterizedDrawingContext.getStandardDpiX();
                    double y = (polyEntity.getPosition().getY() + RenderOverride.getPrintOffsetY()) * RasterizedDrawingContext.getStandardDpiY();
                    position = new Point(x, y);
                } else {
                    position = new Point(0.0D, 0.0D);
                }

                if (renderOverrides.getPositionOffset() != null && renderOverrides.getPositionOffset().isPresent()) {
                    position.offset(renderOverrides.getPositionOffset().get().getX(), renderOverrides.getPositionOffset().get().getY());
                }

                // The cast runs in every mode, print included, so Render needs a
                // RasterizedDrawingContext; the canvas size is in unscaled units.
                RasterizedDrawingContext rasterizedDrawingContext = (RasterizedDrawingContext)context;
                double canvasW = rasterizedDrawingContext.getWidth() / rasterizedDrawingContext.getScaleX();
                double canvasH = rasterizedDrawingContext.getHeight() / rasterizedDrawingContext.getScaleY();
                if (drawMode != DrawMode.Print) {
                    // Center the shape, including its line thickness, on the drawing surface
                    double newCanvasX = canvasW / 2.0D - (polyEntity.getLineThickness() + objectSize.getWidth()) / 2.0D;
                    double newCanvasY = canvasH / 2.0D - (polyEntity.getLineThickness() + objectSize.getHeight()) / 2.0D;
                    // This replaces the position built above, the position override included.
                    position = new Point(newCanvasX, newCanvasY);
                }

                Rect objectRect = new Rect(position, objectSize);
                // The entity's rotation is pushed first and the parent's second, both turning
                // around the object's own center; they are popped in the reverse order at the end.
                if (polyEntity.getRotation() != 0.0D) {
                    Point objectCenter = objectRect.GetCenter();
                    context.PushTransform(new RotateTransform(polyEntity.getRotation(), objectCenter.getX(), objectCenter.getY()));
                }

                if (entity.getParent() != null && entity.getParent().getRotation() != 0.0D) {
                    Point objectCenter = objectRect.GetCenter();
                    context.PushTransform(new RotateTransform(entity.getParent().getRotation(), objectCenter.getX(), objectCenter.getY()));
                }

                Pen borderPen;
                // An error border takes precedence over the normal border. Both are drawn inside
                // the rotations but before the opacity layers, so the border turns with the shape
                // and is not dimmed.
                if (drawMode == DrawMode.Design && (entity.isHasError() || entity.getParent() != null && entity.getParent().isHasError()) && renderOverrides.getOverrideErrorBorderColor().isPresent() && renderOverrides.getOverrideErrorBorderWidth().isPresent()) {
                    borderPen = new Pen(new SolidColorBrush(renderOverrides.getOverrideErrorBorderColor().get()), renderOverrides.getOverrideErrorBorderWidth().get());
                    context.DrawRectangle(null, borderPen, objectRect);
                } else if (entity.drawBorder() || entity.getParent() != null && entity.getParent().drawBorder()) {
                    borderPen = new Pen(new SolidColorBrush(entity.getBorderColor()), entity.getBorderWidth());
                    context.DrawRectangle(null, borderPen, objectRect);
                }

                // In design and preview modes, non-printable entities, and templates when graying
                // is on, get a half-opacity layer; the same test pops it later.
                if ((drawMode == DrawMode.Design || drawMode == DrawMode.Preview) && (!entity.canPrint() || entity.isTemplate() && renderOverrides.getGrayTemplateObjects().get())) {
                    context.PushOpacity(0.5D);
                }

                // A non-printable entity that can be cut also gets a zero-opacity layer nested
                // inside the first, hiding the shape while the border drawn above stays visible.
                if ((drawMode == DrawMode.Design || drawMode == DrawMode.Preview) && !entity.canPrint() && entity.canCut()) {
                    context.PushOpacity(0.0D);
                }

                PathFigureCollection figures = new PathFigureCollection();
                PathGeometry geometry = new PathGeometry();
                geometry.setFigures(figures);
                // currentLine holds the style of the batch being collected and starts as the first
                // line.
                PolyLine currentLine = polyEntity.getPolyLines().get(0);

                for(int i = 0; i < polyEntity.getPolyLines().size(); ++i) {
                    PolyLine line = polyEntity.getPolyLines().get(i);
                    // Straight lines are shifted to the middle of the entity's bounds
                    if (polyEntity.isVerticalLine()) {
                        Point start = new Point(line.getPoints().get(0).getX() + polyEntity.getBounds().getWidth() / 2.0D, line.getPoints().get(0).getY());
                        Point end = new Point(line.getPoints().get(1).getX() + polyEntity.getBounds().getWidth() / 2.0D, line.getPoints().get(1).getY());
                        line = polyEntity.getPolyLines().get(i).clone();
                        line.getPoints().clear();
                        line.getPoints().add(start);
                        line.getPoints().add(end);
                    }

                    if (polyEntity.isHorizontalLine()) {
                        Point start = new Point(line.getPoints().get(0).getX(), line.getPoints().get(0).getY() + polyEntity.getBounds().getHeight() / 2.0D);
                        Point end = new Point(line.getPoints().get(1).getX(), line.getPoints().get(1).getY() + polyEntity.getBounds().getHeight() / 2.0D);
                        line = polyEntity.getPolyLines().get(i).clone();
                        line.getPoints().clear();
                        line.getPoints().add(start);
                        line.getPoints().add(end);
                    }

                    // A change of style flushes the collected figures into their own geometry
                    if (line.getThickness() != currentLine.getThickness() || line.getFillColor() != currentLine.getFillColor() || line.getStrokeColor() != currentLine.getStrokeColor() || line.isFilled() != currentLine.isFilled() || line.isLineRounded() != currentLine.isLineRounded()) {
                        // Nonzero is kept and any other rule becomes EvenOdd; the rule is set on
                        // each geometry just before it is flushed.
                        geometry.setFillRule(polyEntity.getFillRule() == FillRule.Nonzero ? FillRule.Nonzero : FillRule.EvenOdd);
                        // The finished batch is drawn with its first line's style; a new geometry
                        // then starts with the current line as the batch style.
                        PolyLineRenderer.drawPath(currentLine, context, renderOverrides, geometry);
                        geometry = new PathGeometry();
                        figures = new PathFigureCollection();
                        geometry.setFigures(figures);
                        currentLine = line;
                    }

                    PathFigure figure = new PathFigure();
                    PathSegmentCollection segments = figure.Segments = new PathSegmentCollection();
                    figure.IsClosed = line.isClosed();
                    // Every figure is marked filled; whether it shows a fill depends on the brush
                    // chosen in drawPath, and a null brush leaves it unfilled.
                    figure.IsFilled = true;
                    figures.add(figure);
                    int pointCount = line.getPoints().size();
                    Vector points = line.getPoints();
                    // Points are offsets in inches from the entity position; each is converted to
                    // dots and added to the position.
                    figure.StartPoint = new Point(position.getX() + ExtensionMethods.InchesToDots(((Point)points.get(0)).getX()), position.getY() + ExtensionMethods.InchesToDots(((Point)points.get(0)).getY()));

                    // Each further point becomes a straight segment from the one before it; a
                    // one-point line yields a figure with only a start point.
                    for(int j = 1; j < pointCount; ++j) {
                        LineSegment segment = new LineSegment();
                        segment.setPoint(new Point(position.getX() + ExtensionMethods.InchesToDots(((Point)points.get(j)).getX()), position.getY() + ExtensionMethods.InchesToDots(((Point)points.get(j)).getY())));
                        segments.add(segment);
                    }
                }

                // The last batch is flushed here, so a non-empty line list leads to at least one
                // DrawGeometry call.
                geometry.setFillRule(polyEntity.getFillRule() == FillRule.Nonzero ? FillRule.Nonzero : FillRule.EvenOdd);
                PolyLineRenderer.drawPath(currentLine, context, renderOverrides, geometry);
                // Pops the zero-opacity layer, then the half-opacity one, then the parent and
                // entity rotations, mirroring the push order.
                if ((drawMode == DrawMode.Design || drawMode == DrawMode.Preview) && !entity.canPrint() && entity.canCut()) {
                    context.Pop();
                }

                if ((drawMode == DrawMode.Design || drawMode == DrawMode.Preview) && (!entity.canPrint() || entity.isTemplate() && renderOverrides.getGrayTemplateObjects().get())) {
                    context.Pop();
                }

                if (entity.getParent() != null && entity.getParent().getRotation() != 0.0D) {
                    context.Pop();
                }

                if (polyEntity.getRotation() != 0.0D) {
                    context.Pop();
                }
            }
        }
    }

    /**
     * Draws one batch with the style of the given line. Thickness is converted from inches with
     * the standard horizontal DPI, so a thickness of 0.5 gives a pen about 48 wide when that DPI
     * is 96.
     */
    public static void drawPath(PolyLine line, DrawingContext context, IRenderOverrides overrides, PathGeometry geometry) {
        Double thickness = line.getThickness() * RasterizedDrawingContext.getStandardDpiX();
        SolidColorBrush fillBrush;
        // A filled line uses its fill color unless a back-color override is present. An unfilled
        // line gets a transparent brush when the empty-rectangle override is true, and otherwise
        // no brush.
        if (line.isFilled()) {
            Color fillColor = line.getFillColor();
            if (overrides.getOverrideBackColor() != null && overrides.getOverrideBackColor().isPresent()) {
                fillColor = overrides.getOverrideBackColor().get();
            }

            fillBrush = new SolidColorBrush(fillColor);
        } else if (overrides.getDrawEmptyTextRectangle() != null && overrides.getDrawEmptyTextRectangle().get()) {
            fillBrush = new SolidColorBrush(Colors.TRANSPARENT);
        } else {
            fillBrush = null;
        }

        Color strokeColor = line.getStrokeColor();
        // The back-color override replaces the stroke color as well, so with it set, fill and
        // stroke share one color.
        if (overrides.getOverrideBackColor() != null && overrides.getOverrideBackColor().isPresent()) {
            strokeColor = overrides.getOverrideBackColor().get();
        }

        SolidColorBrush strokeBrush = new SolidColorBrush(strokeColor);
        Pen pen = new Pen(strokeBrush, thickness);
        pen.setLineJoin(line.isLineRounded() ? PenLineJoin.Round : PenLineJoin.Miter);
        // An override pen replaces the built pen entirely, dropping the thickness, color and line
        // join set above.
        context.DrawGeometry(fillBrush, overrides.getOverridePen() != null ? overrides.getOverridePen().get() : pen, geometry);
    }
}
