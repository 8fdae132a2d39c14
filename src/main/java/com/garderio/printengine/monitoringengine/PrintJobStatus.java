package com.garderio.printengine.monitoringengine;

/**
 * Status of a job in the printer's queue, from its External Job Status property.
 */
public enum PrintJobStatus {
    PrintPending,
    Printing,
    PrintComplete,
    PrintError,
    Unknown
}
