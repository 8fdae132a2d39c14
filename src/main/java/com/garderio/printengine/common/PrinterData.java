package com.garderio.printengine.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The printer models the engine knows, by driver name. The names are matched exactly (print job
 * writers, printer images) and as parts of advertised names (BLE scan, NSD service names).
 */
public class PrinterData {
    public static final String M211PrinterName = "M211";
    public static final String M511PrinterName = "M511";
    public static final String M611PrinterName = "M611";
    public static final String I5300_300PrinterName = "I5300_300";

    /**
     * Every known model. The three M models are found over BLE and get their status initialised
     * on selection (Aepp); the I5300 is neither.
     */
    public static final List<PrinterData> PrinterDataList = Collections.unmodifiableList(Arrays.asList(
            new PrinterData(M211PrinterName, true, true, true),
            new PrinterData(M511PrinterName, true, true, true),
            new PrinterData(M611PrinterName, true, true, true),
            new PrinterData(I5300_300PrinterName, false, false, true)));

    private final String driverName;
    private final boolean ble;
    private final boolean aepp;
    private final boolean supportsCuttingTearOffSupplies;

    public PrinterData(String driverName, boolean ble, boolean aepp, boolean supportsCuttingTearOffSupplies) {
        this.driverName = driverName;
        this.ble = ble;
        this.aepp = aepp;
        this.supportsCuttingTearOffSupplies = supportsCuttingTearOffSupplies;
    }

    public String getDriverName() {
        return driverName;
    }

    public boolean isBle() {
        return ble;
    }

    public boolean isAepp() {
        return aepp;
    }

    public boolean isSupportsCuttingTearOffSupplies() {
        return supportsCuttingTearOffSupplies;
    }
}
