package com.garderio.printengine.ble;

/**
 * A handler the monitoring engine calls with the printer whose state changed.
 */
public interface MonitoringAction<T> {
    void invoke(T value);
}
