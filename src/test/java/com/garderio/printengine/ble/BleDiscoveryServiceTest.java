/*
 * Checks that a BLE discovery scan run under Robolectric reports an advertising printer and leaves
 * out an unrelated device that advertises alongside it. Two BlePrinter devices advertise before a
 * BleDiscoveryService is created with a listener that collects the name of each reported printer.
 * The scan is started and stopped with no wait in between, and the collected names are then
 * compared. After each test, BleStatics.resetDiscovery clears the service's static state so that
 * listeners and the scan do not carry over into the next test.
 */
package com.garderio.printengine.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.garderio.api.printerdiscovery.DiscoveredPrinterInformation;
import com.garderio.api.printerdiscovery.PrinterDiscoveryListener;
import com.garderio.printengine.printerservices.PrinterInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BlePrinter;

@RunWith(RobolectricTestRunner.class)
public class BleDiscoveryServiceTest {
    @After
    public void resetSdkStatics() {
        // Discovery keeps its listeners and current implementation in static fields, so without
        // this reset a later test would still hold this test's listener.
        BleStatics.resetDiscovery();
    }

    @Test(timeout = 10000)
    public void scanningFindsTheAdvertisingPrinterOnly() {
        Application application = RuntimeEnvironment.getApplication();
        // Both permissions are granted on the shadowed application before the service is built,
        // because the scan needs them.
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        new BlePrinter("M211-2142", "0C:A6:94:00:21:42").advertise();
        // Same address prefix as the printer but a non-printer name, so only the name can tell the
        // two apart.
        new BlePrinter("Thermostat", "0C:A6:94:00:00:07").advertise();
        List<String> found = new ArrayList<>();

        BleDiscoveryService service = new BleDiscoveryService(application);
        service.addPrinterDiscoveryListeners(Collections.singletonList(new PrinterDiscoveryListener() {
            @Override
            public void printerDiscovered(DiscoveredPrinterInformation printerInformation) {
                // The cast fails with an exception if discovery ever reports something other than
                // a PrinterInformation.
                found.add(((PrinterInformation) printerInformation).getName());
            }

            @Override
            public void printerDiscoveryStarted() {
            }

            @Override
            public void printerDiscoveryStopped() {
            }
        }));
        // Nothing waits between these calls and the assertion, so the test relies on each result
        // having reached the listener by the time stopPrinterDiscovery returns.
        service.Start();
        service.stopPrinterDiscovery();

        // An exact one-element list, so reporting the same printer twice fails the test just as
        // reporting the other device does.
        assertEquals(Collections.singletonList("M211-2142"), found);
    }
}
