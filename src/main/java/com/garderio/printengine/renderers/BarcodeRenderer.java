package com.garderio.printengine.renderers;

import android.util.Log;

import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.renderers.CommonBarcodeRenderer;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.entities.EntityBase;

/**
 * A Renderer used to render and measure Barcodes.
 */

public class BarcodeRenderer extends IRenderer {
    /**
     * Every method delegates to this renderer, so it must be set before any call. Render checks it
     * for null; the other methods do not.
     */
    public CommonBarcodeRenderer commonBarcodeRenderer;
    public BarcodeRenderer()
    {
    }

    /**
     * Calculates the bounds of a Barcode.
     * @param barcodeObject BarcodeEntity to have its bounds calculate.
     * @return Bounds of the Barcode.
     */
    public Rect CalculateBounds (EntityBase barcodeObject)
    {
        // Uses enforceQuietZone set to true.
        return CalculateBounds(barcodeObject, true);
    }

    /**
     * Calculates the bounds of a Barcode.
     * @param baseEntity An BarcodeEntity to have its bounds calculate
     * @param value A alternative barcode string that is used for size calculation instead of the entities barcode string
     * @param enforceQuietZone Specifies if the quiet zone is factored in the size.
     * @return The bounds of the barcode with the specified alternative barcode value
     */
    public Rect CalculateBounds (EntityBase baseEntity, Object value, boolean enforceQuietZone)
    {
        // A null entity casts to null and reaches the check below. A non-barcode entity fails the
        // cast with ClassCastException before the check.
        BarcodeEntity barcodeObject = (BarcodeEntity)baseEntity;

        if (barcodeObject == null)
        {
            throw new InvalidArgumentException("barcodeObject", "barcodeObject cannot be null.");
        }

        // The value must be a String or null. Any other type throws ClassCastException. A null
        // value is measured as an empty string.
        String barcodeValue = (String) value;

        //value cannot be null, so we check
        if (barcodeValue == null)
        {
            barcodeValue = "";
        }

        // Temporary set to value passed in.
        String curBarcodeValue = barcodeObject.getValue();
        // The entity itself is changed so the common renderer measures the alternative value. The
        // original is set back further down.
        barcodeObject.setValue(barcodeValue);

        Rect barcodeBounds = null;
        try
        {
            barcodeBounds = getCommonBarcodeRenderer().CalculateBounds(baseEntity);
        } catch(Exception ex)
        {
            // Setting original barcode value back
            barcodeObject.setValue(curBarcodeValue);
            throw new RuntimeException("Error measuring barcode.", ex);
        }

        // Only the measured size is kept. The position is taken from the entity below instead.
        Rect barcodeSize = new Rect(barcodeBounds.getSize());

        // Setting original barcode value back
        barcodeObject.setValue(curBarcodeValue);

        // Entity positions and measured sizes are in inches, scaled here by 96 dots per inch. For
        // example, 1.5 in gives 144.
        Point point = new Point(barcodeObject.getPosition().getX() * 96.0, barcodeObject.getPosition().getY() * 96.0);
        Size size = new Size(barcodeSize.getWidth() * 96.0, barcodeSize.getHeight() * 96.0);
        return new Rect(point, size);
    }



    /**
     * Calculates the bounds of a Barcode.
     * @param baseEntity BarcodeEntity to have its bounds calculate.
     * @param enforceQuietZone Specifies if the quiet zone is factored in the size.
     * @return Bounds of the Barcode.
     */
    public Rect CalculateBounds(EntityBase baseEntity, boolean enforceQuietZone)
    {
        BarcodeEntity barcodeObject = (BarcodeEntity)baseEntity;

        if (barcodeObject == null)
        {
            throw new InvalidArgumentException("barcodeObject", "barcodeObject cannot be null.");
        }

        String barcodeValue = barcodeObject.getValue();
        // Passes the entity's own value, so the temporary swap in the overload sets the same value
        // back.
        return CalculateBounds(barcodeObject, barcodeValue, enforceQuietZone);
    }

    /**
     * Executes an entity specific way to determine if the contained data (sometimes value) of that entity is valid.
     * @param baseObject the data to check.
     * @return Boolean whether the data is valid or not.
     */
    public boolean IsDataValid(EntityBase baseObject)
    {
        // Validity is decided entirely by the common renderer.
        return getCommonBarcodeRenderer().IsBarcodeValid(baseObject).isValidBarcode();
    }

