/*
 * Wraps one discovered printer behind the PrinterDetails API, answering status, supply and ribbon
 * queries by reading fields of a PrinterStatusNotifier built from the printer info and the shared
 * listener list. The bitmap print paths re-encode the Bitmap as PNG bytes, load them into a
 * BitmapImage and hand that to a LabelPrintJob together with this object. The template path builds
 * its job from the template alone. Reconnect reads the last saved printer from shared preferences
 * and, on success, replaces the notifier, so later getter calls see the new one. Both disconnect
 * methods tear down classic Bluetooth or BLE links before stopping the connection service. The
 * feed, cut and shutdown-timer operations act only on BLE generic printers with one of two driver
 * names.
 */
package com.garderio.printengine.printinginterface;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.garderio.api.printerconnection.PrinterDetails;
import com.garderio.api.printerconnection.PrinterStatus;
import com.garderio.api.printerconnection.PrinterUpdateListener;
import com.garderio.api.printerconnection.PrintingOptions;
import com.garderio.api.printerconnection.PrintingStatus;
import com.garderio.api.printerdiscovery.ConnectionType;
import com.garderio.api.printerdiscovery.DiscoveredPrinterInformation;
import com.garderio.api.templates.Template;
import com.garderio.api.templates.TemplateObjectData;
import com.garderio.exceptions.SdkApiException;
import com.garderio.exceptions.TemplateNotLoadedException;
import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.ble.BleConnectResult;
import com.garderio.printengine.ble.BleMonitoringEngine;
import com.garderio.printengine.ble.IBlePrinterToolKit;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.monitoringengine.DroidBluetoothConnectionContext;
import com.garderio.printengine.monitoringengine.PrinterConnectionHelper;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printerservices.BluetoothPrinterInformation;
import com.garderio.printengine.printerservices.PrinterFactory;
import com.garderio.printengine.printerservices.PrinterInformation;

import printer.LabelPrintJob;
import printer.PrinterDiscoveryImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

public final class PrinterDetailsImpl implements PrinterDetails {

    /**
     * The notifier is created here, so every getter can be called as soon as the object exists.
     * The same listener list object is stored in the field and handed to the notifier, and
     * reconnect hands it over again.
     */
    public PrinterDetailsImpl(Context context, DiscoveredPrinterInformation printerInfo, List<PrinterUpdateListener> printerUpdateListeners) {
        this.context = context;
        this.printerInfo = printerInfo;
        this.listeners = printerUpdateListeners;
        state = new PrinterStatusNotifier(printerInfo, listeners);
    }

    public Context context;
    public DiscoveredPrinterInformation printerInfo;
    public List<PrinterUpdateListener> listeners;
    /**
     * Every status and supply getter reads through this field. Reconnect reassigns it, so a value
     * read before a reconnect is not updated afterwards.
     */
    public PrinterStatusNotifier state;

    /******** PrinterDetails Interface Methods Being Implemented Below *********/
    @Override
    public String getPrinterName() {
        return state.printerName;
    }

    @Override
    public PrinterStatus getPrinterStatus() {
        // Maps the internal status to the public enum by case name. Any value outside the five
        // listed cases falls to default and reports NoPrinter.
        PrinterStatusDetailsModel details = state.statusDetails;
        switch (details.status)
        {
            case Connecting:
                return PrinterStatus.Connecting;
            case Connected:
                return PrinterStatus.Connected;
            case Warning:
                return PrinterStatus.Warning;
            case Disconnected:
                return PrinterStatus.Disconnected;
            case Error:
                return PrinterStatus.Error;
            default:
                return PrinterStatus.NoPrinter;
        }
    }

    @Override
    public String getPrinterStatusMessageTitle() {
        return state.statusDetails.title;
    }

    @Override
    public String getPrinterStatusMessage() {
        return state.statusDetails.message;
    }

    @Override
    public String getPrinterStatusRemedyExplanationMessage() {
        return state.statusDetails.remedyExplanation;
    }

