package com.garderio.printengine.labeleditor.renderers.droid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.renderers.Brush;
import com.garderio.printengine.renderers.DashStyles;
import com.garderio.printengine.renderers.Geometry;
import com.garderio.printengine.renderers.LineSegment;
import com.garderio.printengine.renderers.PathFigure;
import com.garderio.printengine.renderers.PathGeometry;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.renderers.RasterizedDrawingContext;
import com.garderio.printengine.renderers.RectangleGeometry;
import com.garderio.printengine.renderers.RotateTransform;
import com.garderio.printengine.renderers.ScaleTransform;
import com.garderio.printengine.renderers.SolidColorBrush;
import com.garderio.printengine.renderers.Transform;
import com.garderio.printengine.renderers.TranslateTransform;
import com.garderio.printengine.udf.enumerations.FillRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.function.Consumer;

/**
 * Android canvas drawing context. Coordinates are multiplied by the X and Y scale factors before
 * drawing. Stroke widths use only the X scale.
 */
public class DroidDrawingContext extends RasterizedDrawingContext {

    public final boolean insetRectangles;
    /**
     * Each entry undoes one push: a PushTransform through restoreToCount, a PushClip or
     * PushOpacity (not applied) through a no-op. Pop takes entries in reverse push order.
     */
    public final Stack<Consumer> restoreActions = new Stack<>();
    public Canvas canvas;
    public Bitmap bitmap;
    public boolean useAntiAlias;

    public DroidDrawingContext(Bitmap bmp, boolean insetRectangles, double widthInches, double heightInches, double dpiX, double dpiY) {
        super(dpiX, dpiY);

        // Set the bitmap and canvas
        setBitmap(bmp);
        // The canvas is bound to the constructor's bitmap. Calling setBitmap later changes only
        // the field, not where drawing goes.
        canvas = new Canvas(getBitmap());

        this.insetRectangles = insetRectangles;

        setUseAntiAlias(true);
    }

    /**
     * Leaves the paint without a path effect when the pen is null, the style is solid, or fewer
     * than two dash values are set.
     */
    public static void applyDashStyle(Paint fillPaint, Pen renderPen) {
        // No pen does not need a dash style :-)
        if (renderPen == null) return;

        // Set a dash style
        if (renderPen.getDashStyle() == DashStyles.getSolid()) return;

        // need to make sure we have some dashes set.
        if (renderPen.getDashStyle().Dashes == null || renderPen.getDashStyle().Dashes.size() < 2) {
            return;
        }
        ArrayList<Float> values = new ArrayList<>();
        // Even entries are lengthened by the pen thickness.
        for (int i = 0; i < renderPen.getDashStyle().Dashes.size(); i++) {
            if (i % 2 == 0) {
                // (.5 * t) * 2 equals t, so every even entry is Dashes[0] * t + t and every odd
                // entry is Dashes[1] * t. With Dashes {2, 1} and thickness 3, this gives the
                // pattern 9, 3, 9, 3.
                float offValue = (float) ((renderPen.getDashStyle().Dashes.get(0) * renderPen.getThickness()) + (.5 * renderPen.getThickness()) * 2);
                values.add(offValue);

            } else {
                float onValue = (float) (renderPen.getDashStyle().Dashes.get(1) * renderPen.getThickness());
                values.add(onValue);
            }

        }
        float[] dashes = new float[values.size()];
        int i = 0;
        for (Float value : values) {
            dashes[i++] = value.floatValue();
        };
        // A phase of 0 starts the pattern at the beginning of the path.
        fillPaint.setPathEffect(new DashPathEffect(dashes, 0));
    }

    @Override
    public boolean isUseAntiAlias() {
        return useAntiAlias;
    }

    @Override
    public void setUseAntiAlias(boolean value) {
        useAntiAlias = value;
    }

    /**
     * Only Bevel, Miter and Round are mapped. Any other join throws.
     */
    public static void applyLineJoin(Paint fillPaint, Pen renderPen) {
        Paint.Join join = null;
        switch (renderPen.getLineJoin()) {
            case Bevel:
                join = Paint.Join.BEVEL;
                break;
            case Miter:
                join = Paint.Join.MITER;
                break;
            case Round:
                join = Paint.Join.ROUND;
                break;
            default:
                throw new IllegalArgumentException("This line join has not been implemented");
        }
        fillPaint.setStrokeJoin(join);
    }