    /**
     * Executes an entity specific way to determine if the supplied string is valid for the specific entity.
     * @param baseObject the baseObject to have its data validated
     * @param data data which to check against the baseEntity
     * @return Boolean whether the data is valid or not.
     */
    public boolean IsDataValid(EntityBase baseObject, Object data)
    {
        String curValue = "";

        BarcodeEntity obj = (BarcodeEntity)baseObject;

        // When the entity is null, no value is swapped and the null is passed on to the common
        // renderer.
        if (obj != null)
        {
            // Set barcode value temporarily
            curValue = obj.getValue();
            // Unlike Measure, a null data value is set as is rather than replaced with an empty
            // string.
            obj.setValue((String)data);
        }

        // Allow common barcode renderer to calculate if the specified barcode object is valid
        boolean validBarcode = getCommonBarcodeRenderer().IsBarcodeValid(baseObject).isValidBarcode();

        if (obj != null)
        {
            // Restores the original value so that validation leaves the entity's value as it was.
            obj.setValue(curValue);
        }

        return validBarcode;
    }

    /**
     * Get the size of the Barcode entity that has been passed in.
     * @param baseObject Barcode entity to get the size of.
     * @return Size of the entity.
     */
    public Size Measure(EntityBase baseObject)
    {
        Size size = null;

        try
        {
            size = getCommonBarcodeRenderer().CalculateBounds(baseObject).getSize();
        } catch(Exception ex)
        {
            throw new RuntimeException("Error measuring barcode.", ex);
        }
        // The common renderer reports inches. The result is scaled to 96 dots per inch.
        return new Size(size.getWidth() * 96.0, size.getHeight() * 96.0);
    }

    /**
     * Gets the size of the Barcode entity that has been passed using an alternative barcodeText that shall be used for the measurement.
     * @param baseObject the barcode entity to be measured.
     * @param data The barcode data that shall be used for the measurement instead of entity data.
     * @return Size The new barcode size with the specified barcodeText
     */
    public Size Measure(EntityBase baseObject, Object data)
    {
        BarcodeEntity barcodeObject = (BarcodeEntity)baseObject;
        if (barcodeObject == null)
        {
            throw new InvalidArgumentException("barcodeObject", "barcodeObject cannot be null.");
        }

        String barcodeText = (String)data;

        // Value cannot be null, so we check
        if (barcodeText == null)
        {
            barcodeText = "";
        }

        // Temporary set to value passed in.
        String currValue = barcodeObject.getValue();
        // Same temporary swap as in CalculateBounds. The original value is set back after
        // measuring.
        barcodeObject.setValue(barcodeText);

        Size barcodeSize = null;
        try {
            barcodeSize = getCommonBarcodeRenderer().CalculateBounds(baseObject).getSize();
        } catch(Exception ex) {
            // Setting original barcode value back
            barcodeObject.setValue(currValue);
            throw new RuntimeException("Error measuring barcode.", ex);
        }

        // Setting original barcode value back
        barcodeObject.setValue(currValue);

        return new Size(barcodeSize.getWidth() * 96.0, barcodeSize.getHeight() * 96.0);
    }


    /**
     * Draws the BarcodeEntity to a Canvas, using specified rendering mode.
     * @param context DrawingContext to be rendered to.
     * @param baseObject Barcode to be drawn to the DrawingContext.
     * @param drawMode Mode used to specify specific drawing options when designing to a canvas.
     */
    public  void Render (DrawingContext context, EntityBase baseObject, DrawMode drawMode)
    {
        // Renders with a new RenderOverride instead of caller-supplied overrides.
        RenderOverride overrideProperties = new RenderOverride();
        try
        {
            Render(context, baseObject, drawMode, overrideProperties);
        }
        catch (Exception e)
        {
            // Errors are logged, not rethrown, so a failing barcode does not stop the caller.
            Log.e(this.getClass().getName(), "Error rendering barcode.", e);
        }
    }

