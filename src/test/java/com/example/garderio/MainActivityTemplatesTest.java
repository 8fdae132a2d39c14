package com.example.garderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.garderio.api.templates.Template;
import com.garderio.api.templates.TemplateObjectData;
import com.garderio.api.templates.TemplateObjectType;
import com.garderio.printengine.ble.BleDiscoveryService;
import com.garderio.printengine.templateinterface.TemplateFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/**
 * Picking a spinner entry (job 2) and previewing it with the typed text (job 3), through
 * MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTemplatesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @After
    public void stopBackgroundWork() throws InterruptedException {
        if (controller != null) {
            controller.get().stopDiscovery(null);
            controller.pause().stop().destroy();
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == MainActivity.class) {
                thread.interrupt();
                thread.join(2000);
            }
        }
        if (BleDiscoveryService.bleDiscoveryServiceStopped != null) {
            BleDiscoveryService.bleDiscoveryServiceStopped.trySetResult(true);
        }
        BleDiscoveryService.currentImplementation = null;
        BleDiscoveryService.printerDiscoveryListeners = new ArrayList<>();
    }

    private MainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static void pick(MainActivity activity, String entry) {
        Spinner spinner = activity.findViewById(R.id.templatesSpinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(entry)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /** The preview shown after a click on Preview. */
    private static Bitmap preview(MainActivity activity) {
        activity.previewTemplate(activity.findViewById(R.id.previewButton));
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.previewBitmap)).getDrawable();
        assertNotNull(shown);
        return shown.getBitmap();
    }

    /** The same template loaded by a caller, its text objects given the text, previewed as the app does. */
    private Bitmap expected(MainActivity activity, String name, String text) {
        Template template = TemplateFactory.getTemplate(name, "raw", app);
        for (TemplateObjectData data : template.getTemplateData()) {
            if (data.getTemplateObjectType() == TemplateObjectType.Text) {
                data.setValue(text);
            }
        }
        ImageView view = activity.findViewById(R.id.previewBitmap);
        return template.getPreview(0, 96, Math.min(view.getWidth(), view.getHeight()));
    }

    @Test(timeout = 120000)
    public void everyEntryLoadsItsTemplateOrDecodesItsImage() {
        MainActivity activity = start();
        Spinner spinner = activity.findViewById(R.id.templatesSpinner);
        EditText edit = activity.findViewById(R.id.messageEditText);
        assertEquals(R.raw.class.getFields().length, spinner.getCount());
        for (int i = 0; i < spinner.getCount(); i++) {
            String entry = spinner.getItemAtPosition(i).toString();
            edit.setText("?");
            pick(activity, entry);
            String name = entry.split("[.]")[0];
            if (entry.endsWith(".BWT")) {
                TemplateObjectData[] data = TemplateFactory.getTemplate(name, "raw", app).getTemplateData();
                assertTrue(entry, data.length > 0);
                assertEquals(entry, data[data.length - 1].getValue(), edit.getText().toString());
            } else {
                Bitmap image = BitmapFactory.decodeStream(app.getResources().openRawResource(
                        app.getResources().getIdentifier(name, "raw", app.getPackageName())));
                assertTrue(entry, preview(activity).sameAs(image));
            }
        }
    }

    @Test(timeout = 60000)
    public void previewDrawsTheTypedTextAndThenTheNextPick() {
        MainActivity activity = start();
        pick(activity, "singlelinewithoutborder.BWT");
        EditText edit = activity.findViewById(R.id.messageEditText);
        assertEquals("Single line", edit.getText().toString());

        edit.setText("Typed 42");
        Bitmap typed = preview(activity);
        assertTrue(typed.sameAs(expected(activity, "singlelinewithoutborder", "Typed 42")));
        assertFalse(typed.sameAs(expected(activity, "singlelinewithoutborder", "Single line")));

        // a filled rounded rectangle 0.1 inch in from the left, right and bottom of a 1 inch label
        pick(activity, "roundedrectangle.BWT");
        Bitmap next = preview(activity);
        assertTrue(next.sameAs(expected(activity, "roundedrectangle", "")));
        assertTrue(isDark(next.getPixel(next.getWidth() * 15 / 100, next.getHeight() / 2)));
        assertFalse(isDark(next.getPixel(next.getWidth() * 95 / 100, next.getHeight() * 95 / 100)));
    }

    private static boolean isDark(int pixel) {
        return Color.alpha(pixel) == 255 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 300;
    }
}
