package com.example.garderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.nsd.NsdManager;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garderio.api.printerconnection.PrinterDetails;
import com.garderio.api.printerconnection.PrinterProperties;
import com.garderio.api.templates.Template;
import com.garderio.api.templates.TemplateObjectData;
import com.garderio.api.templates.TemplateObjectType;
import com.garderio.printengine.ble.BleDiscoveryProvider;
import com.garderio.printengine.ble.BlePiclState;
import com.garderio.printengine.ble.BleStatics;
import com.garderio.printengine.monitoringengine.PrinterConnectionHelper;
import com.garderio.printengine.templateinterface.TemplateFactory;
import com.garderio.printengine.templateinterface.TemplateImpl;
import com.garderio.printengine.udf.entities.EntityBase;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNsdManager;

import printer.PrinterDiscoveryImpl;
import standin.PrintJobDecoder;
import standin.WifiPiclPrinter;

/**
 * What the app-level tests share. As a rule, after each test it ends the app's launches, the SDK's
 * connections, the BLE discovery and the list polling, puts back the SDK statics a test leaves set
 * and then closes what the test handed it; its static methods ready the device, wait with a
 * deadline and read the app's views.
 */
public class RunningApp implements TestRule {

    /**
     * MainActivity that keeps the printer details it is given and the changes it hears.
     */
    public static class RecordingActivity extends MainActivity {
        final List<PrinterProperties> heard = new CopyOnWriteArrayList<>();
        volatile PrinterDetails details;
        volatile boolean detailsSet;

        @Override
        public void PrinterUpdate(List<PrinterProperties> list) {
            heard.addAll(list);
            super.PrinterUpdate(list);
        }

        @Override
        public void setPrinterDetails(PrinterDetails printerDetails, boolean showDetailPage) {
            details = printerDetails;
            super.setPrinterDetails(printerDetails, showDetailPage);
            detailsSet = true;
        }
    }

    final Application application = RuntimeEnvironment.getApplication();
    private final List<ActivityController<RecordingActivity>> launches = new ArrayList<>();
    private final List<Closeable> atEnd = new ArrayList<>();

    @Override
    public Statement apply(Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                try {
                    test.evaluate();
                } finally {
                    tearDown();
                }
            }
        };
    }

    private void tearDown() throws Exception {
        try {
            endProcess();
        } finally {
            PrinterConnectionHelper.haveOwnership = null;
            BlePiclState.partsDatabase = null;
            PrinterDiscoveryImpl.partsDatabase = null;
            BleStatics.resetDiscovery();
            // The list polling and the BLE scans' stop threads end before the next test.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                Class<?> owner = thread.getClass().getEnclosingClass();
                if (owner == MainActivity.class || owner == BleDiscoveryProvider.class) {
                    thread.interrupt();
                    thread.join(2000);
                }
            }
            for (int i = atEnd.size() - 1; i >= 0; i--) {
                atEnd.get(i).close();
            }
        }
    }

    /**
     * The permissions the app asks for granted, Bluetooth and location on.
     */
    static void deviceReady() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH);
        shadowOf(application.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(application.getSystemService(LocationManager.class)).setLocationEnabled(true);
    }

    /**
     * Starts the app: MainActivity created, started and resumed.
     */
    RecordingActivity launch() {
        ActivityController<RecordingActivity> launch = Robolectric.buildActivity(RecordingActivity.class).setup();
        launches.add(launch);
        return launch.get();
    }

    /**
     * Ends the app's process: its activities, its BLE connection (the printer keeps its owner) and
     * its connection service go; what it saved stays.
     */
    void endProcess() throws Exception {
        for (ActivityController<RecordingActivity> launch : launches) {
            launch.get().stopDiscovery(null);
            launch.pause().stop().destroy();
        }
        launches.clear();
        BleStatics.endConnection();
        if (PrinterConnectionHelper.piclService != null) {
            PrinterConnectionHelper.piclService.StopService(true, false);
        }
        PrinterConnectionHelper.piclService = null;
    }

    /**
     * Closes it after the test, once the app has ended; the last handed first.
     */
    <T extends Closeable> T closeAtEnd(T closeable) {
        atEnd.add(closeable);
        return closeable;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, failing after the given time.
     */
    static void await(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        await(what, millis, () -> condition.getAsBoolean() ? Boolean.TRUE : null);
    }

    /**
     * Runs the main looper until the value is there (not null), and once more for what was posted
     * meanwhile; fails after the given time.
     */
    static <T> T await(String what, long millis, Supplier<T> value) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            T result = value.get();
            if (result != null) {
                idle();
                return result;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static List<Object> entries(Adapter adapter) {
        List<Object> entries = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            entries.add(adapter.getItem(i));
        }
        return entries;
    }

    /**
     * The entries of the app's printer list.
     */
    static List<Object> listed(MainActivity activity) {
        return entries(((ListView) activity.findViewById(R.id.printersListView)).getAdapter());
    }

    /**
     * Picks the spinner entry, as a tap on it would.
     */
    static void select(MainActivity activity, String entry) {
        Spinner spinner = activity.findViewById(R.id.templatesSpinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        idle();
        assertEquals(entry, spinner.getSelectedItem());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The Wi-Fi printer discoveries running.
     */
    static int wifiDiscoveries() {
        ShadowNsdManager nsd = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NsdManager.class));
        List<NsdManager.DiscoveryListener> listeners = nsd.getDiscoveryListeners(WifiPiclPrinter.ServiceType);
        return listeners == null ? 0 : listeners.size();
    }

    /**
     * The template's first label, as a caller loading it from res/raw previews it, its text objects
     * given the text unless it is null.
     */
    static Bitmap templatePreview(String name, String text, int dpi, int maxSize) {
        Template template = TemplateFactory.getTemplate(name, "raw", RuntimeEnvironment.getApplication());
        for (TemplateObjectData data : template.getTemplateData()) {
            if (text != null && data.getTemplateObjectType() == TemplateObjectType.Text) {
                data.setValue(text);
            }
        }
        return template.getPreview(0, dpi, maxSize);
    }

    /**
     * Asserts that the page holds the template's first object where the label has it, the label
     * turned a quarter turn as landscape parts print (its left edge along the page's last line,
     * its top edge along the page's left side): the dot just inside the object's corner at the
     * label's top left is dark and no dot outside the object's box is (a dot of slack). Returns
     * the box in dots.
     */
    static Rect assertPrintedInPlace(PrintJobDecoder.Page page, Template template, int dpi) {
        EntityBase object = ((TemplateImpl) template).getDesign().getRegions().get(0).getLabelEntities().get(0);
        double x = object.getPosition().getX() * dpi;
        double y = object.getPosition().getY() * dpi;
        Rect box = new Rect((int) y, (int) (page.height - x - object.getWidth() * dpi),
                (int) Math.ceil(y + object.getHeight() * dpi), (int) Math.ceil(page.height - x));
        assertTrue(page.dark((int) (y + 1), (int) (page.height - x - 2)));
        for (int line = 0; line < page.height; line++) {
            for (int dot = 0; dot < page.width; dot++) {
                if (page.dark(dot, line)) {
                    assertTrue(dot + ", " + line + " outside " + box, dot >= box.left - 1 && dot <= box.right
                            && line >= box.top - 1 && line <= box.bottom);
                }
            }
        }
        return box;
    }
}
