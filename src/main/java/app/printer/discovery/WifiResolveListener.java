/*
 * Receives the result of resolving a network service, logs it and forwards it to a
 * ResolveCallback: either the failure with its error code or the resolved service with host and
 * port.
 */
package app.printer.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

/**
 * Callback for resolving services found on wifi network
 */
public final class WifiResolveListener implements NsdManager.ResolveListener {
    public ResolveCallback listener;

    /**
     * Instantiates new resolve listener
     *
     * @param listener callback for events
     */
    public WifiResolveListener(ResolveCallback listener) {
        this.listener = listener;
    }


    @Override
    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        Log.d(WifiResolveListener.class.getName(), String.format("Wifi IResolveListener resolve for service %s failed with error %s", serviceInfo.getServiceName(), errorCode));
        listener.onWifiServiceResolveFailed(serviceInfo, errorCode);
    }

    @Override
    public void onServiceResolved(NsdServiceInfo serviceInfo) {
        // The host address is read for the log before forwarding, so a resolved service without a
        // host throws here and the callback is never called.
        Log.d(WifiResolveListener.class.getName(), String.format("Wifi IResolveListener resolved service %s at host %s on port %s", serviceInfo.getServiceName(), serviceInfo.getHost().getHostAddress(), serviceInfo.getPort()));
        listener.onWifiServiceResolved(serviceInfo);
    }
}
