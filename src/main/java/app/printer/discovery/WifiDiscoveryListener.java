/*
 * Receives Android network service discovery events, logs each one and forwards start, stop, found
 * and lost events to a DiscoveryCallback. The two failure events are only logged and reach no
 * callback. The discovering flag is set before the started callback and cleared before the stopped
 * callback, so the callback already sees the new state when it runs.
 */
package app.printer.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

/**
 * Listens for discovery of services on wifi network
 */
public final class WifiDiscoveryListener implements NsdManager.DiscoveryListener {
    public DiscoveryCallback listener;
    /**
     * True between onDiscoveryStarted and onDiscoveryStopped; neither failure event changes it.
     */
    public boolean discovering;

    /**
     * Creates new service discovery listener
     *
     * @param listener callback for events
     */
    public WifiDiscoveryListener(DiscoveryCallback listener) {
        // The callback is not checked here; a null listener makes every forwarded event throw.
        this.listener = listener;
    }

    /**
     * Called as soon as service discovery begins.
     */
    @Override
    public void onDiscoveryStarted(String serviceType) {
        Log.d(WifiDiscoveryListener.class.getName(), "Wifi IDiscoveryListener started");
        discovering = true;
        listener.onWifiDiscoveryStarted();
    }

    /**
     * Called as soon as service discovery stops.
     */
    @Override
    public void onDiscoveryStopped(String serviceType) {
        discovering = false;
        Log.d(WifiDiscoveryListener.class.getName(), "Wifi IDiscoveryListener stopped");
        listener.onWifiDiscoveryStopped();
    }

    /**
     * Called when a service has been found.
     */
    @Override
    public void onServiceFound(NsdServiceInfo service) {
        Log.d(WifiDiscoveryListener.class.getName(), String.format("Wifi IDiscoveryListener service found: %s", service.getServiceName()));
        listener.onServiceFound(service);
    }

    @Override
    public void onServiceLost(NsdServiceInfo service) {
        Log.d(WifiDiscoveryListener.class.getName(), String.format("Wifi IDiscoveryListener service lost for service %s", service.getServiceName()));
        // Forwards the lost service as given, with the same object the found event used being the
        // only link between them.
        listener.onServiceLost(service);
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        // Only logs the error code; the callback is not told, and discovering keeps its old value.
        Log.d(WifiDiscoveryListener.class.getName(), String.format("Wifi IDiscoveryListener start discovery failed with error: %s", errorCode));
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        // Only logs; the callback is not told, and discovering keeps its old value.
        Log.d(WifiDiscoveryListener.class.getName(), "Wifi IDiscoveryListener stop discovery failed");
    }
}
