/*
 * Draws an ImageEntity onto a DrawingContext and reports its size and bounds as the entity's
 * position, width and height multiplied by 96. Render picks a position (print offsets in print
 * mode, otherwise centered on the surface) and fits the bitmap into the entity box. It then pushes
 * optional opacity and rotation layers and draws the bitmap, its monochrome form or a placeholder,
 * followed by an optional error border. Finally it pops the layers in reverse order. The push and
 * pop conditions are written twice and must stay identical, or the context stack is left
 * unbalanced.
 */
package app.render;

import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.common.MonoImageHelper;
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
import com.garderio.printengine.udf.entities.ImageEntity;
import com.garderio.printengine.udf.enumerations.SizingType;

public final class ImageRenderer extends IRenderer {
    @Override
    public final Rect CalculateBounds(EntityBase entity) {
        // The cast runs before the null check, so a null entity reaches the exception below, while
        // an entity of another type throws ClassCastException here.
        ImageEntity imageEntity = (ImageEntity)entity;
        if (imageEntity == null) {
            throw new IllegalArgumentException("imageObject cannot be null.");
        } else {
            // Example: position (1, 0.5) with size 2 x 1 gives a rect at (96, 48) sized 192 x 96.
            Point position = new Point(imageEntity.getPosition().getX() * 96.0D, imageEntity.getPosition().getY() * 96.0D);
            Size size = new Size(imageEntity.getWidth() * 96.0D, imageEntity.getHeight() * 96.0D);
            Rect bounds = new Rect(position, size);
            return bounds;
        }
    }

    @Override
    public final Size Measure(EntityBase entity) {
        // There is no cast and no null check here, so any EntityBase is accepted and a null entity
        // throws NullPointerException.
        return new Size(entity.getWidth() * 96.0D, entity.getHeight() * 96.0D);
    }

    @Override
    public final void Render(DrawingContext target, EntityBase entity, DrawMode drawMode) {
        // Delegates with a fresh RenderOverride, so each override takes whatever default that
        // class gives it.
        Render(target, entity, drawMode, new RenderOverride());
    }

