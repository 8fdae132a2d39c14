/*
 * Checks CommonBarcodeRenderer in two ways: which values each symbology accepts, and which pixels
 * a barcode draws. valid builds a fresh entity and renderer for each value. render draws an entity
 * onto a white 288 by 96 bitmap at 96 dpi, 3 by 1 inch, and the pixel tests read that bitmap back
 * through isDark and anyDarkIn. An entity placed at 0.25, 0.125 inch lands at pixel 24, 12, and
 * every coordinate below builds on that and on 3 pixels per module.
 */
package com.garderio.printengine.barcodelibrary.renderers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.garderio.exceptions.InvalidBarcodeData;
import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.labeleditor.renderers.droid.DroidDrawingContext;
import com.garderio.printengine.labeleditor.renderers.droid.DroidDrawingContextFactory;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.RenderOverride;
import com.garderio.printengine.renderers.RendererFactory;
import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.PositionPoint;
import com.google.zxing.oned.Code39Writer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import template.TemplateObjectWrapper;

/**
 * Native graphics mode makes drawing into the Bitmap yield real pixels that getPixel can read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommonBarcodeRendererTest {
    /**
     * At 96 dpi the drawing context is not scaled, so a module of 1/32 inch is 3 pixels.
     */
    private static final double MODULE_INCHES = 1.0 / 32;
    private static final int MODULE_PIXELS = 3;

    /**
     * Only type and value are set; the drawing tests add density, position and text location
     * themselves.
     */
    private static BarcodeEntity barcode(BarcodeType type, String value) {
        BarcodeEntity barcode = new BarcodeEntity();
        barcode.initialize();
        barcode.setBarcodeType(type);
        barcode.setValue(value);
        return barcode;
    }

    private static boolean valid(BarcodeType type, String value) {
        return new CommonBarcodeRenderer().IsBarcodeValid(barcode(type, value)).isValidBarcode();
    }

    @Test
    public void valuesOutsideTheSymbologyAreRefused() {
        // EAN-13 takes 12 digits without its check digit, so the 13-digit form below is refused
        // even though 7 is its correct check digit.
        assertTrue(valid(BarcodeType.EAN13, "590123412345"));
        assertFalse(valid(BarcodeType.EAN13, "59012341234A"));
        assertFalse(valid(BarcodeType.EAN13, "5901234123457"));
        // Likewise, 8 digits for EAN-8 include the check digit and are refused.
        assertFalse(valid(BarcodeType.EAN8, "96385074"));
        assertFalse(valid(BarcodeType.UPCA, "0360002914A"));
        // UPC-E takes number system 0 only
        assertFalse(valid(BarcodeType.UPCE, "1425261"));
        assertFalse(valid(BarcodeType.Interleaved2of5, "12A4"));
        assertFalse(valid(BarcodeType.Code39, "AB#"));
        assertTrue(valid(BarcodeType.Code39FullASCII, "AB#"));
        assertFalse(valid(BarcodeType.Code93, "AB#"));
        assertFalse(valid(BarcodeType.Code93FullASCII, "AB\u00e9"));
        assertFalse(valid(BarcodeType.Code128, "AB\u00e9"));
        // Set A has no lower case; set C only digit pairs
        assertTrue(valid(BarcodeType.Code128B, "abc"));
        assertFalse(valid(BarcodeType.Code128A, "abc"));
        assertFalse(valid(BarcodeType.Code128A, "CODE128B abc"));
        assertFalse(valid(BarcodeType.Code128C, "12a4"));
        assertFalse(valid(BarcodeType.QR, ""));
        assertFalse(valid(BarcodeType.DataMatrix, ""));

        // Setting a value through the wrapper validates it: a valid EAN-13 value passes, and one
        // with a letter throws InvalidBarcodeData.
        TemplateObjectWrapper wrapper = new TemplateObjectWrapper(barcode(BarcodeType.EAN13, "590123412345"));
        wrapper.setValue("400638133393");
        try {
            wrapper.setValue("40063813339X");
            fail();
        } catch (InvalidBarcodeData expected) {
        }
    }

    private static Bitmap render(BarcodeEntity barcode) {
        DroidDrawingContextFactory factory = new DroidDrawingContextFactory();
        DroidDrawingContext context = (DroidDrawingContext) factory.CreateDrawingContext(false,
                factory.CreateRenderTargetBitmap(288, 96, 96, 96));
        context.FillBackgroundWithColor(Colors.WHITE);
        RendererFactory.GetRenderer(barcode.getTypeId()).Render(context, barcode, DrawMode.Print, new RenderOverride());
        // Rendering must leave no pending restore actions on the context.
        assertTrue(context.restoreActions.isEmpty());
        return context.getBitmap();
    }

    private static boolean isDark(int pixel) {
        // Dark means fully opaque with a channel sum below 300, an average under 100, so the white
        // background and pale edge pixels do not count.
        return Color.alpha(pixel) == 255 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 3 * 100;
    }

    /**
     * Half-open ranges: left and top are included, right and bottom excluded.
     */
    private static boolean anyDarkIn(Bitmap bitmap, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (isDark(bitmap.getPixel(x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Code 39 at a wide/narrow ratio of 2 against the modules of the specification (ZXing's
     * writer), placed at the entity's position, its text under the bars.
     */
    @Test
    public void barcodeDrawsDarkBarsWhereThePatternHasThem() {
        BarcodeEntity barcode = barcode(BarcodeType.Code39, "AB");
        barcode.setDensity(MODULE_INCHES);
        barcode.setPosition(new Point(0.25, 0.125));
        barcode.setHeight(0.25);
        barcode.setHumanReadableLocation(PositionPoint.None);

        boolean[] modules = new Code39Writer().encode("AB");
        Rect bounds = new CommonBarcodeRenderer().CalculateBounds(barcode);
        assertEquals(modules.length * MODULE_INCHES, bounds.getWidth(), 1e-9);
        assertEquals(0.25, bounds.getHeight(), 1e-9);

        Bitmap bitmap = render(barcode);
        for (int i = 0; i < modules.length; i++) {
            // The +1 samples the middle of module i's three pixels, away from the edges it shares
            // with its neighbours.
            int x = 24 + i * MODULE_PIXELS + 1;
            // Rows 24 and 35 are the middle and last pixel rows of the 24-pixel bars drawn from
            // row 12.
            assertEquals("module " + i, modules[i], isDark(bitmap.getPixel(x, 12 + 12)));
            assertEquals("module " + i, modules[i], isDark(bitmap.getPixel(x, 12 + 23)));
        }
        // Nothing dark above row 12, right of the last module, or from row 36 down while the text
        // is off.
        assertFalse(anyDarkIn(bitmap, 0, 0, 288, 12));
        assertFalse(anyDarkIn(bitmap, 24 + modules.length * MODULE_PIXELS, 0, 288, 96));
        assertFalse(anyDarkIn(bitmap, 0, 12 + 24, 288, 96));

        barcode.setHumanReadableLocation(PositionPoint.BottomMiddle);
        // Turning the text on makes the bounds taller than the bars, and the text puts dark pixels
        // below row 36 within the barcode's width.
        assertTrue(new CommonBarcodeRenderer().CalculateBounds(barcode).getHeight() > 0.25);
        assertTrue(anyDarkIn(render(barcode), 24, 12 + 24, 24 + modules.length * MODULE_PIXELS, 96));
    }

    /**
     * A DataMatrix of 10x10 square modules: solid left column and bottom row, alternating top row.
     */
    @Test
    public void dataMatrixDrawsSquareModules() {
        BarcodeEntity barcode = barcode(BarcodeType.DataMatrix, "123456");
        barcode.setDensity(MODULE_INCHES);
        barcode.setPosition(new Point(0.25, 0.125));
        barcode.setHumanReadableLocation(PositionPoint.None);

        Rect bounds = new CommonBarcodeRenderer().CalculateBounds(barcode);
        assertEquals(10 * MODULE_INCHES, bounds.getWidth(), 1e-9);
        assertEquals(10 * MODULE_INCHES, bounds.getHeight(), 1e-9);

        Bitmap bitmap = render(barcode);
        for (int i = 0; i < 10; i++) {
            // Samples the middle pixel of module i down the left column, along the bottom row at y
            // 40, and along the top row, where only even i is dark.
            assertTrue(isDark(bitmap.getPixel(24 + 1, 12 + i * MODULE_PIXELS + 1)));
            assertTrue(isDark(bitmap.getPixel(24 + i * MODULE_PIXELS + 1, 12 + 9 * MODULE_PIXELS + 1)));
            assertEquals(i % 2 == 0, isDark(bitmap.getPixel(24 + i * MODULE_PIXELS + 1, 12 + 1)));
        }
        // Nothing dark right of x 54, where the tenth module ends.
        assertFalse(anyDarkIn(bitmap, 24 + 10 * MODULE_PIXELS, 0, 288, 96));
    }
}
