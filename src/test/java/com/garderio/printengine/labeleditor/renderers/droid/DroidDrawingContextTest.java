/*
 * Renders into RenderTargetBitmap objects through DroidDrawingContext and reads the pixels back.
 * The checks cover two-tone output with anti-aliasing off, CopyPixels against the full pixel
 * array, the Push and Pop stack returning to the caller's transform, and DPI scaling applied per
 * axis to images and text without changing the caller's Rect. Each test builds its own factory,
 * bitmap and context, so nothing is shared between tests.
 */
package com.garderio.printengine.labeleditor.renderers.droid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.text.TextPaint;

import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.renderers.Int32Rect;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.renderers.RectangleGeometry;
import com.garderio.printengine.renderers.RenderTargetBitmap;
import com.garderio.printengine.renderers.SolidColorBrush;
import com.garderio.printengine.renderers.TranslateTransform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DroidDrawingContextTest {
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    /** Draws a round and a slanted shape on white at 96 dpi and reads the pixels back. */
    private static int[] drawShapes(RenderTargetBitmap bitmap, boolean antiAlias) {
        DroidDrawingContextFactory factory = new DroidDrawingContextFactory();
        // The cast is needed to reach setUseAntiAlias and, in the other tests, restoreActions.
        DroidDrawingContext context = (DroidDrawingContext) factory.CreateDrawingContext(true, bitmap);
        context.setUseAntiAlias(antiAlias);
        context.FillBackgroundWithColor(Colors.WHITE);
        // Center (20, 10) with radii 8 and 6 covers columns 12 to 28 and rows 4 to 16, well inside
        // the 40 by 20 band.
        context.DrawEllipse(new SolidColorBrush(Colors.BLACK), null, new Point(20, 10), 8, 6);
        context.DrawLine(new Pen(new SolidColorBrush(Colors.BLACK), 1.5), new Point(0, 0), new Point(39, 19));
        // The second element of the pair holds one ARGB int per pixel in row-major order, so pixel
        // (x, y) is at index y * 40 + x.
        return bitmap.GetBitmapPixelValues(null, null).second;
    }

    @Test
    public void printBandsReadBackTwoTonePixelsWhenAntiAliasIsOff() {
        RenderTargetBitmap band = new DroidDrawingContextFactory().CreateRenderTargetBitmap(40, 20, 96, 96);
        int[] pixels = drawShapes(band, false);

        assertEquals(40 * 20, pixels.length);
        // Index 420 is (20, 10), the center of the ellipse.
        assertEquals(BLACK, pixels[10 * 40 + 20]);
        assertTrue(Arrays.stream(pixels).allMatch(p -> p == BLACK || p == WHITE));

        // One scan line the way the print bands copy it: stride in bytes, 4 per pixel.
        Int32Rect row = new Int32Rect();
        row.X = 0;
        row.Y = 10;
        row.Width = 40;
        row.Height = 1;
        int[] line = new int[40];
        // The stride is 160 bytes, which is 40 pixels at 4 bytes each, written from offset 0.
        band.CopyPixels(row, line, 40 * 4, 0);
        // Row 10 occupies indices 400 to 439 of the row-major array.
        assertArrayEquals(Arrays.copyOfRange(pixels, 400, 440), line);

        int[] smooth = drawShapes(new DroidDrawingContextFactory().CreateRenderTargetBitmap(40, 20, 96, 96), true);
        // The same shapes with anti-aliasing on produce at least one grey edge pixel, which shows
        // the flag is what kept the first render two-tone.
        assertTrue(Arrays.stream(smooth).anyMatch(p -> p != BLACK && p != WHITE));
    }

    @Test
    public void opacityAndClipPopsLeaveTheCallersTransform() {
        DroidDrawingContextFactory factory = new DroidDrawingContextFactory();
        RenderTargetBitmap bitmap = factory.CreateRenderTargetBitmap(20, 10, 96, 96);
        DroidDrawingContext context = (DroidDrawingContext) factory.CreateDrawingContext(false, bitmap);
        context.FillBackgroundWithColor(Colors.WHITE);

        context.PushTransform(new TranslateTransform(10, 0));
        // The two Pops below remove the clip and then the opacity, in reverse order of the pushes,
        // so the rectangle is drawn under the translate alone.
        context.PushOpacity(0.5);
        context.PushClip(new RectangleGeometry(new Rect(0, 0, 5, 5)));
        context.Pop();
        context.Pop();
        context.DrawRectangle(new SolidColorBrush(Colors.BLACK), null, new Rect(0, 0, 5, 5));
        // The last Pop removes the translate, leaving the stack empty.
        context.Pop();

        // Every push's restore step has been consumed.
        assertTrue(context.restoreActions.isEmpty());
        // Pure black at (12, 2) means the 0.5 opacity no longer applied, and white at (2, 2) means
        // the 10-dot translate did.
        assertEquals(BLACK, context.getBitmap().getPixel(12, 2));
        assertEquals(WHITE, context.getBitmap().getPixel(2, 2));
    }

    @Test
    public void textAndImagesTakeEachAxisScaleAndLeaveTheCallersRect() {
        DroidDrawingContextFactory factory = new DroidDrawingContextFactory();
        // 96 dpi across and 192 dpi down: scale 1 across, 2 down.
        RenderTargetBitmap bitmap = factory.CreateRenderTargetBitmap(40, 40, 96, 192);
        DroidDrawingContext context = (DroidDrawingContext) factory.CreateDrawingContext(false, bitmap);
        context.FillBackgroundWithColor(Colors.WHITE);
        Bitmap black = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        black.eraseColor(BLACK);

        // At scale 1 across and 2 down, this 4 by 4 rect covers 4 columns and 8 rows of dots.
        Rect imageRect = new Rect(0, 0, 4, 4);
        context.DrawImage(new BitmapImage(black), imageRect, false);
        // The second draw catches any in-place scaling of the caller's Rect: a rect scaled to 4 by
        // 8 would then cover 16 rows and blacken (2, 12).
        context.DrawImage(new BitmapImage(black), imageRect, false);
        TextPaint paint = new TextPaint();
        paint.setTextSize(10);
        context.DrawString(paint, "I", 20, 15, 0, 1, 96f);

        // The height is still 4 after both draws, so the caller's rect was left unchanged.
        assertEquals(4, imageRect.getHeight(), 0);
        assertEquals(BLACK, context.getBitmap().getPixel(2, 6));
        assertEquals(WHITE, context.getBitmap().getPixel(2, 12));
        // The baseline is at 15 x 2 = 30 dots down.
        int[] pixels = bitmap.GetBitmapPixelValues(null, null).second;
        int firstDarkRow = -1;
        for (int i = 0; i < pixels.length && firstDarkRow < 0; i++) {
            // Columns below 15 are skipped so the image in columns 0 to 3 is not counted as text.
            if (i % 40 >= 15 && pixels[i] != WHITE) firstDarkRow = i / 40;
        }
        // Below 30 means the glyph sits above the scaled baseline; above 15 rules out text drawn
        // at the unscaled baseline of 15, whose glyph would lie entirely above row 15.
        assertTrue("first text row " + firstDarkRow, firstDarkRow > 15 && firstDarkRow < 30);
    }
}
