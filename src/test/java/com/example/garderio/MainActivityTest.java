/*
 * Robolectric tests drive MainActivity through its launch, its permission request and its Stop and
 * Start discovery buttons. Each test launches through the RunningApp rule, which ends the
 * launches, connections and polling threads afterwards. grantedDevice must run before launch so
 * the activity starts with permissions granted and Bluetooth and location on. The assertions read
 * the shadow BLE scanner's active scans, count the NSD discovery listeners for the Wi-Fi printer
 * service type, and wait on the main looper, with deadlines, for the printer list.
 */
package com.example.garderio;

import static com.example.garderio.RunningApp.await;
import static com.example.garderio.RunningApp.deviceReady;
import static com.example.garderio.RunningApp.entries;
import static com.example.garderio.RunningApp.listed;
import static com.example.garderio.RunningApp.wifiDiscoveries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.view.View;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import standin.BlePrinter;

/**
 * Launch and Stop/Start discovery.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit only applies a rule held in a public field.
     */
    @Rule
    public final RunningApp app = new RunningApp();

    /**
     * Returns the adapter the app itself scans with, so its shadow's active scans show what the
     * activity started.
     */
    private BluetoothAdapter grantedDevice() {
        deviceReady();
        return app.application.getSystemService(BluetoothManager.class).getAdapter();
    }

    @Test(timeout = 20000)
    public void onlyTheFirstRunAsksForThePermissions() {
        // No deviceReady here, so nothing is granted and the first launch must ask, with request
        // code 0.
        PermissionsRequest request = shadowOf(app.launch()).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(0, request.requestCode);
        // containsAll lets the request hold further permissions without failing.
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION)));

        // Still not granted: only the first-run flag keeps the second start from asking.
        assertNull(shadowOf(app.launch()).getLastRequestedPermission());
    }

    @Test(timeout = 20000)
    public void launchListsEveryRawEntryAndStartsBleAndWifiDiscovery() {
        BluetoothAdapter adapter = grantedDevice();
        MainActivity activity = app.launch();

        List<Object> templates = entries(((Spinner) activity.findViewById(R.id.templatesSpinner)).getAdapter());
        // One reflected field per raw resource, so the equal count means no resource is dropped or
        // listed twice.
        Field[] raw = R.raw.class.getFields();
        assertEquals(raw.length, templates.size());
        for (Field field : raw) {
            // The entry is the resource's file name, extension included.
            assertTrue(field.getName(), templates.stream().anyMatch(t -> t.toString().startsWith(field.getName() + ".")));
        }
        assertFalse(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
        // Exactly one listener: a second would mean Wi-Fi discovery was started twice.
        assertEquals(1, wifiDiscoveries());
    }

    @Test(timeout = 30000)
    public void stopDiscoveryStopsScanningAndStartDiscoveryListsPrintersAgain() throws InterruptedException {
        ShadowBluetoothLeScanner scanner = shadowOf(grantedDevice().getBluetoothLeScanner());
        MainActivity activity = app.launch();
        View startButton = activity.findViewById(R.id.startDiscoveryButton);

        assertTrue(activity.findViewById(R.id.stopDiscoveryButton).performClick());
        // The stop can settle through posted work, so the main looper is idled every 20 ms for up
        // to 5 s.
        await("the scan to stop", 5000, () -> scanner.getActiveScans().isEmpty());
        assertEquals(0, wifiDiscoveries());
        assertEquals(View.VISIBLE, startButton.getVisibility());

        // Advertised only after the stop, so only the restarted scan can find it.
        new BlePrinter("M211-2142", "0C:A6:94:00:21:42").advertise();
        assertTrue(startButton.performClick());
        assertFalse(scanner.getActiveScans().isEmpty());
        assertEquals(1, wifiDiscoveries());
        await("the printer in the list", 8000, () -> listed(activity).contains("M211-2142 (BLE)"));
        // The exact list rules out a duplicate entry after the restart.
        assertEquals(Arrays.asList("M211-2142 (BLE)"), listed(activity));
    }
}
