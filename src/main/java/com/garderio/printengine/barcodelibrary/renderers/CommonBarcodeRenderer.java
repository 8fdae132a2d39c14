package com.garderio.printengine.barcodelibrary.renderers;

import androidx.core.util.Pair;

import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.BarcodeProperties;
import com.garderio.printengine.barcodelibrary.encoders.BarcodeEncoder;
import com.garderio.printengine.barcodelibrary.encoders.Encoder;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.IRenderOverrides;
import com.garderio.printengine.renderers.ScaleTransform;
import com.garderio.printengine.renderers.SolidColorBrush;
import com.garderio.printengine.renderers.TranslateTransform;
import com.garderio.printengine.udf.BarcodeStatus;
import com.garderio.printengine.udf.UdfFont;
import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.enumerations.BarcodeType;

/**
 * Encodes, validates, measures and draws a BarcodeEntity through the barcode library. The library
 * works in thousandths of an inch, the unit the encoders give densities in: a module is density
 * (inches) times 1000, the bars are the entity's height tall, the bar/space ratio sets wide
 * elements, and the human-readable text uses the entity's font. Render scales that to the 96
 * units per inch of the drawing context.
 */
public class CommonBarcodeRenderer {
    /**
     * Library drawing units per inch.
     */
    public static final double UNITS_PER_INCH = 1000.0;

    public CommonBarcodeRenderer() {
    }

    /**
     * Valid when the entity's value encodes in its symbology, as it would be drawn; otherwise the
     * status holds the reason.
     */
    public BarcodeStatus IsBarcodeValid(EntityBase entity) {
        BarcodeStatus status = new BarcodeStatus();
        try {
            BarcodeEntity barcode = (BarcodeEntity) entity;
            Encode(barcode, AdjustData(barcode).first);
            status.setIsValidBarcode(true);
        } catch (Exception ex) {
            status.setException(ex);
            status.setIsValidBarcode(false);
        }
        return status;
    }

    /**
     * The entity's position and the size of the barcode with its text and quiet zones, in inches.
     * Throws when the value does not encode.
     */
    public Rect CalculateBounds(EntityBase entity) {
        BarcodeEntity barcode = (BarcodeEntity) entity;
        Pair<String, String> adjusted = AdjustData(barcode);
        BarcodeModel model = Encode(barcode, adjusted.first);

        Size size = BarcodeLibraryRenderer.measureSize(model, GetRenderer(barcode, model), GetTextRenderer(barcode, adjusted.second));
        return new Rect(barcode.getPosition().getX(), barcode.getPosition().getY(),
                size.getWidth() / UNITS_PER_INCH, size.getHeight() / UNITS_PER_INCH);
    }

    /**
     * Draws the barcode with its top left at position (96 units per inch) in foreColor, made
     * opacity times as opaque. Throws when the value does not encode.
     */
    public void Render(BarcodeEntity barcode, DrawingContext drawingContext, Point position, Color foreColor, Double opacity,
                       DrawMode drawMode, IRenderOverrides renderOverrides) {
        Pair<String, String> adjusted = AdjustData(barcode);
        BarcodeModel model = Encode(barcode, adjusted.first);
        IBarcodeRenderer renderer = GetRenderer(barcode, model);
        TextRenderer textRenderer = GetTextRenderer(barcode, adjusted.second);

        Color color = Color.FromArgb((byte) Math.round((foreColor.getA() & 0xFF) * opacity),
                foreColor.getR(), foreColor.getG(), foreColor.getB());

        drawingContext.PushTransform(new TranslateTransform(position.getX(), position.getY()));
        drawingContext.PushTransform(new ScaleTransform(96.0 / UNITS_PER_INCH, 96.0 / UNITS_PER_INCH, 0, 0));
        try {
            BarcodeLibraryRenderer.draw(drawingContext, new SolidColorBrush(color), null, model, renderer, textRenderer,
                    BarcodeProperties.IncludeCheckDigitInHr(barcode.getBarcodeType()));
        } finally {
            drawingContext.Pop();
            drawingContext.Pop();
        }
    }

    /**
     * The data to encode and the text mask, padded and adjusted for the symbology.
     */
    private static Pair<String, String> AdjustData(BarcodeEntity barcode) {
        BarcodeType type = barcode.getBarcodeType();
        String mask = BarcodeProperties.GetDefaultMask(type, barcode.getHumanReadableLocation(), barcode.getValue());
        return BarcodeProperties.AdjustData(type, barcode.getCheckDigitAlgorithm(), barcode.getValue(), mask);
    }

    /**
     * Encodes data with the entity's check digit. The QR error correction and the DataMatrix shape
     * go in front of the data as the option tokens the encoders extract, which also keeps data
     * that starts like a token intact.
     */
    private static BarcodeModel Encode(BarcodeEntity barcode, String data) {
        Encoder encoder = BarcodeEncoder.getEncoder(barcode.getBarcodeType());
        encoder.SetDensity(barcode.getDensity());

        if (barcode.getBarcodeType() == BarcodeType.QR) {
            data = barcode.getQRErrorCorrection().name() + " " + data;
        } else if (barcode.getBarcodeType() == BarcodeType.DataMatrix) {
            data = barcode.getDmxShape().name() + " " + data;
        }

        return encoder.encode(data, barcode.getCheckDigitAlgorithm());
    }

    private static IBarcodeRenderer GetRenderer(BarcodeEntity barcode, BarcodeModel model) {
        double module = barcode.getDensity() * UNITS_PER_INCH;
        // DataMatrix modules are square; bars take the entity's height
        double height = BarcodeProperties.AdjustHeight(barcode.getBarcodeType(), barcode.getHeight() * UNITS_PER_INCH, module, 1);
        int quietZone = BarcodeProperties.GetQuietZoneSize(barcode.getBarcodeType(), barcode.getHumanReadableLocation(), 0);

        return BarcodeLibraryRenderer.getRenderer(model, module, height, quietZone, module * barcode.getRatio());
    }

    /**
     * The entity's font is scaled so that the text measures in library units.
     */
    private static TextRenderer GetTextRenderer(BarcodeEntity barcode, String mask) {
        UdfFont font = barcode.getFont().clone();
        font.setSize(font.getSize() * UNITS_PER_INCH / 96.0);

        return new TextRenderer(mask, font, barcode.getHumanReadableLocation(), 0, font.getSize());
    }
}
