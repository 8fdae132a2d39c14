package com.garderio.printengine.ble;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Puts back the statics of the SDK's BLE classes that a test leaves set, for the tests of this
 * package and the app's.
 */
public final class BleStatics {
    private BleStatics() {
    }

    /**
     * Ends the thread that waits to stop the scan and forgets the discovery and its listeners.
     */
    public static void resetDiscovery() {
        if (BleDiscoveryService.bleDiscoveryServiceStopped != null) {
            BleDiscoveryService.bleDiscoveryServiceStopped.trySetResult(true);
        }
        BleDiscoveryService.currentImplementation = null;
        BleDiscoveryService.printerDiscoveryListeners = new ArrayList<>();
    }

    /**
     * Ends the BLE connection as the end of the app's process would (the printer keeps its owner)
     * and puts the engine back as it starts.
     */
    public static void endConnection() throws Exception {
        var connection = BleMonitoringEngine.currentMonitoringEngineConnection;
        if (connection != null) {
            BleMonitoringEngine.Disconnect(null, false);
            if (connection.connectFuture != null) {
                connection.connectFuture.get(40, TimeUnit.SECONDS);
            }
            // The monitoring thread sees the disconnect within a second.
            Thread.sleep(1100);
        }
        BleMonitoringEngine.currentMonitoringEngineConnection = null;
        BleMonitoringEngine.engineState = MonitoringEngineState.Initial;
        BleMonitoringEngine.stateNotifyPending = false;
        BleMonitoringEngine.piclStateNotifyPending = false;
        BleMonitoringEngine.piclState = null;
        BleMonitoringEngine.internalListeners = new ArrayList<>();
        BleDeviceConnection.bootPacket = null;
        BleDeviceConnection.bleBidi.clearPiclResponses();
    }
}
