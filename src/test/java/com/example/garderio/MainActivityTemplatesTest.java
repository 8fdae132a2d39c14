/*
 * Tests MainActivity's template spinner and preview. start prepares the device and launches the
 * app, preview clicks Preview and returns the bitmap shown, and expected renders the same template
 * independently with templatePreview so the two can be compared pixel for pixel with sameAs. The
 * first test walks every spinner entry, checking templates by their text and images by their
 * decoded pixels. The second checks that typed text is drawn, where a rounded rectangle sits, and
 * that an EAN-13 preview reads correctly row by row with ZXing.
 */
package com.example.garderio;

import static com.example.garderio.RunningApp.deviceReady;
import static com.example.garderio.RunningApp.select;
import static com.example.garderio.RunningApp.templatePreview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.garderio.api.templates.TemplateObjectData;
import com.garderio.printengine.templateinterface.TemplateFactory;
import com.google.zxing.ReaderException;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.EAN13Reader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Picking a spinner entry and previewing it with the typed text, through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTemplatesTest {
    @Rule
    public final RunningApp app = new RunningApp();

    private MainActivity start() {
        deviceReady();
        return app.launch();
    }

    /** The preview shown after a click on Preview. */
    private static Bitmap preview(MainActivity activity) {
        // The click handler is called directly, with the Preview button as its view.
        activity.previewTemplate(activity.findViewById(R.id.previewButton));
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.previewBitmap)).getDrawable();
        assertNotNull(shown);
        return shown.getBitmap();
    }

    /** The same template loaded by a caller, its text objects given the text, previewed as the app does. */
    private static Bitmap expected(MainActivity activity, String name, String text) {
        ImageView view = activity.findViewById(R.id.previewBitmap);
        // The size is the shorter side of the preview view, matching how the app sizes its own
        // preview.
        return templatePreview(name, text, 96, Math.min(view.getWidth(), view.getHeight()));
    }

    @Test(timeout = 120000)
    public void everyEntryLoadsItsTemplateOrDecodesItsImage() {
        MainActivity activity = start();
        Spinner spinner = activity.findViewById(R.id.templatesSpinner);
        EditText edit = activity.findViewById(R.id.messageEditText);
        // The spinner offers one entry for each raw resource.
        assertEquals(R.raw.class.getFields().length, spinner.getCount());
        for (int i = 0; i < spinner.getCount(); i++) {
            String entry = spinner.getItemAtPosition(i).toString();
            // Set to "?" before each pick, so a template entry proves the pick replaced the text
            // with the template's last object value.
            edit.setText("?");
            select(activity, entry);
            // The name is the part before the first dot, e.g. "roundedrectangle.BWT" gives
            // "roundedrectangle", which is the raw resource name.
            String name = entry.split("[.]")[0];
            if (entry.endsWith(".BWT")) {
                TemplateObjectData[] data = TemplateFactory.getTemplate(name, "raw", app.application).getTemplateData();
                assertTrue(entry, data.length > 0);
                assertEquals(entry, data[data.length - 1].getValue(), edit.getText().toString());
            } else {
                // Entries that are not templates are images, and the preview must equal the
                // decoded resource exactly.
                Bitmap image = BitmapFactory.decodeStream(app.application.getResources().openRawResource(
                        app.application.getResources().getIdentifier(name, "raw", app.application.getPackageName())));
                assertTrue(entry, preview(activity).sameAs(image));
            }
        }
    }

    @Test(timeout = 60000)
    public void previewDrawsTheTypedTextAndThenTheNextPick() {
        MainActivity activity = start();
        select(activity, "singlelinewithoutborder.BWT");
        EditText edit = activity.findViewById(R.id.messageEditText);
        // Picking a template fills the edit box with its text.
        assertEquals("Single line", edit.getText().toString());

        edit.setText("Typed 42");
        Bitmap typed = preview(activity);
        assertTrue(typed.sameAs(expected(activity, "singlelinewithoutborder", "Typed 42")));
        // Shows the typed text was drawn rather than the template's own text.
        assertFalse(typed.sameAs(expected(activity, "singlelinewithoutborder", "Single line")));

        // a filled rounded rectangle 0.1 inch in from the left, right and bottom of a 1 inch label
        select(activity, "roundedrectangle.BWT");
        Bitmap next = preview(activity);
        assertTrue(next.sameAs(expected(activity, "roundedrectangle", "")));
        // Inset 0.1 in on a 1 in label, the shape starts at 10% of the width, so 15% across at
        // mid-height lies inside it, while 95%, 95% lies past its 90% right and bottom edges.
        assertTrue(isDark(next.getPixel(next.getWidth() * 15 / 100, next.getHeight() / 2)));
        assertFalse(isDark(next.getPixel(next.getWidth() * 95 / 100, next.getHeight() * 95 / 100)));

        // a retail EAN-13: every row from the bars' top to the middle reads as the value, and the
        // lone first digit stands left of the start guard, under that half
        select(activity, "hrbasemiddleeanbarcodetemplate.BWT");
        Bitmap ean = preview(activity);
        int middle = ean.getHeight() / 2;
        int guard = 0;
        // Walks the middle row from the left to the first dark pixel, the left edge of the start
        // guard bar.
        while (!isDark(ean.getPixel(guard, middle))) {
            guard++;
        }
        int barsTop = middle;
        // Climbs that column while it stays dark, leaving barsTop on the guard's topmost dark row.
        while (isDark(ean.getPixel(guard, barsTop - 1))) {
            barsTop--;
        }
        // Every row from just below the bars' top down to the middle must decode to the same
        // value.
        for (int y = barsTop + 1; y <= middle; y++) {
            assertEquals("row " + y, "4006381333931", readRow(ean, y));
        }
        // Scans bottom to top over the columns more than two pixels left of the guard and keeps
        // the last dark hit, so digitTop ends as the topmost dark row there, or -1 if there is
        // none, which fails below.
        int digitTop = -1;
        for (int y = ean.getHeight() - 1; y > 0; y--) {
            for (int x = 0; x < guard - 2; x++) {
                digitTop = isDark(ean.getPixel(x, y)) ? y : digitTop;
            }
        }
        // A top below the middle row puts the lone digit in the lower half of the bars.
        assertTrue("first digit at " + digitTop, digitTop > middle);
    }

    private static String readRow(Bitmap bitmap, int y) {
        // One bit per pixel column, set where the pixel is dark, giving a black-and-white scan
        // line for the reader.
        BitArray row = new BitArray(bitmap.getWidth());
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (isDark(bitmap.getPixel(x, y))) {
                row.set(x);
            }
        }
        try {
            // A row that does not decode throws ReaderException, which becomes an assertion
            // failure naming the row.
            return new EAN13Reader().decodeRow(y, row, null).getText();
        } catch (ReaderException e) {
            throw new AssertionError("row " + y + " does not read", e);
        }
    }

    private static boolean isDark(int pixel) {
        // Dark means fully opaque with an RGB sum under 300: grey at 100,100,100 sums to 300 and
        // is not dark, and any translucent pixel never is.
        return Color.alpha(pixel) == 255 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 300;
    }
}
