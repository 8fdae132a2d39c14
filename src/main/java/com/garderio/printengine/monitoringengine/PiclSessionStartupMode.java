package com.garderio.printengine.monitoringengine;

/**
 * What StartPICLService does with the current session before it starts.
 */
public enum PiclSessionStartupMode {
    StartNewSession,
    CloseExistingSession,
    WaitForExistingSession
}
