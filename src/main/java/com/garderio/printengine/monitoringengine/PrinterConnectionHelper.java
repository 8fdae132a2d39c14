/*
 * Static entry point that connects to a printer according to its transport. BLE printers go
 * through BleMonitoringEngine as a stop-then-start sequence on the shared executor. Bluetooth and
 * Wi-Fi printers that report PICL support go through one lazily created PICLService. haveOwnership
 * keeps the last BLE ownership outcome across calls for all callers. StopMonitoringBlePrinter ends
 * a BLE session, optionally asking the printer to clear its session identifier first.
 */
package com.garderio.printengine.monitoringengine;

import android.content.Context;

import com.garderio.exceptions.SdkApiException;
import com.garderio.exceptions.UnsupportedPrinterException;
import com.garderio.printengine.ble.BleConnectResult;
import com.garderio.printengine.ble.BleMonitoringEngine;
import com.garderio.printengine.ble.Operations.BlePrinterOperation;
import com.garderio.printengine.common.ExecutorServiceInstance;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printerservices.BluetoothPrinterInformation;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.printerservices.WifiPrinterInformation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Future;

public class PrinterConnectionHelper {

    /**
     * Created on first use by PICLServiceInstance and then reused for BLE monitoring and PICL
     * connections alike.
     */
    public static PICLService piclService;
    /**
     * Tri-state: true after an OwnedByMe result, false when owned elsewhere or ownership was taken
     * away, null when unknown or for non-BLE printers. A BLE connect that succeeds without
     * OwnedByMe leaves the earlier value in place.
     */
    public static Boolean haveOwnership = null;

    public static Boolean getHaveOwnership() {
        return PrinterConnectionHelper.haveOwnership;
    }

    /**
     * Returns the shared service, creating it on the first call.
     */
    public static PICLService PICLServiceInstance() {
        if (piclService == null) {
            piclService = new PICLService();
        }
        return piclService;
    }

    /**
     * Returns true only when the chosen transport reports a connection; printer types other than
     * the three handled fall through and return false. Bluetooth and Wi-Fi printers without PICL
     * throw UnsupportedPrinterException.
     */
    public static boolean ConnectToPrinter(Context context, PrinterInformation printerInfo) {

        boolean connected = false;

        if (printerInfo instanceof BleGenericPrinterInformation) {
            BleGenericPrinterInformation blePrinterInfo = (BleGenericPrinterInformation) printerInfo;


            // Read once and captured by the stop task below.
            byte[] sesOwnershipGuidAsBytes = blePrinterInfo.SessionOwnershipGuidAsBytes();

            try {
                // stop any previous monitoring on a worker thread and wait for it to finish
                final Future stopMonitoringFuture = ExecutorServiceInstance.instance().submit(() -> BleMonitoringEngine.StopMonitoring(blePrinterInfo.getInitialPrinterName(), sesOwnershipGuidAsBytes, BleMonitoringEngine.StopMonitoringStrategy.DontStopIfBeingMonitored, true));

                // Spins on the calling thread until the stop finishes, so the start below never
                // overlaps a stop still in progress.
                while (!stopMonitoringFuture.isDone()) {
                }

                final Future startMonitoringFuture = ExecutorServiceInstance.instance().submit(() -> BleMonitoringEngine.StartMonitoring(context, blePrinterInfo, PICLServiceInstance(), false));

                while (!startMonitoringFuture.isDone()) {
                }

                try {
                    // get rethrows any exception from StartMonitoring; all monitoring is then
                    // stopped with the Always strategy and false is returned, leaving
                    // haveOwnership unchanged.
                    startMonitoringFuture.get();
                } catch (Exception e) {
                    BleMonitoringEngine.StopMonitoring(null, null, BleMonitoringEngine.StopMonitoringStrategy.Always, true);

                    return false;
                }

                // The future's value is a Task whose result is the BleConnectResult.
                BleConnectResult con = ((BleConnectResult) (((Task) startMonitoringFuture.get()).getResult()));

                // Ownership is recorded whether or not the connection succeeded.
                if (con.ownership == BleConnectResult.Ownership.OwnedByMe) {
                    haveOwnership = true;
                }

                connected = con.connected;
                if (!connected) {

                    // Ownership is checked before the error code, so OwnedBySomeoneElse wins over
                    // a timeout. Ownership outcomes and MTUIsTooSmall fall through to the stop
                    // below; taken-away ownership, a timeout and any other error return false at
                    // once without stopping.
                    if (((BleConnectResult) (((Task) startMonitoringFuture.get()).getResult())).ownership == BleConnectResult.Ownership.OwnedByMe) {
                        haveOwnership = true;
                    } else if (((BleConnectResult) (((Task) startMonitoringFuture.get()).getResult())).ownership == BleConnectResult.Ownership.OwnedBySomeoneElse) {
                        haveOwnership = false;
                    } else if (((BleConnectResult) (((Task) startMonitoringFuture.get()).getResult())).bleConnectError == BleConnectResult.BleConnectError.RemoteOwnershipWasPreviouslyTakenAway) {
                        haveOwnership = false;
                        System.out.println("PrinterConnectionHelper.ConnectToPrinter - remote ownership was previously taken away - " + printerInfo.getInitialPrinterName());
                        return connected;
                    } else if (((BleConnectResult) (((Task) startMonitoringFuture.get()).getResult())).bleConnectError == BleConnectResult.BleConnectError.ConnectionTimeout) {
                        haveOwnership = null;
                        System.out.println("PrinterConnectionHelper.ConnectToPrinter - Connection timeout. Make sure the printer is on and in range.");
                        return connected;
                    } else if (((BleConnectResult) (((Task) startMonitoringFuture.get()).getResult())).bleConnectError == BleConnectResult.BleConnectError.MTUIsTooSmall) {
                        haveOwnership = null;
                    } else {
                        haveOwnership = null;
                        System.out.println("PrinterConnectionHelper.ConnectToPrinter - retrying connection to - " + blePrinterInfo.getInitialPrinterName() + " - " + ((BleConnectResult) (((Task) startMonitoringFuture.get()).getResult())).bleConnectError);
                        return connected;
                    }

                    // the connection failed: clean up the monitoring started above
                    BleMonitoringEngine.StopMonitoring(null, null, BleMonitoringEngine.StopMonitoringStrategy.Always, true);
                }
            } catch (Exception e) {
                // connected is still false on any path that can throw here, so the method returns
                // false after printing the trace.
                e.printStackTrace();
            }

        } else if (printerInfo instanceof BluetoothPrinterInformation) {
            // Ownership applies only to BLE, so it is cleared for Bluetooth and Wi-Fi.
            haveOwnership = null;

            BluetoothPrinterInformation btInfo = (BluetoothPrinterInformation) printerInfo;
            // Checked before any connect attempt; the exception reaches the caller instead of a
            // false result.
            if (!printerInfo.isPiclEnabled()) {
                throw new UnsupportedPrinterException("This printer is not supported");
            } else {
                return startPiclConnection(context, btInfo);
            }

        } else if (printerInfo instanceof WifiPrinterInformation) {
            haveOwnership = null;

            WifiPrinterInformation wifiInfo = (WifiPrinterInformation) printerInfo;
            if (!printerInfo.isPiclEnabled()) {
                throw new UnsupportedPrinterException("This printer is not supported");
            } else {
                return startPiclConnection(context, wifiInfo);
            }

        }

        return connected;
    }