    /**
     * Draws the BarcodeEntity to a Canvas, using specified rendering mode.
     * @param drawingContext DrawingContext to be rendered to.
     * @param baseObject Barcode to be drawn to the DrawingContext.
     * @param drawMode Mode used to specify specific drawing options when designing to a canvas.
     * @param overrideProperties The IRenderOverrides instance to include in the render operation of UDF object
     */
    public void Render(DrawingContext drawingContext, EntityBase baseObject, DrawMode drawMode, IRenderOverrides overrideProperties)
    {
        // Every failure, including the argument checks below, ends in the catch at the bottom. It
        // is logged and not thrown to the caller.
        try {

            if (drawingContext == null)
            {
                throw new InvalidArgumentException("DrawingContext cannot be null.", "");
            }

            BarcodeEntity barcodeObject = (BarcodeEntity)baseObject;

            if (getCommonBarcodeRenderer() == null)
            {
                throw new Exception("You must provide a ICommonRenderer.");
            }

            if (barcodeObject == null)
            {
                throw new InvalidArgumentException("barcodeObject", "barcodeObject cannot be null.");
            }

            // Skip objects that cannot be shown on screen in design mode
            if (!barcodeObject.canShowOnScreen() &&
                    drawMode == DrawMode.Design)
            {
                return;
            }

            // Convert position from inches to MediaUnits
            Point position = null;

            // Print uses the entity position plus the global print offsets, in inches, then scales
            // to dots. For example, X 1.0 plus offset 0.25 gives 120.
            if (drawMode == DrawMode.Print)
            {
                position =
                        new Point((barcodeObject.getPosition().getX() + RenderOverride.getPrintOffsetX()) * 96.0,
                                (barcodeObject.getPosition().getY() + RenderOverride.getPrintOffsetY()) * 96.0);
            }
            else
            {
                // Every mode other than Print centres the object and ignores its own position. The
                // context must be a RasterizedDrawingContext; any other type throws
                // ClassCastException, which is logged.
                position = new Point(0, 0);
                RasterizedDrawingContext rasterizedDrawingContext = (RasterizedDrawingContext)drawingContext;
                // Width and height without effects of the transform
                double drawingClientWidth = rasterizedDrawingContext.getWidth() / rasterizedDrawingContext.getScaleX();
                double drawingClientHeight = rasterizedDrawingContext.getHeight() / rasterizedDrawingContext.getScaleY();

                // Size of the rendered object
                double objectWidth = baseObject.getWidth() * 96.0;
                double objectHeight = baseObject.getHeight() * 96.0;

                // Center the rendered object
                position =
                        new Point(((drawingClientWidth / 2) - (objectWidth / 2)),
                                ((drawingClientHeight / 2) - (objectHeight / 2)));

            }

            // The offset is added after both branches, in dots. A null Optional means no offset; a
            // non-null one must hold a value because get() is called.
            if (overrideProperties.getPositionOffset() != null) {
                position.offset(overrideProperties.getPositionOffset().get().getX(), overrideProperties.getPositionOffset().get().getY());
            }

            // Use BarcodeObject ForeColor by default
            Color foreColor = baseObject.getForeColor();
            Color overrideColor = null;

            // Set foregroundColor value to the overrideForeColor that was set
            if ((overrideProperties.getOverrideForeColor() != null)) {
                overrideColor = overrideProperties.getOverrideForeColor().get();
                foreColor = overrideColor;
            }

            // Print, Cut and PreviewPrintOffsets always draw at full opacity. Only Design and
            // Preview can halve it.
            Double opacity = 1.0;

            // Non-printable objects, or templates when graying is requested, are drawn at half
            // opacity. For printable template objects, grayTemplateObjects must be non-null here.
            if ((drawMode == DrawMode.Design || drawMode == DrawMode.Preview) &&
                    (!baseObject.canPrint() || (baseObject.isTemplate() &&
                            overrideProperties.getGrayTemplateObjects().isPresent() &&
                            overrideProperties.getGrayTemplateObjects().get())))
            {
                opacity = 0.5;

            }

            // The position passed here is already in dots.
            getCommonBarcodeRenderer().Render(barcodeObject, drawingContext, position, foreColor, opacity, drawMode, overrideProperties);

        }catch (Exception e)
        {
            Log.e(this.getClass().getName(), "Error rendering barcode.", e);
        }
    }

    public CommonBarcodeRenderer getCommonBarcodeRenderer() {
        return commonBarcodeRenderer;
    }

    public void setCommonBarcodeRenderer(CommonBarcodeRenderer value) {
        commonBarcodeRenderer = value;
    }
}
