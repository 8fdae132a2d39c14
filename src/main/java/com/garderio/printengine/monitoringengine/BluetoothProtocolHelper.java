package com.garderio.printengine.monitoringengine;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out the ids connection clients are opened with, one sequence per helper.
 */
public class BluetoothProtocolHelper {

    private final AtomicInteger lastSessionId = new AtomicInteger();

    public int GetNextSessionId() {
        return lastSessionId.incrementAndGet();
    }
}
