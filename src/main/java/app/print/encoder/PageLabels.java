package app.print.encoder;

import androidx.core.util.Pair;

import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.PointF;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.labelpartsdb.LabelZoneInfo;
import com.garderio.printengine.labelpartsdb.ZoneType;
import com.garderio.printengine.printing.PrintOptions;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.IRenderer;
import com.garderio.printengine.renderers.RendererFactory;
import com.garderio.printengine.renderers.ScaleTransform;
import com.garderio.printengine.renderers.TranslateTransform;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.entities.EntityBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of labels
 */
public final class PageLabels {
    /**
     * Contains the labels to print on the page
     */
    public List<Integer> labelIds = new ArrayList<>();
    /**
     * The UDF Region that owns the contents
     */
    public Region region;
    /**
     * Content flags of the page: 1 for print entities, 2 for cut entities
     */
    public int contentFlags;
    /**
     * This is also the source of the TagPosition tag read in renderLabels.
     */
    public PrintOptions options;
    // Bitmap drawn when the region has no label contents
    public BitmapImage image;
    /**
     * Page width
     */
    public double pageWidth;
    /**
     * Page height
     */
    public double pageHeight;

    /**
     * Create a new instance
     *
     * @param options  Print options
     * @param region   The UDF Region to use
     * @param bitmap   The bitmap to use
     */
    public PageLabels(PrintOptions options, Region region, BitmapImage bitmap) {
        this.region = region;
        this.options = options;
        this.image = bitmap;
    }

    /**
     * Gets a value indicating whether the page has print entities
     */
    public boolean hasPrintEntities() {
        boolean result = false;

        for (Integer label : labelIds) {
            if (region.getLabelContents().size() > 0) {
                LabelContent content = region.getLabelContents().find(label);

                if (content != null) {
                    result |= content.getLabelEntities().containsPrintEntities();
                }
            }
        }

        return result;
    }

    /**
     * Gets a value indicating whether the page has cut entities
     */

    public boolean hasCutEntities() {
        boolean result = false;

        for (Integer label : labelIds) {
            if (region.getLabelContents().size() > 0) {
                LabelContent content = region.getLabelContents().find(label);

                if (content != null) {
                    result |= content.getLabelEntities().containsCutEntities();
                }
            }
        }

        return result;
    }

