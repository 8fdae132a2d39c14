package app.printer.discovery;

import android.net.nsd.NsdServiceInfo;

/**
 * Service resolve callback
 */
public interface ResolveCallback {
    /**
     * Listener used to notify when a printer failed to resolve
     *
     * @param serviceInfo service information
     * @param errorCode   error code
     */
    void onWifiServiceResolveFailed(NsdServiceInfo serviceInfo, int errorCode);

    /**
     * Listener used to notify when a printer has been resolved
     */
    void onWifiServiceResolved(NsdServiceInfo serviceInfo);
}
