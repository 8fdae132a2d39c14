/*
 * Checks the layouts against the views their activities use. The main layout is inflated without
 * an activity, and each id must resolve to the expected widget type and start in its preset
 * enabled or visibility state. PrinterActivity is started with name and model extras to check the
 * text it shows, a hidden ribbon row and that its last content view finishes it when clicked.
 */
package com.example.garderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * isInstance is false for null, so an id missing from the layout fails too; the message gives
     * the type and the numeric id.
     */
    private static void assertView(View root, int id, Class<?> type) {
        assertTrue(type.getSimpleName() + " " + id, type.isInstance(root.findViewById(id)));
    }

    @Test
    public void mainLayoutHoldsEveryViewMainActivityLooksUp() {
        // Inflated with no parent and no activity, so only the defaults set in the layout XML are
        // checked.
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_main, null);
        assertView(root, R.id.messageEditText, EditText.class);
        for (int id : new int[]{R.id.disconnectButton, R.id.previewButton, R.id.printButton, R.id.cutLabelButton,
                R.id.feedButton, R.id.stopDiscoveryButton, R.id.startDiscoveryButton}) {
            assertView(root, id, Button.class);
        }
        assertView(root, R.id.progressBar, ProgressBar.class);
        assertView(root, R.id.previewBitmap, ImageView.class);
        assertView(root, R.id.templatesSpinner, Spinner.class);
        assertView(root, R.id.printersListView, ListView.class);
        // Nothing can be previewed, printed, cut or fed before a printer is connected.
        assertFalse(root.findViewById(R.id.previewButton).isEnabled());
        assertFalse(root.findViewById(R.id.cutLabelButton).isEnabled());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.disconnectButton).getVisibility());
    }

    @Test
    public void printerActivityShowsItsExtrasAndDoneClosesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrinterActivity.class)
                .putExtra("PRINTER_MODEL", "M211").putExtra("PRINTER_NAME", "M211-X");
        // setup runs the activity through to resumed and visible, so the extras have been applied
        // to the views.
        ActivityController<PrinterActivity> controller = Robolectric.buildActivity(PrinterActivity.class, intent).setup();
        PrinterActivity activity = controller.get();
        assertEquals("Name: M211-X", ((TextView) activity.findViewById(R.id.printerName)).getText().toString());
        // With these extras the ribbon row is removed from the layout, not just hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.printerRibbon).getVisibility());
        for (int id : new int[]{R.id.printerStatus, R.id.printerSupply, R.id.printerYNumber, R.id.printerSupplyRemaining,
                R.id.printerSupplyDimensions, R.id.printerRibbonRemaining, R.id.printerBattery}) {
            assertView(activity.getWindow().getDecorView(), id, TextView.class);
        }
        // The first child of the content frame is the layout's root view, and its last child is
        // the button under test.
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // performClick returns true only when a click listener is attached.
        assertTrue(content.getChildAt(content.getChildCount() - 1).performClick());
        assertTrue(activity.isFinishing());
    }
}
