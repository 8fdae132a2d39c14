package com.example.garderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.garderio.printengine.ble.BleDiscoveryService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowNsdManager;

import standin.BlePrinter;

/**
 * Launch (job 1) and Stop/Start discovery (job 11).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String WIFI_SERVICE_TYPE = "_pdl-datastream._tcp.";

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @After
    public void stopBackgroundWork() throws InterruptedException {
        for (ActivityController<MainActivity> controller : started) {
            controller.get().stopDiscovery(null);
            controller.pause().stop().destroy();
        }
        // Wakes the list polling threads, which end once they see discovery stopped.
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
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * A device with the permissions granted and Bluetooth on.
     */
    private BluetoothAdapter grantedDevice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    private int wifiDiscoveries() {
        ShadowNsdManager nsd = shadowOf((NsdManager) app.getSystemService(Context.NSD_SERVICE));
        List<NsdManager.DiscoveryListener> listeners = nsd.getDiscoveryListeners(WIFI_SERVICE_TYPE);
        return listeners == null ? 0 : listeners.size();
    }

    private static List<Object> entries(Adapter adapter) {
        List<Object> entries = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            entries.add(adapter.getItem(i));
        }
        return entries;
    }

    @Test(timeout = 20000)
    public void onlyTheFirstRunAsksForThePermissions() {
        PermissionsRequest request = shadowOf(start()).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(0, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION)));

        // Still not granted: only the first-run flag keeps the second start from asking.
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }

    @Test(timeout = 20000)
    public void launchListsEveryRawEntryAndStartsBleAndWifiDiscovery() {
        BluetoothAdapter adapter = grantedDevice();
        MainActivity activity = start();

        List<Object> templates = entries(((Spinner) activity.findViewById(R.id.templatesSpinner)).getAdapter());
        Field[] raw = R.raw.class.getFields();
        assertEquals(raw.length, templates.size());
        for (Field field : raw) {
            // The entry is the resource's file name, extension included.
            assertTrue(field.getName(), templates.stream().anyMatch(t -> t.toString().startsWith(field.getName() + ".")));
        }
        assertFalse(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
        assertEquals(1, wifiDiscoveries());
    }

    @Test(timeout = 30000)
    public void stopDiscoveryStopsScanningAndStartDiscoveryListsPrintersAgain() throws InterruptedException {
        BluetoothAdapter adapter = grantedDevice();
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        MainActivity activity = start();
        View startButton = activity.findViewById(R.id.startDiscoveryButton);

        assertTrue(activity.findViewById(R.id.stopDiscoveryButton).performClick());
        long deadline = System.currentTimeMillis() + 5000;
        while (!scanner.getActiveScans().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(scanner.getActiveScans().isEmpty());
        assertEquals(0, wifiDiscoveries());
        assertEquals(View.VISIBLE, startButton.getVisibility());

        new BlePrinter("M211-2142", "0C:A6:94:00:21:42").advertise();
        assertTrue(startButton.performClick());
        assertFalse(scanner.getActiveScans().isEmpty());
        assertEquals(1, wifiDiscoveries());
        ListView printers = activity.findViewById(R.id.printersListView);
        deadline = System.currentTimeMillis() + 8000;
        while (!entries(printers.getAdapter()).contains("M211-2142 (BLE)") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("M211-2142 (BLE)"), entries(printers.getAdapter()));
    }
}