    /**
     * monitorIfAlreadyMonitored selects DontStopIfBeingMonitored over Always; the final false
     * differs from the true passed in ConnectToPrinter.
     */
    public static void StopMonitoringBlePrinter(BleGenericPrinterInformation bleGenericPrinterInformation, boolean monitorIfAlreadyMonitored, boolean deleteSessionIdentifier) {

        if (deleteSessionIdentifier) {
            BlePrinterOperation blePrinterOperation = BleMonitoringEngine.clearSessionIdentifierOnPrinter(bleGenericPrinterInformation);
            // When an operation is returned and accepted, its completion task is fetched before
            // stopping; a null or rejected operation goes straight to the stop.
            if (blePrinterOperation != null) {
                if (blePrinterOperation.wasAccepted()) {
                    blePrinterOperation.isCompleted().getTask();
                }
            }

            BleMonitoringEngine.StopMonitoring(bleGenericPrinterInformation.getInitialPrinterName(), bleGenericPrinterInformation.SessionOwnershipGuidAsBytes(), monitorIfAlreadyMonitored ? BleMonitoringEngine.StopMonitoringStrategy.DontStopIfBeingMonitored : BleMonitoringEngine.StopMonitoringStrategy.Always, false);
        } else {
            BleMonitoringEngine.StopMonitoring(bleGenericPrinterInformation.getInitialPrinterName(), bleGenericPrinterInformation.SessionOwnershipGuidAsBytes(), monitorIfAlreadyMonitored ? BleMonitoringEngine.StopMonitoringStrategy.DontStopIfBeingMonitored : BleMonitoringEngine.StopMonitoringStrategy.Always, false);
        }
    }

    public static boolean startPiclConnection(Context context, PrinterInformation piclPrinter) {
        // Reports true without starting when the service already holds this printer's connection
        // context. Any exception from StartPICLService becomes an SdkApiException without the
        // original cause.
        if (!PICLServiceInstance().isAlreadyConnected(piclPrinter.getPiclConnectionContext())) {
            try {
                return PICLServiceInstance().StartPICLService(context, piclPrinter.getPiclConnectionContext(), true, false);
            } catch (Exception e) {
                throw new SdkApiException("Unable to connect to printer");
            }
        } else {
            return true;
        }
    }

}
