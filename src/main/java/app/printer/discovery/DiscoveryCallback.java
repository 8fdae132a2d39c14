package app.printer.discovery;

import android.net.nsd.NsdServiceInfo;

/**
 * Discovery service found callback
 */
public interface DiscoveryCallback {
    /**
     * Listener used to notify when printer discovery starts
     */
    void onWifiDiscoveryStarted();

    /**
     * Listener used to notify when printer discovery stops
     */
    void onWifiDiscoveryStopped();

    /**
     * Listener used to notify when a printer has been found
     *
     * @param serviceInfo service information
     */
    void onServiceFound(NsdServiceInfo serviceInfo);

    /**
     * Listener used to notify when a printer has gone
     *
     * @param serviceInfo service information
     */
    void onServiceLost(NsdServiceInfo serviceInfo);
}
