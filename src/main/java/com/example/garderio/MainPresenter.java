/*
 * Drives printer discovery, connection and printing for a view, and acts as its own discovery
 * listener. setupPrinterDiscovery builds the discovery object, then either reconnects to the last
 * printer or starts BLE and Wi-Fi scans. Found printers gather in a deduplicated list that the
 * view can read. connectToPrinter stores the resulting PrinterDetails, which the print, cut, feed
 * and turn-off methods use, so a connection must succeed before those calls. Connecting and
 * printing run on new threads and report back through the view's progress and toast calls.
 */
package com.example.garderio;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.TypedValue;

import com.garderio.api.printerconnection.CutOption;
import com.garderio.api.printerconnection.PrinterDetails;
import com.garderio.api.printerconnection.PrinterUpdateListener;
import com.garderio.api.printerconnection.PrintingOptions;
import com.garderio.api.printerdiscovery.DiscoveredPrinterInformation;
import com.garderio.api.printerdiscovery.PrinterDiscovery;
import com.garderio.api.printerdiscovery.PrinterDiscoveryListener;
import com.garderio.api.templates.Template;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printerservices.BluetoothPrinterInformation;
import com.garderio.printengine.printerservices.WifiPrinterInformation;
import com.garderio.printengine.printinginterface.PrinterDiscoveryFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainPresenter implements PrinterDiscoveryListener {
    /**
     * A CopyOnWriteArrayList lets the view iterate over a snapshot while discovery callbacks add
     * entries.
     */
    private final List<DiscoveredPrinterInformation> foundPrinters = new CopyOnWriteArrayList<>();
    private final Context context;
    private PrinterDiscovery printerDiscovery;
    private PrinterDetails printerDetails;
    private final MainInterface view;

    /**
     * The activity serves as the Context and, in setupPrinterDiscovery, is also cast to
     * PrinterUpdateListener for connection updates.
     */
    public MainPresenter(MainInterface view, MainActivity context) {
        this.view = view;
        this.context = context;
    }

    public void setupPrinterDiscovery() {
        try {
            List<PrinterDiscoveryListener> printerDiscoveryListeners = new ArrayList<>();
            printerDiscoveryListeners.add(this);

            // The presenter is the only listener passed in, so printerDiscovered and the start and
            // stop callbacks below receive all discovery events.
            printerDiscovery = PrinterDiscoveryFactory.getPrinterDiscovery(context.getApplicationContext(), printerDiscoveryListeners);
            view.sendPrintDiscovery(printerDiscovery);

            final DiscoveredPrinterInformation lastConnectedPrinter = printerDiscovery.getLastConnectedPrinter();

            // A missing last printer, or one with an empty name, triggers a fresh BLE and Wi-Fi
            // scan; otherwise no scan starts and the saved printer is reconnected with the detail
            // page shown.
            if (lastConnectedPrinter == null || lastConnectedPrinter.getName().equals("")) {
                printerDiscovery.startBlePrinterDiscovery();
                printerDiscovery.startWifiPrinterDiscovery();
            } else {
                // connectToPrinter only starts a thread, so this catch sees failures before that
                // point, such as the listener cast.
                try {
                    connectToPrinter(lastConnectedPrinter, (PrinterUpdateListener) context, true);
                } catch (Exception e) {
                    view.showToast("Make sure the printer is on and in range!");
                }
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            view.showToast("Printer discovery could not be started: " + ex.getMessage());
        }
    }

    public void connectToPrinter(final DiscoveredPrinterInformation printerSelected, final PrinterUpdateListener pul, boolean showDetailPage) {

        // The connect call blocks, so the whole exchange runs on a new thread, and the view calls
        // below come from that thread.
        Runnable r = () -> {
            try {
                view.showProgress();
                printerDetails = printerDiscovery.connectToDiscoveredPrinter(context, printerSelected, Collections.singletonList(pul));

                // Ownership is checked only when discovery reports it. A null details result
                // without ownership gets one of two toasts; the reclaim one shows only when both
                // the chosen and the last-connected names contain M211. A null last printer throws
                // a NullPointerException, which is swallowed with no toast.
                if (printerDiscovery.getHaveOwnership() != null) {
                    try {
                        if (printerDetails == null && !printerDiscovery.getHaveOwnership() && printerSelected.getName().contains("M211") && printerDiscovery.getLastConnectedPrinter().getName().contains("M211")) {
                            view.showToast("Hold Power Button To Reclaim Ownership!");
                        } else if (printerDetails == null && !printerDiscovery.getHaveOwnership()) {
                            view.showToast("You must properly disconnect from your previous printer to gain ownership of the new one.");
                        }
                    } catch (NullPointerException ignore) {
                    }
                }
            } catch (Exception ignore) {
                view.showToast("Make sure the printer is on and in range.");
            }


            // Runs after both success and failure; if the connect call threw, the field keeps its
            // previous value, and that value is what the view receives.
            view.setPrinterDetails(printerDetails, showDetailPage);
            view.hideProgress();
        };

        Thread connectThread = new Thread(r);
        connectThread.start();
    }

    /**
     * Resolves the resource's path string and passes its last slash-separated segment to the view;
     * a/b/c yields c, and a string with no slash is passed whole.
     */
    public void getTemplate(int id) {

        TypedValue value = new TypedValue();
        context.getResources().getValue(id, value, true);

        String[] nameSplit = value.string.toString().split("/");

        view.getTemplate(nameSplit[nameSplit.length - 1]);
    }

    /**
     * Prints one copy, cut at end of job, on a new thread, using details from an earlier connect.
     * Exceptions are only printed, and hideProgress still runs after them.
     */
    public void print(final Template template) {
        final PrintingOptions printingOptions = new PrintingOptions();
        printingOptions.setCutOption(CutOption.EndOfJob);
        printingOptions.setNumberOfCopies(1);

        Runnable r = () -> {
            view.showProgress();
            try {
                printerDetails.print(context, template, printingOptions, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            view.hideProgress();
        };

        Thread printThread = new Thread(r);
        printThread.start();
    }

    /**
     * Uses the same options and threading as the template overload, passing the bitmap with false
     * as the last argument.
     */
    public void print(final Bitmap bitmap) {
        final PrintingOptions printingOptions = new PrintingOptions();
        printingOptions.setCutOption(CutOption.EndOfJob);
        printingOptions.setNumberOfCopies(1);

        Runnable r = () -> {

            view.showProgress();
            try {
                printerDetails.print(context, bitmap, printingOptions, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            view.hideProgress();
        };

        Thread printThread = new Thread(r);
        printThread.start();
    }

    /**
     * Returns the live list itself, not a copy, once setup has created discovery, and null before
     * that.
     */
    public List<DiscoveredPrinterInformation> getDiscoveredPrinterNames() {
        if (printerDiscovery != null)
            return foundPrinters;

        return null;
    }

    public void stopDiscovery() {
        printerDiscovery.stopPrinterDiscovery();
    }

    public void cutLabel() {
        printerDetails.cutLabel();
    }

    public void feed() {
        printerDetails.feed();
    }

    public void turnOff() {
        printerDetails.turnOff(30);
    }

    /**
     * Every branch applies one rule: add only when printerDoesNotExist finds no entry with the
     * same name and connection type.
     */
    @Override
    public void printerDiscovered(DiscoveredPrinterInformation discoveredPrinterInformation) {
        // add printers to list only when they do not already exist in the list
        if (discoveredPrinterInformation instanceof BleGenericPrinterInformation) {
            if (printerDoesNotExist(discoveredPrinterInformation)) {
                foundPrinters.add(discoveredPrinterInformation);
            }
        } else if (discoveredPrinterInformation instanceof BluetoothPrinterInformation) {
            if (printerDoesNotExist(discoveredPrinterInformation)) {
                foundPrinters.add(discoveredPrinterInformation);
            }
        } else {
            if (printerDoesNotExist(discoveredPrinterInformation))
                foundPrinters.add(discoveredPrinterInformation);
        }
    }

    /**
     * A match needs an equal name and both entries belonging to the same one of the BLE, Bluetooth
     * or Wi-Fi types. A Wi-Fi and a BLE printer both named P1 are both kept, while a second Wi-Fi
     * P1 is rejected. A printer of any other type never matches, so it is always added.
     */
    private boolean printerDoesNotExist(DiscoveredPrinterInformation discoveredPrinter) {
        boolean wasFound = false;

        // check has the printer been added already to the foundPrinters list
        for (DiscoveredPrinterInformation printer : foundPrinters) {
            // check if the printer has the same name
            if (printer.getName().equals(discoveredPrinter.getName())) {
                // same name counts as a duplicate only for the same connection type
                if ((printer instanceof BleGenericPrinterInformation) && (discoveredPrinter instanceof BleGenericPrinterInformation)) {
                    wasFound = true;
                    break;
                } else if ((printer instanceof BluetoothPrinterInformation) && (discoveredPrinter instanceof BluetoothPrinterInformation)) {
                    wasFound = true;
                    break;
                } else if ((printer instanceof WifiPrinterInformation) && (discoveredPrinter instanceof WifiPrinterInformation)) {
                    wasFound = true;
                    break;
                }
            }
        }

        return !wasFound;
    }

    @Override
    public void printerDiscoveryStarted() {
        Log.i("Discovery Started", "The Printer Discovery scan was started!");
    }

    @Override
    public void printerDiscoveryStopped() {
        Log.i("Discovery Stopped", "The Printer Discovery scan was stopped!");
    }

    /**
     * Afterwards, print, cutLabel, feed and turnOff have no details to act on until
     * connectToPrinter runs again.
     */
    public void clearPrinterDetails() {
        printerDetails = null;
    }
}