    /**
     * Renders the labels to the DrawingContext
     *
     * @param renderContext DrawingContext to render all labels
     * @param isImage       Whether to fill the background with the region's back color
     * @param returnOffset  Offset added to each label position
     */
    public void renderLabels(RenderContext renderContext, boolean isImage, PointF returnOffset) {
        BitmapImage bitmap = image;

        if (isImage && renderContext.options.getDrawMode() == DrawMode.Print) {
            Color color = renderContext.region.getBackColor();
            renderContext.drawingContext.FillBackgroundWithColor(color);
        }

        int index = 0;

        for (int label : labelIds) {
            final int labelNumber = label;
            final int colCount = region.getPageProperties().getHorizontalQty();
            final int rowCount = region.getPageProperties().getVerticalQty();
            float labelWidth = (float) (region.getPageProperties().getSubLabelWidth() * renderContext.scaleX);
            float labelLength = (float) (region.getPageProperties().getSubLabelHeight() * renderContext.scaleY);
            float horizontalGap = (float) (region.getPageProperties().getHorizontalGap() * renderContext.scaleX);
            float verticalGap = (float) (region.getPageProperties().getVerticalGap() * renderContext.scaleY);
            TagPosition tagPos = (TagPosition) options.getTag();
            float posX = 0;
            float posY = 0;

            if (tagPos != null) {
                double offsetX = tagPos.offsetX;
                double offsetY = tagPos.offsetY;
                posX = (float) (offsetX * renderContext.scaleX);
                posY = (float) (offsetY * renderContext.scaleY);
            }

            int col = (index % colCount);
            int row = index / colCount;
            // Example: width 100, gap 10 and column 2 give x = 220 plus the tag offset.
            float labelX = (labelWidth + horizontalGap) * col + posX;
            float labelY = (labelLength + verticalGap) * row + posY;

            renderContext.offset = new PointF(labelX, labelY);

            // Shift the label by the returned offset and the print adjustment
            float resetOffsetX = 0;
            float resetOffsetY = 0;

            // The offset returned by the caller and the scaled print adjustment are added on top
            // of the grid position.
            resetOffsetX = renderContext.offset.getX() + returnOffset.getX() + (float) (renderContext.options.getPrintAdjustmentHorizontal() * renderContext.scaleX) - resetOffsetX;
            resetOffsetY = renderContext.offset.getY() + returnOffset.getY() + (float) (renderContext.options.getPrintAdjustmentVertical() * renderContext.scaleY) - resetOffsetY;

            renderContext.offset = new PointF(resetOffsetX, resetOffsetY);

            // -1 marks an empty slot from pagination; its position is still counted so later
            // labels keep their grid place.
            if (labelNumber != -1) {
                if (renderContext.region.getLabelContents() != null && renderContext.region.getLabelContents().size() > 0) {
                    LabelContent content = renderContext.region.getLabelContents().find(labelNumber);

                    if (content != null) {
                        if (!renderContext.skipRendering) {
                            // For cutting, transform the render to cutpath units
                            final double dpi = 96.0;

                            double leftOffset = 0;
                            // Each earlier band moves the origin back by one band length.
                            // Example: band 3 with length 2 gives -2 * 2 * 96 = -384.
                            double topOffset = -((renderContext.currentBand - 1) * renderContext.bandLength) * dpi;

                            // In landscape the band length applies to the horizontal axis and x
                            // and y are swapped.
                            if (renderContext.landscape) {
                                leftOffset = -((renderContext.currentBand - 1) * renderContext.bandLength) * dpi;
                                topOffset = 0;
                                leftOffset += (renderContext.offset.getY() / renderContext.scaleX) * dpi;
                                topOffset += (renderContext.offset.getX() / renderContext.scaleY) * dpi;
                            } else {
                                // The scaled pixel offset is divided by the scale and converted to
                                // 96-per-unit coordinates.
                                leftOffset += (renderContext.offset.getX() / renderContext.scaleX) * dpi;
                                topOffset += (renderContext.offset.getY() / renderContext.scaleY) * dpi;
                            }

                            // Every PushTransform here is matched by the Pop below, so the next
                            // label starts from an untransformed context.
                            renderContext.drawingContext.PushTransform(new TranslateTransform(leftOffset, topOffset));

                            for (EntityBase entityBase : content.getLabelEntities()) {
                                if (entityBase.canPrint()) {
                                    IRenderer renderer = RendererFactory.GetRenderer(entityBase.getTypeId());

                                    if (renderer != null) {
                                        renderer.Render(renderContext.drawingContext, entityBase, DrawMode.Print);
                                    }
                                }
                            }

                            renderContext.drawingContext.Pop();
                            renderContext.drawingContext.PrintingRenderingCompleted();
                        }
                    }
                } else if (!renderContext.skipRendering) {
                    LabelZoneInfo displayZone = null;

                    if (renderContext.options.getLabelPartInfo() != null) {
                        for (LabelZoneInfo currentZone : renderContext.options.getLabelPartInfo().getZones()) {
                            if (currentZone.getZoneType() == ZoneType.Printable) {
                                displayZone = currentZone;
                                break;
                            }
                        }
                    }

                    double width = displayZone != null ? (renderContext.labelWidth * renderContext.scaleY) : renderContext.bitmap.GetBitmapWidth();
                    double length = displayZone != null ? (renderContext.labelHeight * renderContext.scaleX) : renderContext.bitmap.GetBitmapHeight();

                    // Scale the bitmap to fit the label
                    DrawingContext drawingContext = renderContext.drawingContext;
                    double pixWidth = (double) bitmap.PixelWidth();
                    double pixHeight = (double) bitmap.PixelHeight();
                    Rect targetRect = new Rect(0, 0, pixWidth, pixHeight);

                    // Landscape swaps the target width and length before the fit scale is
                    // computed.
                    if (renderContext.landscape) {
                        double temp = width;

                        width = length;
                        length = temp;
                    }

                    double sx = length / (double) bitmap.PixelWidth();
                    double sy = width / (double) bitmap.PixelHeight();
                    // One factor is used for both axes to keep the aspect ratio. Example: a
                    // 200x100 bitmap into length 400 and width 100 gives sx 2, sy 1, so the scale
                    // is 1.
                    double min = Math.min(sx, sy);

                    drawingContext.PushTransform(new ScaleTransform(min, min, 0, 0));
                    drawingContext.DrawImage(bitmap, targetRect, true);
                    drawingContext.Pop();
                    drawingContext.PrintingRenderingCompleted();
                }
            }

            index++;
        }
    }

    /**
     * Gets the content flags of the page: 1 for print entities, 2 for cut entities
     */
    public int getContentFlags() {
        return contentFlags;
    }

    /**
     * Size of the page
     *
     * @return Width and height of the page as a pair
     */
    public Pair getPageSize() {
        // The size is returned as an untyped Pair of boxed doubles.
        return new Pair(pageWidth, pageHeight);
    }
}