    @Override
    public boolean checkForPartMismatch(Template template) {
        // Handle possible null template
        if (template == null) {
            throw new TemplateNotLoadedException("Template cannot be null");
        }
        // Reports a mismatch only when the template's part info neither equals the supply name nor
        // appears inside it. For example, part "A-500" against supply "A-500-R" is contained, so
        // the result is false; against supply "B-750" the result is true.
        return !template.getPartInfo().equals(state.supplyName) && !state.supplyName.contains(template.getPartInfo());
    }

    @Override
    public String getPrinterModel() {
        return state.driverName;
    }

    @Override
    public String getSupplyName() {
        return state.supplyName;
    }

    @Override
    public String getSupplyDimensions() {
        return state.labelSize;
    }

    @Override
    public boolean reconnect() {
        // The preference file name here is the same one disconnect() uses, so the saved printer
        // entries are read from and cleared in the same store.
        SharedPreferences storage = context.getSharedPreferences("BRADY_ANDROID_SDK", Context.MODE_PRIVATE);
        PrinterInformation printInfo = PrinterDiscoveryImpl.loadLastConnectedPrinter(storage);
        if (printInfo != null) {
            if (PrinterConnectionHelper.ConnectToPrinter(context, printInfo)) {
                this.state = new PrinterStatusNotifier(this.printerInfo, listeners);
                // Succeeds only when the connect helper returns true and the rebuilt notifier's
                // status text is exactly "Connected". A Connecting or Warning status returns false
                // even though the connect call succeeded.
                return (this.state.statusDetails.status.toString().equals("Connected"));
            }
            else {
                // Could not connect
                System.out.println("Failed to reconnect!");
                return false;
            }
        }
        else {
            // Could not find a previously connected-to printer!
            System.out.println("Could not find a previously connected-to printer! You either called printerDetails.disconnect() to forget the printer OR you never connected properly in the first place.");
            return false;
        }
    }

    @Override
    public PrintingStatus print(Context context, Bitmap bmp, PrintingOptions printingOptions, Boolean waitForComplete) {
        // Precondition: the discovered printer must actually be a PrinterInformation, or this cast
        // throws ClassCastException.
        PrinterInformation info = (PrinterInformation) printerInfo;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect. The bytes are wrapped in an
        // input stream because BitmapImage loads from a stream rather than from an android Bitmap.
        bmp.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
        byte[] bitmapdata = stream.toByteArray();
        ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);

        BitmapImage bimg = new BitmapImage();
        bimg.LoadBitmap(bs);

        // Passing this lets the job consult the printer details while it prints.
        LabelPrintJob job = new LabelPrintJob(bimg, this, printingOptions, info, waitForComplete);

