/*
 * Coordinates BLE printer discovery through static shared state: a stop task, the current
 * implementation and a listener list. Start creates a new stop task and implementation, which
 * starts a scan and notifies listeners. HandleDiscoveredBleDevices keeps only devices whose names
 * contain a BLE driver name. stopPrinterDiscovery completes the stop task, which ends the scan's
 * stop thread, and notifies listeners. It returns null until Start has created an implementation.
 */
package com.garderio.printengine.ble;

import android.content.Context;
import android.util.Log;

import com.garderio.api.printerdiscovery.PrinterDiscoveryListener;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public class BleDiscoveryService {
    /**
     * Replaced on each Start; the scan's stop thread and Stop both read whichever instance is
     * current when they run.
     */
    public static TaskCompletionSource<Boolean> bleDiscoveryServiceStopped;

    public static BleDiscoveryServiceImplementation currentImplementation;

    public final static Object lock = new Object();
    public final Context context;

    /**
     * Replaced as a whole rather than edited in place, so a loop over the old list isn't disturbed
     * when new listeners are set.
     */
    public static volatile ArrayList<PrinterDiscoveryListener> printerDiscoveryListeners = new ArrayList<>();

    public static List<PrinterDiscoveryListener> getPrinterDiscoveryListeners() {
        return printerDiscoveryListeners;
    }

    public BleDiscoveryService(Context context) {
        this.context = context;
    }

    public void Start() {
        synchronized (lock) {
            bleDiscoveryServiceStopped = new TaskCompletionSource<>();

            currentImplementation = new BleDiscoveryServiceImplementation(context);

            currentImplementation.Start();
        }
    }

    /**
     * Replaces the current listeners with a copy of actions instead of appending to them; an empty
     * list clears all listeners, and later changes to actions have no effect here.
     */
    public void addPrinterDiscoveryListeners(List<PrinterDiscoveryListener> actions) {

        ArrayList<PrinterDiscoveryListener> newListeners = new ArrayList<>();

        newListeners.addAll(actions);

        printerDiscoveryListeners = newListeners;
    }

    public Task<Boolean> stopPrinterDiscovery() {
        synchronized (lock) {
            if (currentImplementation == null) {
                return null;
            } else {
                currentImplementation.Stop();

                return bleDiscoveryServiceStopped.getTask();
            }
        }
    }

    public static class BleDiscoveryServiceImplementation {
        public final TaskCompletionSource<Boolean> startedSource = new TaskCompletionSource<>();
        public final Object lock = new Object();
        public final ArrayList<BleGenericPrinterInformation> discoveredPrinters = new ArrayList<>();
        public final BleDiscoveryProvider discoveryProvider;
        /**
         * Holds the driver names of every PrinterData entry marked as BLE; it is filled once when
         * the implementation is constructed.
         */
        public final ArrayList bleDriverNames;

        public BleDiscoveryServiceImplementation(Context context) {
            discoveryProvider = new BleDiscoveryProvider(context);
            bleDriverNames = new ArrayList();

            for (PrinterData printerData : PrinterData.PrinterDataList) {
                if (printerData.isBle()) {
                    bleDriverNames.add(printerData.getDriverName());
                }
            }
        }

        public void HandleDiscoveredBleDevices(List<BleDevice> bleDevices, List<BleGenericPrinterInformation> bleGenericPrinterInformationList) {
            synchronized (lock) {
                // Devices and printer information are paired by index, so the information list
                // must be at least as long as the device list.
                if (!bleDevices.isEmpty()) {
                    for (int i = 0; i < bleDevices.size(); i++) {
                        BleGenericPrinterInformation printerInformation = bleGenericPrinterInformationList.get(i);
                        String printerName = printerInformation.getName();
                        if (printerName != null && !printerName.equals("")) {

                            boolean matched = false;
                            for (Object matcher : bleDriverNames) {
                                // This is a substring test, so a driver name "X10" matches a
                                // printer named "X10-4A2F".
                                if (printerName.contains((String) matcher) == true) {
                                    matched = true;
                                    break;
                                }
                            }

                            if (!matched) {
                                continue; // not a printer
                            }

                            // A printer is reported only when its initial name equals its current
                            // name; a printer whose name differs from its initial name is skipped.
                            if (printerInformation.getInitialPrinterName() != null && printerInformation.getInitialPrinterName().equals(printerName)) {
                                discoveredPrinters.add(printerInformation);

                                for (PrinterDiscoveryListener listener : getPrinterDiscoveryListeners()) {
                                    listener.printerDiscovered(printerInformation);
                                }
                            }
                        }
                    }
                }
            }
        }

        public void Start() {
            synchronized (lock) {
                // setResult throws if the task is already complete, so each implementation must be
                // started only once.
                startedSource.setResult(true);

                discoveryProvider.ScanForBleDevices();

                for (PrinterDiscoveryListener listener : getPrinterDiscoveryListeners()) {
                    listener.printerDiscoveryStarted();
                }

                Log.d(getClass().getName(), "TaskActionThatStartsService - waiting for response");
            }
        }

        public void Stop() {
            // Unlike setResult, trySetResult doesn't throw on an already completed task, so
            // repeated Stop calls are allowed, but listeners are notified each time.
            bleDiscoveryServiceStopped.trySetResult(true);

            for (PrinterDiscoveryListener listener : getPrinterDiscoveryListeners()) {
                listener.printerDiscoveryStopped();
            }
        }
    }
}
