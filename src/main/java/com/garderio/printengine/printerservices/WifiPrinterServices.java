/*
 * Finds network printers with Android network service discovery, browsing DNS-SD for the
 * "_pdl-datastream._tcp." service type. startPrinterDiscovery holds a multicast lock and starts a
 * WifiDiscoveryListener built on this object, whose callbacks arrive here. Each found service of
 * that type is resolved, and each resolved service whose name starts with
 * PrinterData.M611PrinterName becomes a WifiPrinterInformation handed to every registered
 * PrinterDiscoveryListener. A non-null discoveryListener marks a running discovery and is cleared
 * by the stop callback; onResume registers this receiver for Wi-Fi state changes, and onPause or
 * onDestroy unregister it and stop discovery.
 */
package com.garderio.printengine.printerservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.garderio.api.printerdiscovery.ConnectionType;
import com.garderio.api.printerdiscovery.PrinterDiscoveryListener;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.monitoringengine.TcpConnectionContext;

import app.printer.discovery.WifiDiscoveryListener;
import app.printer.discovery.WifiResolveListener;
import app.printer.discovery.DiscoveryCallback;
import app.printer.discovery.ResolveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class WifiPrinterServices extends BroadcastReceiver implements DiscoveryCallback, ResolveCallback {
    public final Context context;
    /**
     * Only ever appended to in this class, so each added listener receives every start, stop and
     * discovery event for the life of this object.
     */
    public final ArrayList<PrinterDiscoveryListener> printerDiscoveryListeners;
    public WifiManager.MulticastLock multicastLock;
    public WifiDiscoveryListener discoveryListener;
    public NsdManager nsdManager;
    public WifiManager wifiManager;
    public final HashMap<NsdServiceInfo, WifiResolveListener> resolveListeners;

    public WifiPrinterServices(Context context) {
        String i5300PrinterName = PrinterData.I5300_300PrinterName;
        this.printerDiscoveryListeners = new ArrayList<>();
        this.resolveListeners = new HashMap<>();
        this.context = context;
    }

    /**
     * Appends without checking for duplicates, so a listener passed twice is notified twice per
     * event.
     */
    public void addPrinterDiscoveryListeners(List<PrinterDiscoveryListener> printerDiscoveryListeners) {
        this.printerDiscoveryListeners.addAll(printerDiscoveryListeners);
    }

    /**
     * Looks up WifiManager from the application context on first use and caches it; returns false
     * when the service is unavailable.
     */
    public boolean isWifiEnabled() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public void onDestroy() {
        // unregisterReceiver throws when this receiver is not registered; swallowing that lets
        // onDestroy run before onResume or after onPause and still stop discovery.
        try {
            context.unregisterReceiver(this);
        } catch (Exception exception) {
        }
        stopPrinterDiscovery();
    }

    public void onPause() {
        try {
            context.unregisterReceiver(this);
        } catch (Exception exception) { }
        stopPrinterDiscovery();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registers with a fresh filter on each call; onPause and onDestroy undo the registration.
        this.context.registerReceiver(this, intentFilter);
    }

    @Override
    public void onServiceFound(NsdServiceInfo serviceInfo) {
        Log.d(this.getClass().getName(), String.format("Service discovered with service name: %s", serviceInfo.getServiceName()));

        // Create the resolve listener
        WifiResolveListener wifiResolveListener = new WifiResolveListener(this);
        String serviceType = serviceInfo.getServiceType();
        // A service of any other type is logged above and then dropped without being resolved.
        if (serviceType.contains("_pdl-datastream._tcp.")) {
            // Kept so onWifiServiceResolveFailed can retry with the same listener. It is removed
            // once the resolve completes or fails without a retry.
            resolveListeners.put(serviceInfo, wifiResolveListener);
            if (nsdManager == null) {
                nsdManager = (NsdManager)context.getSystemService(Context.NSD_SERVICE);
            }
            // The resolve is asynchronous: NsdManager reports to wifiResolveListener, which was
            // constructed with this object.
            nsdManager.resolveService(serviceInfo, wifiResolveListener);
        }
    }

    @Override
    public void onServiceLost(NsdServiceInfo nsdServiceInfo) {
        Log.d(this.getClass().getName(), String.format("Wifi IDiscoveryListener service lost for service %s", nsdServiceInfo.getServiceName()));
    }

    @Override
    public void onWifiDiscoveryStarted() {
        for (PrinterDiscoveryListener listener : printerDiscoveryListeners) {
            listener.printerDiscoveryStarted();
        }
    }

    @Override
    public void onWifiDiscoveryStopped() {
        Log.d(this.getClass().getName(), "Wifi IDiscoveryListener stopped");

        Log.d(this.getClass().getName(), "Discovery stopped event received from the device. Cleaning up the network service discovery listener.");
        for (PrinterDiscoveryListener listener  : printerDiscoveryListeners) {
            listener.printerDiscoveryStopped();
        }
        // Clearing the field is what allows a later startPrinterDiscovery call to begin a new
        // discovery.
        discoveryListener = null;
    }

    @Override
    public void onWifiServiceResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        Log.d(this.getClass().getName(), String.format("Wifi IResolveListener resolve for service %s failed with error %s", serviceInfo.getServiceName(), errorCode));
        // FAILURE_ALREADY_ACTIVE is retried at once with the listener stored by onServiceFound,
        // and its map entry is kept; there is no delay or attempt count between retries.
        if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE) {
            WifiResolveListener wifiResolveListener = resolveListeners.get(serviceInfo);

            if (nsdManager == null) {
                nsdManager = (NsdManager)context.getSystemService(Context.NSD_SERVICE);
            }
            nsdManager.resolveService(serviceInfo, wifiResolveListener);
        } else {
            // Any other error ends the attempt: the entry is dropped and no further resolve is
            // made for that service unless it is found again.
            resolveListeners.remove(serviceInfo);
        }
    }

    @Override
    public void onWifiServiceResolved(NsdServiceInfo serviceInfo) {
        Log.d(this.getClass().getName(), String.format("Wifi IResolveListener resolved service %s at host %s on port %s", serviceInfo.getServiceName(), serviceInfo.getHost().getHostAddress(), serviceInfo.getPort()));
        // The resolved info is a new object, not the key put by onServiceFound; match it by name.
        resolveListeners.keySet().removeIf(found -> serviceInfo.getServiceName().equals(found.getServiceName()));
        // Only services whose name begins with PrinterData.M611PrinterName are reported; all
        // others are logged and ignored.
        if (serviceInfo.getServiceName().startsWith(PrinterData.M611PrinterName)) {

            // The context gets the host name when the host has an address and null otherwise.
            TcpConnectionContext context = new TcpConnectionContext(
                    serviceInfo.getHost().getHostAddress() == null ? null : serviceInfo.getHost().getHostName());

            WifiPrinterInformation wifiPrinterInformation = new WifiPrinterInformation();
            wifiPrinterInformation.setId(UUID.randomUUID());
            wifiPrinterInformation.setName(serviceInfo.getServiceName());
            wifiPrinterInformation.setConnectionType(ConnectionType.Wifi);
            wifiPrinterInformation.setInitialPrinterName(serviceInfo.getServiceName());
            wifiPrinterInformation.setIpAddress(serviceInfo.getHost().getHostAddress());
            wifiPrinterInformation.setPort(serviceInfo.getPort());
            // The driver name is fixed to the matched name prefix rather than taken from the
            // service record.
            wifiPrinterInformation.setDriverName(PrinterData.M611PrinterName);
            wifiPrinterInformation.setPiclConnectionContext(context);
            wifiPrinterInformation.setPiclEnabled(true);

            for (PrinterDiscoveryListener listener : printerDiscoveryListeners) {
                listener.printerDiscovered(wifiPrinterInformation);
            }
        }
        else {
            Log.i(this.getClass().getName(), "Wifi discovery ignoring [" + serviceInfo.getServiceName() + "]");
        }
    }

    public void startPrinterDiscovery() {
        // A second start while one is running is ignored, which keeps a single listener registered
        // with NsdManager.
        if (discoveryListener != null) {
            Log.d(this.getClass().getName(), "Printer discovery is already running, no action will be taken.");
            return;
        }
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        multicastLock = wifiManager.createMulticastLock("multicastLock");
        // Not reference counted, so the single release in stopPrinterDiscovery frees the lock
        // however many times it was acquired.
        multicastLock.setReferenceCounted(false);
        // Android Wi-Fi filters multicast packets unless a multicast lock is held, and DNS-SD
        // discovery depends on receiving them.
        multicastLock.acquire();

        discoveryListener = new WifiDiscoveryListener(this);

        Log.d(this.getClass().getName(), "Calling NsdManager.DiscoverServices");
        if (nsdManager == null) { nsdManager = (NsdManager)context.getSystemService(Context.NSD_SERVICE); }
        nsdManager.discoverServices("_pdl-datastream._tcp.", NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    public void stopPrinterDiscovery() {
        // Stops only when a listener exists and reports that it is discovering, since NsdManager
        // rejects stopping a listener it does not have registered.
        if (discoveryListener != null && discoveryListener.discovering) {
            Log.i(this.getClass().getName(), "Calling NsdManager.StopServiceDiscovery");
            if (nsdManager == null) {
                nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
            }
            nsdManager.stopServiceDiscovery(discoveryListener);
        }
        else {
            Log.i(this.getClass().getName(), "Printer discovery is already stopped, no action will be taken.");
        }

        // The lock is released and dropped even when discovery was not running, so each start's
        // acquire is undone by the next stop.
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
    }
}