    @Override
    public final void Render(DrawingContext drawingContext, EntityBase target, DrawMode drawMode, IRenderOverrides renderOverrides) {
        if (drawingContext == null) {
            throw new IllegalArgumentException("DrawingContext cannot be null.");
        } else {
            ImageEntity imageEntity = (ImageEntity)target;
            if (imageEntity == null) {
                throw new IllegalArgumentException("imageObject cannot be null.");
            } else if (imageEntity.canShowOnScreen() || drawMode != DrawMode.Design) {
                Color borderColor = target.getForeColor();
                if (renderOverrides.getOverrideForeColor() != null) {
                    borderColor = renderOverrides.getOverrideForeColor().get();
                }

                Point imagePosition;
                if (drawMode == DrawMode.Print) {
                    // Print offsets are added in entity units before scaling, so an offset of 0.25
                    // moves the image 24 along that axis.
                    double x = (imageEntity.getPosition().getX() + RenderOverride.getPrintOffsetX()) * 96.0D;
                    double y = (imageEntity.getPosition().getY() + RenderOverride.getPrintOffsetY()) * 96.0D;
                    imagePosition = new Point(x, y);
                } else {
                    imagePosition = new Point(0.0D, 0.0D);
                }

                // The offset is added as given, after scaling, on top of either the print position
                // or the origin.
                if (renderOverrides.getPositionOffset() != null) {
                    imagePosition.offset(renderOverrides.getPositionOffset().get().getX(), renderOverrides.getPositionOffset().get().getY());
                }

                double actualWidth;
                double actualHeight;
                Size drawSize;
                // Only AllowSizing with a non-empty entity keeps the aspect ratio; every other
                // case stretches the bitmap to the full box.
                if (imageEntity.getSizeType() == SizingType.AllowSizing && !imageEntity.isEmpty()) {
                    // Keep the bitmap's aspect ratio and center it inside the entity's box
                    actualWidth = imageEntity.getWidth() * imageEntity.getOriginalBitmapHeight() / imageEntity.getOriginalBitmapWidth();
                    // The value just computed is the box height, in entity units, that the bitmap
                    // needs at full box width. Example: box 2 x 2 with bitmap 200 x 100 gives 1,
                    // which is below 2, so the draw size is 192 x 96 and the image moves down (192
                    // - 96) / 2 = 48.
                    if (actualWidth < imageEntity.getHeight()) {
                        actualHeight = imageEntity.getWidth() * imageEntity.getOriginalBitmapHeight() / imageEntity.getOriginalBitmapWidth() * 96.0D;
                        actualWidth = imageEntity.getWidth() * 96.0D;
                        imagePosition.offset(0.0D, (imageEntity.getHeight() * 96.0D - actualHeight) / 2.0D);
                    } else {
                        // Here the bitmap would overflow the box height at full width, so the
                        // height fills the box and the width shrinks; a 2 x 1 box with a 100 x 100
                        // bitmap gives 96 x 96, moved right by 48.
                        actualWidth = imageEntity.getHeight() * imageEntity.getOriginalBitmapWidth() / imageEntity.getOriginalBitmapHeight() * 96.0D;
                        actualHeight = imageEntity.getHeight() * 96.0D;
                        imagePosition.offset((imageEntity.getWidth() * 96.0D - actualWidth) / 2.0D, 0.0D);
                    }

                    drawSize = new Size(actualWidth, actualHeight);
                } else {
                    actualWidth = imageEntity.getWidth() * 96.0D;
                    actualHeight = 96.0D * imageEntity.getHeight();
                    drawSize = new Size(actualWidth, actualHeight);
                }

                if (drawMode != DrawMode.Print) {
                    // Outside of printing the image is centered on the drawing surface
                    RasterizedDrawingContext rasterizedContext = (RasterizedDrawingContext)drawingContext;
                    // Dividing by the scale gives the surface size in unscaled units; an 800-wide
                    // surface at scale 2 gives 400, so a 192-wide image starts at 104.
                    actualWidth = rasterizedContext.getWidth() / rasterizedContext.getScaleX();
                    actualHeight = rasterizedContext.getHeight() / rasterizedContext.getScaleY();
                    double centerX = actualWidth / 2.0D - drawSize.getWidth() / 2.0D;
                    double centerY = actualHeight / 2.0D - drawSize.getHeight() / 2.0D;
                    // This replaces the position built above, print offsets and the position
                    // override included; only drawSize carries over.
                    imagePosition = new Point(centerX, centerY);
                }

                // In design mode, non-printable entities, and template entities when graying is
                // on, are drawn at half opacity; the same test near the end pops this layer.
                if (drawMode == DrawMode.Design && (!target.canPrint() || target.isTemplate() && renderOverrides.getGrayTemplateObjects() != null && renderOverrides.getGrayTemplateObjects().get())) {
                    drawingContext.PushOpacity(0.5D);
                }

                Rect imageRect = new Rect(imagePosition, drawSize);
                // The rotation turns around the center of the final image rect and is pushed after
                // the opacity layer, so it is popped first.
                if (target.getRotation() != 0.0D) {
                    Point center = imageRect.GetCenter();
                    drawingContext.PushTransform(new RotateTransform(target.getRotation(), center.getX(), center.getY()));
                }

                if (renderOverrides.getDrawTransparentBackground() != null && renderOverrides.getDrawTransparentBackground().get()) {
                    // Fills the image rect with a default brush and no outline before the image is
                    // drawn over it.
                    drawingContext.DrawRectangle(new SolidColorBrush(), (Pen)null, imageRect);
                }

                BitmapImage image;
                // The monochrome path is taken when the entity reports a monochromatic image or the
                // monochromize override holds true.
                if (!imageEntity.isMonochromaticImage() && (renderOverrides.getMonochromizeImage() == null || !renderOverrides.getMonochromizeImage().get())) {
                    image = imageEntity.getBitmapImage();
                } else {
                    Color BGColor = renderOverrides.getOverrideBackColor() != null
                            ? renderOverrides.getOverrideBackColor().get()
                            : target.getParentRegion().getBackColor();

                    // Fall back to the stored bitmap if the monochrome image cannot be built
                    try {
                        image = MonoImageHelper.GetMonoImage(imageEntity.getHashes(), imageEntity.getForeColor(), BGColor);
                    } catch (Exception exception) {
                        image = imageEntity.getBitmapImage();
                    }
                }

                // A null image means neither path yielded a bitmap; only DrawImage and DrawX draw
                // anything here, and other modes leave the area blank.
                if (image == null) {
                    if (renderOverrides.getImagePlaceholderMode() == PlaceholderMode.DrawImage) {
                        // The rect moves up and left by 1 and shrinks by 1; the gray frame drawn
                        // afterwards uses this adjusted rect.
                        imageRect.setX(imageRect.getX() - 1.0D);
                        imageRect.setY(imageRect.getY() - 1.0D);
                        imageRect.setWidth(imageRect.getWidth() - 1.0D);
                        imageRect.setHeight(imageRect.getHeight() - 1.0D);
                        // Taking the larger ratio makes the placeholder fit inside the rect with
                        // its aspect ratio kept. Example: a 100 x 50 source in a 40 x 40 rect
                        // gives scale 2.5, size 40 x 20 and a vertical offset of 10.
                        double scale = Math.max((double)renderOverrides.getImagePlaceholderSource().PixelWidth() / imageRect.getWidth(), (double)renderOverrides.getImagePlaceholderSource().PixelHeight() / imageRect.getHeight());
                        actualWidth = (double)renderOverrides.getImagePlaceholderSource().PixelWidth() / scale;
                        actualHeight = (double)renderOverrides.getImagePlaceholderSource().PixelHeight() / scale;
                        drawSize = new Size(actualWidth, actualHeight);
                        actualWidth = (imageRect.getWidth() - drawSize.getWidth()) / 2.0D;
                        actualHeight = (imageRect.getHeight() - drawSize.getHeight()) / 2.0D;
                        Point imageOffset = new Point(actualWidth, actualHeight);
                        Point placeholderPosition = new Point(imageRect.getX() + imageOffset.getX(), imageRect.getY() + imageOffset.getY());
                        Rect placeholderRect = new Rect(placeholderPosition, drawSize);
                        drawingContext.DrawImage(renderOverrides.getImagePlaceholderSource(), placeholderRect, false);
                        drawingContext.DrawRectangle(new SolidColorBrush(), new Pen(new SolidColorBrush(Colors.GRAY), 1.0D), imageRect);
                    } else if (renderOverrides.getImagePlaceholderMode() == PlaceholderMode.DrawX) {
                        // Draws a black X between opposite corners plus a black frame.
                        Pen pen = new Pen(new SolidColorBrush(Colors.BLACK), 1.0D);
                        drawingContext.DrawLine(pen, imageRect.getTopLeft(), imageRect.getBottomRight());
                        drawingContext.DrawLine(pen, imageRect.getBottomLeft(), imageRect.getTopRight());
                        drawingContext.DrawRectangle(null, pen, imageRect);
                    }
                } else {
                    drawingContext.DrawImage(image, imageRect, false);
                }

                // Drawn before the rotation is popped, so the error border turns with the image;
                // both override values must be set for it to appear.
                if (drawMode == DrawMode.Design && target.isHasError() && renderOverrides.getOverrideErrorBorderColor() != null && renderOverrides.getOverrideErrorBorderWidth() != null) {
                    drawingContext.DrawRectangle(null, new Pen(new SolidColorBrush(renderOverrides.getOverrideErrorBorderColor().get()), renderOverrides.getOverrideErrorBorderWidth().get()), imageRect);
                }

                // Pops in reverse push order: the rotation first, then the opacity layer.
                if (target.getRotation() != 0.0D) {
                    drawingContext.Pop();
                }

                if (drawMode == DrawMode.Design && (!target.canPrint() || target.isTemplate() && renderOverrides.getGrayTemplateObjects() != null && renderOverrides.getGrayTemplateObjects().get())) {
                    drawingContext.Pop();
                }
            }
        }
    }
}
