package com.garderio.printengine.renderers;

import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;

/**
 * The DrawingContext class provides a set of methods for vector and raster drawing.
 */
public abstract class DrawingContext implements AutoCloseable {
    /**
     * Public field alongside the abstract isUseAntiAlias and setUseAntiAlias. Subclasses decide
     * whether those use this field.
     */
    public boolean useAntiAlias;
    /**
     * Set once by Dispose and never reset by this class.
     */
    public boolean disposed = false;

    //region Shapes

    /**
     * When overridden in a derived class, draws an image.
     * @param image Defines the source image.
     * @param rect The position and size of the displayed image.
     * @param isLineBox Whether the image is drawn as a line box.
     */
    public abstract void DrawImage(BitmapImage image, Rect rect, boolean isLineBox);

    /**
     * When overridden in a derived class, draws rectangle.
     * @param brush The drawing brush.
     * @param pen The pen.
     * @param rect The position and size of a drawn rectangle.
     */
    public abstract void DrawRectangle(Brush brush, Pen pen, Rect rect);

    /**
     * When overridden in a derived class, draws line.
     * @param pen The pen.
     * @param left The left point.
     * @param right The right point.
     */
    public abstract void DrawLine(Pen pen, Point left, Point right);

    /**
     * When overridden in a derived class, draws an ellipse.
     * @param brush The drawing brush.
     * @param pen The pen.
     * @param center The center of a drawn ellipse.
     * @param radiusX The horizontal radius.
     * @param radiusY The vertical radius.
     */
    public abstract void DrawEllipse(Brush brush, Pen pen, Point center, double radiusX, double radiusY);

    /**
     * When overridden in a derived class, draws a geometric shape.
     * @param brush The drawing brush.
     * @param pen The pen.
     * @param geometry Geometric shape of the drawn.
     */
    public abstract void DrawGeometry(Brush brush, Pen pen, Geometry geometry);

    /**
     * When overridden in a derived class, draws a rounded rectangle.
     * @param brush The brush.
     * @param pen The pen.
     * @param rect The position and size of a drawn rounded rectangle.
     * @param radiusX The horizontal corner radius.
     * @param radiusY The vertical corner radius.
     */
    public abstract void DrawRoundedRectangle(Brush brush, Pen pen, Rect rect, double radiusX, double radiusY);

    /**
     * When overridden in a derived class, rotates image.
     * @param bitmap  bitmap image
     * @param orientation in angle
     * @return rotated bitmap
     */
    public abstract BitmapImage RotateImage(BitmapImage bitmap, double orientation);


    //endregion

    //region Grouping

    /**
     * When overridden in a derived class, pushes geometry onto the stack of clipping geometries.
     * @param clip A region to which subsequent drawing operations are clipped.
     */
    public abstract void PushClip(RectangleGeometry clip);

    /**
     * When overridden in a derived class, pushes a transform onto the stack of drawings.
     * @param transform A transform.
     */
    public abstract void PushTransform(Transform transform);

    /**
     * When overridden in a derived class, pushes an opacity value onto the stack of drawings.
     * @param opacity The opacity value.
     */
    public abstract void PushOpacity(double opacity);

    /**
     * When overridden in a derived class, pops transforms on the stack of drawings.
     */
    public abstract void Pop();

    //endregion

    /**
     * When overridden in a derived class, fills the background with a solid color.
     * @param color A Color
     */
    public abstract void FillBackgroundWithColor(Color color);

    /**
     * Repeated calls have no further effect. The base class only sets the flag and releases
     * nothing else.
     */
    public void Dispose() {
        if (!this.disposed) {
            this.disposed = true;
        }
    }

    /**
     * Lets try-with-resources dispose the context through Dispose.
     */
    @Override
    public void close() {
        Dispose();
    }

    public abstract boolean isUseAntiAlias();

    public abstract void setUseAntiAlias(boolean value);

    public abstract void PrintingRenderingCompleted();
}
