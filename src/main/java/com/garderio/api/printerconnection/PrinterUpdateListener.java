package com.garderio.api.printerconnection;

import java.util.List;

/**
 * Told which printer properties changed.
 */
public interface PrinterUpdateListener {
    void PrinterUpdate(List<PrinterProperties> changedProperties);
}