    public final void setBitmap(Bitmap bmp)
    {
        bitmap = bmp;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void setCanvas(Canvas value) {
        canvas = value;
    }

    ////////////////////////////////////////////////////////////////////////////////
    //  METHOD:  DrawEllipse
    ////////////////////////////////////////////////////////////////////////////////
    /// <summary>
    /// Draws an ellipse.
    /// </summary>
    ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void DrawEllipse(Brush fillBrush, Pen penBorder, Point ellipseCenter, double ellipseRadiusX, double ellipseRadiusY) {
        // With neither a brush nor a pen there is nothing to draw. This check comes before the
        // brush type check, so any brush type is accepted in that case.
        if (fillBrush == null && penBorder == null) {
            return;
        }

        // TODO: We can get more fancy and make n-point ellipses for more complex shapes, but for now
        // we're just going to support SolidColorBrush

        if (fillBrush != null) {
            if (!(fillBrush instanceof SolidColorBrush)) {
                throw new IllegalArgumentException("SolidColorBrush is the only currently supported Brush type.");
            }
        }

        // Failures while drawing are printed and swallowed, so a caller never sees an exception
        // from this block.
        try {
            Paint paint = new Paint();
            paint.setAntiAlias(isUseAntiAlias());

            // Fill
            if (fillBrush != null) {
                paint.setColor(((SolidColorBrush) fillBrush).getColor().ToUInt32().intValue());
                paint.setStyle(Paint.Style.FILL);
                canvas.drawOval(new RectF(
                                (float) ((ellipseCenter.getX() - ellipseRadiusX) * getScaleX()),
                                (float) ((ellipseCenter.getY() - ellipseRadiusY) * getScaleY()),
                                (float) ((ellipseCenter.getX() + ellipseRadiusX) * getScaleX()),
                                (float) ((ellipseCenter.getY() + ellipseRadiusY) * getScaleY())),
                        paint);
            }

            // Dash and join are applied after the fill has been drawn. The same Paint is reused,
            // so the fill is drawn without them.
            if (penBorder != null) {
                applyDashStyle(paint, penBorder);
                applyLineJoin(paint, penBorder);

                // Stroke
                paint.setColor(penBorder.getBrush().getColor().ToUInt32().intValue());
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth((float) (getScaleX() * penBorder.getThickness()));
                canvas.drawOval(new RectF(
                                (float) ((ellipseCenter.getX() - ellipseRadiusX) * getScaleX()),
                                (float) ((ellipseCenter.getY() - ellipseRadiusY) * getScaleY()),
                                (float) ((ellipseCenter.getX() + ellipseRadiusX) * getScaleX()),
                                (float) ((ellipseCenter.getY() + ellipseRadiusY) * getScaleY())),
                        paint);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //  METHOD:  DrawGeometry
    ////////////////////////////////////////////////////////////////////////////////
    /// <summary>
    /// Draws the specified path.
    /// </summary>
    /// <param name="fillBrush">Brush to fill geometry.</param>
    /// <param name="penBorder">Pen to draw geometry border.</param>
    /// <param name="pathGeometry">Geometry to draw.</param>
    ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void DrawGeometry(Brush fillBrush, Pen penBorder, Geometry pathGeometry) {
        // Only PathGeometry is accepted. Each figure's segments are read as LineSegment, and only
        // straight lines are emitted.
        if (!(pathGeometry instanceof PathGeometry)) {
            throw new IllegalArgumentException("PathGeometry is the only currently support Geometry type.");
        }
        if (fillBrush != null) {
            if (!(fillBrush instanceof SolidColorBrush)) {
                throw new IllegalArgumentException("SolidColorBrush is the only currently supported Brush type.");
            }
        }

        PathGeometry geo = (PathGeometry) pathGeometry;
        Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(isUseAntiAlias());

        Path path = new Path();

        // Set fill rule from path
        path.setFillType((geo.getFillRule() == FillRule.EvenOdd) ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);

        // Set a dash style
        if (penBorder != null) {
            applyDashStyle(fillPaint, penBorder);
            applyLineJoin(fillPaint, penBorder);
        }

        // Draw the segments
        for (PathFigure figure : geo.getFigures().get_collection()) {
            // Start at the starting point
            path.moveTo((float) (figure.getStartPoint().getX() * getScaleX()), (float) (figure.getStartPoint().getY() * getScaleY()));
            // The unchecked cast means a segment that is not a LineSegment fails with
            // ClassCastException while iterating.
            for (LineSegment segment : (List<LineSegment>) (List) figure.getSegments().get_collection()) {
                path.lineTo((float) (segment.getPoint().getX() * getScaleX()), (float) (segment.getPoint().getY() * getScaleY()));
            }
            // Open figures stay unclosed, so their stroke leaves the last point unconnected to the
            // start.
            if (figure.IsClosed) {
                path.close();
            }
        }

        // Draw the fill
        if (fillBrush != null) {
            SolidColorBrush fb = (SolidColorBrush) fillBrush;
            fillPaint.setStyle(Paint.Style.FILL);
            // Set color
            fillPaint.setColor(fb.getColor().ToUInt32().intValue());
            // Draw
            canvas.drawPath(path, fillPaint);
        }

        // Draw the border
        if (penBorder != null) {
            fillPaint.setStrokeWidth((float) (getScaleX() * penBorder.getThickness()));
            // Set Stroke
            fillPaint.setStyle(Paint.Style.STROKE);
            // Set color
            fillPaint.setColor(penBorder.getBrush().getColor().ToUInt32().intValue());

            // Draw the path
            canvas.drawPath(path, fillPaint);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //  METHOD:  DrawImage
    ////////////////////////////////////////////////////////////////////////////////
    /// <summary>
    /// Draws an image to the canvas
    /// </summary>
    ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void DrawImage(BitmapImage imageSrc, Rect imageRect, boolean isRotated) {

        // get the Android bitmap
        Bitmap bmp = imageSrc.getBitmap();

        // A rotated image's rect is used as given, without applying the X and Y scale. Otherwise a
        // copy is scaled: callers pass the same rect to several draw calls.
        if (!isRotated) {
            imageRect = new Rect(imageRect.getLocation(), imageRect.getSize());
            imageRect.Scale(getScaleX(), getScaleY());
        }

        // Create the dest rect for the destination bitmap
        RectF rectangle = imageRect.ToNativeRectF();

        // paint for the image
        Paint paint = new Paint();

        // A null source rect draws the whole bitmap stretched into the destination rect.
        canvas.drawBitmap(bmp, null, rectangle, paint);
    }
    ////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////
    //	METHOD:  DrawLine
    ////////////////////////////////////////////////////////////////////////////////
    /// <summary>
    /// Draws a line to the canvas
    /// </summary>
    ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void DrawLine(Pen fillPen, Point startPoint, Point endPoint) {
        if (fillPen == null) {
            throw new IllegalArgumentException("The pen must not be null.");
        }

        // Using the default constructor, and then setting the style in code
        Paint paint = new Paint();
        paint.setAntiAlias(isUseAntiAlias());

        // Set the pen color
        paint.setColor(fillPen.getBrush().getColor().ToUInt32().intValue());

        // Set the style
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Set the dash style
        applyDashStyle(paint, fillPen);

        // Set the line join
        applyLineJoin(paint, fillPen);

        // Set the line weight
        paint.setStrokeWidth((float) (fillPen.getThickness() * getScaleX()));

        // Draw the line as a path.
        Path linePath = new Path();
        linePath.moveTo((float) (startPoint.getX() * getScaleX()), (float) (startPoint.getY() * getScaleY()));
        linePath.lineTo((float) (endPoint.getX() * getScaleX()), (float) (endPoint.getY() * getScaleY()));
        canvas.drawPath(linePath, paint);
    }
    ////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////
    //  METHOD:  DrawRectangle
    ////////////////////////////////////////////////////////////////////////////////
    /// <summary>
    /// Draws a rectangle to the canvas
    /// </summary>
    ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void DrawRectangle(Brush fillBrush, Pen penBorder, Rect drawingRectangle) {
        // don't draw if there is no fill or border brush
        if (fillBrush == null && penBorder == null) {
            return;
        }

        // For now we're just supporting SolidColorBrush
        if (fillBrush != null) {
            if (!(fillBrush instanceof SolidColorBrush)) {
                throw new IllegalArgumentException("SolidColorBrush is the only currently supported Brush type.");
            }
        }

        Paint paint = new Paint();
        paint.setAntiAlias(isUseAntiAlias());

        // Set the dash style
        if (penBorder != null) {
            applyDashStyle(paint, penBorder);
            applyLineJoin(paint, penBorder);
        }

        // Scale a copy: callers pass the same rect to several draw calls.
        Rect scaledRectangle = new Rect(drawingRectangle.getLocation(), drawingRectangle.getSize());
        scaledRectangle.Scale(getScaleX(), getScaleY());

        RectF rectangle = scaledRectangle.ToNativeRectF();

        // This inset applies to both the fill and the border, because they share this rect.
        if (insetRectangles) {
            // Shrink the rectangle by one pixel on the right and bottom.
            rectangle.set(rectangle.left, rectangle.top, rectangle.right - 1, rectangle.bottom - 1);
        }


        // Draw the fill of the shape.
        if (fillBrush != null) {

            // Set the color for the rectangle fill
            paint.setColor(((SolidColorBrush) fillBrush).getColor().ToUInt32().intValue());
            int c = paint.getColor();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rectangle, paint);

        }

        // Draw the borders of the shape.
        if (penBorder != null) {
            // Set the color for the rectangle stroke
            paint.setColor(penBorder.getBrush().getColor().ToUInt32().intValue());
            int c = paint.getColor();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((float) (getScaleX() * penBorder.getThickness()));

            canvas.drawRect(rectangle, paint);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //  METHOD:  DrawRoundedRectangle
    ////////////////////////////////////////////////////////////////////////////////
    /// <summary>
    /// Rounded rectangles are not supported; nothing is drawn.
    /// </summary>
    ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void DrawRoundedRectangle(Brush fillBrush, Pen penBorder, Rect drawingRectangle, double cornerRadiusX, double cornerRadiusY) {
    }

    /**
     * Draws text scaled by getDpiX() / dpiScaleFromParent around the text origin, so the anchor
     * point stays fixed. For example, 300 / 150 gives a scale of 2.
     */
    public void DrawString(final TextPaint textPaint, final String text, float x, float y, int start, int end, final float dpiScaleFromParent)
    {
        // The caller's TextPaint is shared. Its anti-alias flag is restored in finally, whatever
        // happens while drawing.
        boolean originalAntiAliasState = textPaint.isAntiAlias();

        try
        {
            textPaint.setAntiAlias(useAntiAlias);
            float localX = x * (float) this.getScaleX();
            float loxalY = y * (float) this.getScaleY();
            // Saving and restoring to this count keeps the text scale from leaking into later
            // drawing.
            int count = canvas.save();
            float scale = (float)getDpiX()/dpiScaleFromParent;
            canvas.scale(scale, scale, localX, loxalY);
            canvas.drawText(text, start, end, localX, loxalY, textPaint);
            canvas.restoreToCount(count);
        }
        catch(Exception ex) {
            ex.getMessage();

            // don't throw an exception.
        }
        finally
        {
            // reset back to what it was
            textPaint.setAntiAlias(originalAntiAliasState);
        }
    }

    @Override
    public void FillBackgroundWithColor(Color color) {
        canvas.drawColor(color.ToUInt32().intValue());
    }

    @Override
    public Object GetDrawingArea() {
        return getCanvas();
    }

    @Override
    public void PrintingRenderingCompleted() {
        // no-op
    }

    @Override
    public void PushClip(RectangleGeometry clip) {
        // Not applied, but recorded so that its Pop does not undo the caller's transform.
        restoreActions.push((a) -> { });
    }

    @Override
    public void PushOpacity(double opacity) {
        // Not applied, but recorded so that its Pop does not undo the caller's transform.
        restoreActions.push((a) -> { });
    }

    /**
     * Only translate, rotate and scale push a restore action. Any other transform leaves both the
     * canvas and the stack unchanged. Translation offsets and rotation or scale centers are
     * multiplied by the context scale. Scale factors are not.
     */
    @Override
    public void PushTransform(Transform transform) {
        Consumer onRestore = null;
        if (transform instanceof TranslateTransform) {
            TranslateTransform translateTransform = (TranslateTransform) transform;
            int stateId = canvas.save();
            canvas.translate((float) (translateTransform.getOffsetX() * getScaleX()), (float) (translateTransform.getOffsetY() * getScaleY()));
            onRestore = (a) -> canvas.restoreToCount(stateId);
        } else if (transform instanceof RotateTransform) {
            RotateTransform rotation = (RotateTransform) transform;
            int stateId = canvas.save();
            canvas.rotate((float) rotation.getAngel(), (float) (rotation.getCenterX() * getScaleX()), (float) (rotation.getCenterY() * getScaleY()));
            onRestore = (a) -> canvas.restoreToCount(stateId);
        } else if (transform instanceof ScaleTransform) {
            ScaleTransform scale = (ScaleTransform) transform;
            int stateId = canvas.save();
            canvas.scale((float) scale.getScaleX(), (float) scale.getScaleY(),
                    (float) (scale.getCenterX()* getScaleX()), (float) (scale.getCenterY()* getScaleY()));
            onRestore = (a) -> canvas.restoreToCount(stateId);
        }

        if (onRestore == null) return;
        restoreActions.push(onRestore);
    }

    @Override
    public BitmapImage RotateImage(BitmapImage image, double rotationAngle) {
        // TODO: Need to rotate the image
        return null;
    }

    @Override
    public void Pop() {
        // Throws EmptyStackException when nothing has been pushed. restoreToCount also discards
        // any canvas saves made after the matching push.
        restoreActions.pop().accept(this);
    }
}
