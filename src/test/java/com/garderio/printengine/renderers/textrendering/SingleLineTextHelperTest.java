package com.garderio.printengine.renderers.textrendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.garderio.printengine.templateinterface.TemplateFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The preview of the singleline template of res/raw: one bordered text of no fixed size
 * and without justification bounds at (0.05, 0.1) inch, 0.3 inch high, drawn 400 pixels wide at 96
 * and at 300 dpi.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SingleLineTextHelperTest {
    /**
     * The leftmost and rightmost dark pixel between the columns left and right, rows top to bottom,
     * then the topmost and bottommost one.
     */
    private static int[] darkSpan(Bitmap bitmap, int left, int right, int top, int bottom) {
        int[] span = {Integer.MAX_VALUE, -1, Integer.MAX_VALUE, -1};
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) == 255 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 3 * 100) {
                    span[0] = Math.min(span[0], x);
                    span[1] = Math.max(span[1], x);
                    span[2] = Math.min(span[2], y);
                    span[3] = Math.max(span[3], y);
                }
            }
        }
        return span;
    }

    @Test(timeout = 60000)
    public void borderStandsAtTheEntityAroundItsText() {
        Bitmap preview = TemplateFactory.getTemplate("singleline", "raw", RuntimeEnvironment.getApplication())
                .getPreview(0, 96, 400);

        // Row 150 lies below the text and above the border's bottom: only the border's sides cross it.
        int[] sides = darkSpan(preview, 0, 399, 150, 150);
        assertEquals(20, sides[0], 3);
        // The text's rows hold ink between the sides and none outside them.
        int[] text = darkSpan(preview, 0, 399, 50, 100);
        assertEquals(sides[0], text[0]);
        assertEquals(sides[1], text[1]);
        assertTrue(darkSpan(preview, sides[0] + 5, sides[1] - 5, 50, 100)[1] >= 0);

        // At 300 dpi into the same pixel size, text and border stand in the same box.
        Bitmap fine = TemplateFactory.getTemplate("singleline", "raw", RuntimeEnvironment.getApplication())
                .getPreview(0, 300, 400);
        int[] box = darkSpan(preview, 0, 399, 0, preview.getHeight() - 1);
        int[] fineBox = darkSpan(fine, 0, 399, 0, fine.getHeight() - 1);
        for (int i = 0; i < box.length; i++) {
            assertEquals(box[i], fineBox[i], 3);
        }
    }
}