        return job.print(context);
    }

    @Override
    public PrintingStatus print(Context context, Bitmap bmp, Double offsetX, Double offsetY, PrintingOptions printingOptions, Boolean waitForComplete) {
        PrinterInformation info = (PrinterInformation) printerInfo;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
        byte[] bitmapdata = stream.toByteArray();
        ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);

        BitmapImage bimg = new BitmapImage();
        bimg.LoadBitmap(bs);

        // Same PNG round trip as the other bitmap overload, with the caller's X and Y offsets
        // forwarded to the job unchanged.
        LabelPrintJob job = new LabelPrintJob(bimg, offsetX, offsetY, this, printingOptions, info, waitForComplete);

        return job.print(context);
    }

    @Override
    public PrintingStatus print(Context context, Template template, PrintingOptions printingOptions, Boolean waitForComplete) {
        PrinterInformation info = (PrinterInformation) printerInfo;
        // Unlike the bitmap overloads, this job is not given this object; it works from the
        // template, options and printer info only.
        LabelPrintJob job = new LabelPrintJob(template, printingOptions, info, waitForComplete);
        TemplateObjectData[] templateData = template.getTemplateData();
        Log.i("Starting ", "Printing");

        // Logs each template field's name and value at info level before the job runs. The job
        // itself was already built above, so this loop has no effect on what is printed.
        for(int idx = 0; idx < templateData.length; idx++){
            TemplateObjectData temp = templateData[idx];
            Log.i(temp.getName(), temp.getValue());
        }

        return job.print(context);
    }

    @Override
    public void disconnect() {
        SharedPreferences storage = context.getSharedPreferences("BRADY_ANDROID_SDK", Context.MODE_PRIVATE);
        // Erase last connected printer
        storage.edit().putString("LAST_CONNECTED_PRINTER_NAME", "").apply();
        // Both saved-printer keys are overwritten with empty strings rather than removed. Each
        // edit is a separate apply(), and apply() writes asynchronously.
        storage.edit().putString("LAST_CONNECTED_PRINTER_OBJECT", "").apply();
        if (printerInfo instanceof BluetoothPrinterInformation) {
            // For classic Bluetooth, the device is looked up by the MAC address in the connection
            // context. The bond is then removed through reflection because removeBond is not part
            // of the public Android SDK. Any reflection failure is only printed, and the
            // disconnect carries on.
            DroidBluetoothConnectionContext btcc = (DroidBluetoothConnectionContext)((PrinterInformation)printerInfo).getPiclConnectionContext();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter.getRemoteDevice(btcc.getMacAddress());

            try {
                Method m = device.getClass()
                        .getMethod("removeBond", (Class[]) null);
                m.invoke(device, (Object[]) null);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        else if (printerInfo instanceof BleGenericPrinterInformation) {
            BleGenericPrinterInformation genericPrinterInfo = (BleGenericPrinterInformation)printerInfo;
            // BLE teardown runs only while a monitoring-engine connection exists. The order is:
            // stop monitoring this printer, clear the notifier's last status, then disconnect with
            // the UserDisconnect reason.
            if (BleMonitoringEngine.currentMonitoringEngineConnection != null) {
                PrinterConnectionHelper.StopMonitoringBlePrinter(genericPrinterInfo, false, true);
                state.lastStatus = null;
                BleMonitoringEngine.Disconnect(new BleConnectResult(false, BleConnectResult.BleConnectError.UserDisconnect, null), false);
            }
        }

        // The service is stopped in every case, including printers of neither type and BLE
        // printers with no active engine connection.
        PrinterConnectionHelper.PICLServiceInstance().StopService(true, true);
        Log.i(PrinterDetailsImpl.class.getName(), "Printer successfully disconnected...");
    }

    @Override
    public void disconnectWithoutForget() {
        // Performs the same teardown as disconnect() but leaves the saved-printer preferences
        // intact, so reconnect() can still load the last printer afterwards.
        if (printerInfo instanceof BluetoothPrinterInformation) {
            DroidBluetoothConnectionContext btcc = (DroidBluetoothConnectionContext)((PrinterInformation)printerInfo).getPiclConnectionContext();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter.getRemoteDevice(btcc.getMacAddress());

            try {
                Method m = device.getClass()
                        .getMethod("removeBond", (Class[]) null);
                m.invoke(device, (Object[]) null);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        else if (printerInfo instanceof BleGenericPrinterInformation) {
            BleGenericPrinterInformation genericPrinterInfo = (BleGenericPrinterInformation)printerInfo;
            if (BleMonitoringEngine.currentMonitoringEngineConnection != null) {
                PrinterConnectionHelper.StopMonitoringBlePrinter(genericPrinterInfo, false, true);
                state.lastStatus = null;
                BleMonitoringEngine.Disconnect(new BleConnectResult(false, BleConnectResult.BleConnectError.UserDisconnect, null), false);
            }
        }

        PrinterConnectionHelper.PICLServiceInstance().StopService(true, true);
        Log.i(PrinterDetailsImpl.class.getName(), "Printer successfully disconnected...");
    }

    @Override
    public boolean getIsAcConnected() {
        return state.acConnected;
    }

    @Override
    public Integer getSupplyRemainingPercentage() {
        return state.supplyRemainingPercent;
    }

    @Override
    public Integer getRibbonRemainingPercentage() {
        return state.ribbonRemainingPercent;
    }

    @Override
    public Integer getBatteryLevelPercentage() {
        return state.batteryChargePercentage;
    }

    @Override
    public ConnectionType getConnectionType() {
        return state.connectionType;
    }

    @Override
    public double getSubstrateWidthInInches() {
        // A width of exactly 0 is treated as unknown and reported as 0.5 inches. For example, 0
        // returns 0.5 and 2.0 returns 2.0.
        return state.supplyWidth != 0 ? state.supplyWidth : 0.5;
    }

    @Override
    public double getSubstrateHeightInInches() {
        // In the same way, a height of exactly 0 is reported as 1 inch.
        return state.supplyHeight != 0 ? state.supplyHeight : 1;
    }

    @Override
    public double getSubstrateLeftOffset() {
        return state.supplyLeftOffset;
    }

    @Override
    public double getSubstrateVerticalOffset() {
        return state.supplyVerticalOffset;
    }

    @Override
    public Boolean getIsSupplyPreSized() {
        return state.supplyIsPreSized;
    }

    @Override
    public String getYNumber() {
        return state.supplyYNumber;
    }

    @Override
    public void turnOff(int minutes) {
        // Printers that are not BLE generic are ignored with no error. BLE printers whose driver
        // name matches neither of the two PrinterData constants are rejected before a toolkit is
        // created.
        if (printerInfo instanceof BleGenericPrinterInformation) {
            BleGenericPrinterInformation blep = (BleGenericPrinterInformation) printerInfo;
            if (!(blep.getDriverName().equals(PrinterData.M211PrinterName) || blep.getDriverName().equals(PrinterData.M511PrinterName))) {
                throw new SdkApiException("This Printer Does Not Support This Printer Operation!");
            }

            // A new toolkit is created through the factory on every call. The cast assumes the
            // factory returns an IBlePrinterToolKit for this printer info.
            IBlePrinterToolKit bll = (IBlePrinterToolKit)new PrinterFactory().CreatePrinter(context, (PrinterInformation)printerInfo);

            // Zero is rejected only after the toolkit has been created. Negative values are not
            // checked here and are passed straight to the toolkit.
            if (minutes == 0) {
                throw new SdkApiException("Cannot Set Automatic Shutoff Timer to 0 Minutes!");
            }

            // The call is wrapped in a Callable so that any exception can be caught in one place.
            // Here failures are only printed and never reach the caller, unlike in feed() and
            // cutLabel().
            Callable<?> callable = () -> bll.setPrinterShutdownTimeout(minutes);

            try {
                callable.call();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void feed() {
        if (printerInfo instanceof BleGenericPrinterInformation) {
            BleGenericPrinterInformation blep = (BleGenericPrinterInformation) printerInfo;
            if (!(blep.getDriverName().equals(PrinterData.M211PrinterName) || blep.getDriverName().equals(PrinterData.M511PrinterName))) {
                throw new SdkApiException("This Printer Does Not Support This Printer Operation!");
            }

            // The toolkit is created the same way as in turnOff(), after the same driver-name
            // check.
            IBlePrinterToolKit bll = (IBlePrinterToolKit)new PrinterFactory().CreatePrinter(context, (PrinterInformation)printerInfo);

            // Errors from feedLabel are printed and passed to the caller as SdkApiException.
            Callable<?> callable = bll::feedLabel;

            try {
                callable.call();
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new SdkApiException(ex.getMessage());
            }
        }
    }

    @Override
    public void cutLabel() {
        if (printerInfo instanceof BleGenericPrinterInformation) {
            BleGenericPrinterInformation blep = (BleGenericPrinterInformation) printerInfo;
            if (!(blep.getDriverName().equals(PrinterData.M211PrinterName) || blep.getDriverName().equals(PrinterData.M511PrinterName))) {
                throw new SdkApiException("This Printer Does Not Support This Printer Operation!");
            }

            IBlePrinterToolKit bll = (IBlePrinterToolKit)new PrinterFactory().CreatePrinter(context, (PrinterInformation)printerInfo);

            // Uses the same pattern as feed(). A failure is printed and then rethrown as an
            // SdkApiException that carries only the original message.
            Callable<?> callable = bll::cutLabel;

            try {
                callable.call();
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new SdkApiException(ex.getMessage());
            }
        }
    }

    @Override
    public String getRibbonName() {
        return state.ribbonPartNumber;
    }

    /**
     * Helper method that returns the PartInfo that matches the identified part
     */
    public LabelPartInfo getLabelPartInfo() {
        // Reads through the notifier's identified part, so that part must be set before this call
        // or it throws NullPointerException.
        return state.identifiedPart.labelPartInfo;
    }
}
