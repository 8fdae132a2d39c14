/*
 * Exposes printer discovery and connection over Bluetooth Classic, Wi-Fi and BLE, each through its
 * own service that receives the same listener list at construction. The start methods check that
 * Bluetooth and location are enabled before starting a service, and stopPrinterDiscovery stops all
 * three. connectToDiscoveredPrinter connects through PrinterConnectionHelper, wraps the printer in
 * PrinterDetailsImpl and stores it as JSON in SharedPreferences. loadLastConnectedPrinter rebuilds
 * a PrinterInformation from that JSON, and a stored printer is preferred over the one passed in.
 * Each new instance starts a background thread that builds the static PartsDatabase.
 */
package printer;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;

import androidx.core.location.LocationManagerCompat;

import com.garderio.AppContext;
import com.garderio.api.printerconnection.PrinterDetails;
import com.garderio.api.printerconnection.PrinterUpdateListener;
import com.garderio.api.printerdiscovery.ConnectionType;
import com.garderio.api.printerdiscovery.DiscoveredPrinterInformation;
import com.garderio.api.printerdiscovery.PrinterDiscovery;
import com.garderio.api.printerdiscovery.PrinterDiscoveryListener;
import com.garderio.exceptions.PrinterConnectionException;
import com.garderio.exceptions.PrinterDiscoveryException;
import com.garderio.printengine.ble.BleDiscoveryService;
import com.garderio.printengine.labelpartsdb.PartsDatabase;
import com.garderio.printengine.monitoringengine.DroidBluetoothConnectionContext;
import com.garderio.printengine.monitoringengine.PrinterConnectionHelper;
import com.garderio.printengine.monitoringengine.TcpConnectionContext;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printerservices.BluetoothPrinterInformation;
import com.garderio.printengine.printerservices.BluetoothPrinterServices;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.printerservices.WifiPrinterInformation;
import com.garderio.printengine.printerservices.WifiPrinterServices;
import com.garderio.printengine.printinginterface.PrinterDetailsImpl;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class PrinterDiscoveryImpl implements PrinterDiscovery {

    /**
     * Shared by every instance and replaced whenever a new instance is constructed; it stays null
     * until the background thread started in the constructor assigns it.
     */
    public static PartsDatabase partsDatabase;
    public final Context context;
    /**
     * The three services are all created in the constructor, and the start, stop and lifecycle
     * methods assume they exist.
     */
    public final BluetoothPrinterServices bluetoothServices; //this is final
    public final WifiPrinterServices wifiServices; //this is final
    public final BleDiscoveryService bleDiscoveryService;

    /**
     * A null context is rejected before anything else. AppContext is set here because the start
     * methods read the context from it rather than from this field.
     */
    public PrinterDiscoveryImpl(Context context, List<PrinterDiscoveryListener> printerDiscoveryListener) {
        this.context = context;
        //region checkifcontextvalid
        if (this.context == null) {
            //need to throw an error right away
            throw new PrinterDiscoveryException("App context cannot be null");
        }
        //endregion

        AppContext.setContext(context);
        // The constructor does not wait for this thread, so code reading partsDatabase right after
        // construction may see null or the database of an earlier instance.
        Thread partsDatabaseMake = new Thread(() -> partsDatabase = new PartsDatabase(context));
        partsDatabaseMake.start();

        // Every service gets the same listener list. A PrinterDiscoveryException passes through
        // unchanged; any other failure is printed and replaced by a generic discovery exception.
        try {
            bluetoothServices = new BluetoothPrinterServices(context);
            bluetoothServices.addPrinterDiscoveryListeners(printerDiscoveryListener);
            wifiServices = new WifiPrinterServices(context);
            wifiServices.addPrinterDiscoveryListeners(printerDiscoveryListener);
            bleDiscoveryService = new BleDiscoveryService(context);
            bleDiscoveryService.addPrinterDiscoveryListeners(printerDiscoveryListener);
        } catch (PrinterDiscoveryException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PrinterDiscoveryException("Printer discovery failed.");
        }
    }

    //region helpers
    public static PrinterInformation loadLastConnectedPrinter(SharedPreferences sh) {
        String printerState = sh.getString("LAST_CONNECTED_PRINTER_OBJECT", "");
        if (!printerState.isEmpty()) {
            try {

                JSONObject object = new JSONObject(printerState);
                if (object.getString("connectionType").equals("BLE")) {

                    // BLE printers are identified by their connection token and also get back
                    // their protocol flags, session ownership id and copy support.
                    BleGenericPrinterInformation bleGenericPrint = new BleGenericPrinterInformation(object.getString("connectionToken"));
                    bleGenericPrint.setName(object.getString("name"));
                    bleGenericPrint.setInitialPrinterName(object.getString("initialPrinterName"));
                    bleGenericPrint.setDriverName(object.getString("driverName"));
                    bleGenericPrint.setConnectionType(ConnectionType.BLE);
                    bleGenericPrint.setPiclEnabled(object.getBoolean("piclEnabled"));
                    bleGenericPrint.setIsBmpProtocol(object.getBoolean("bmpProtocol"));
                    bleGenericPrint.setSessionOwnershipGuid(UUID.fromString(object.getString("sessionOwnershipGuid")));
                    bleGenericPrint.setAppIniting(object.getBoolean("appIniting"));
                    bleGenericPrint.setSupportsCopiesAndCollating(object.getBoolean("supportsCopiesAndCollating"));


                    return bleGenericPrint;

                } else if (object.getString("connectionType").equals("Bluetooth")) {
                    // The Bluetooth connection context is rebuilt from the same macAddress value
                    // that is also set on the information object.
                    DroidBluetoothConnectionContext droidBluetoothConnectionContext = new DroidBluetoothConnectionContext(object.getString("macAddress"));
                    BluetoothPrinterInformation printInfo = new BluetoothPrinterInformation();
                    printInfo.setId(UUID.fromString(object.getString("id")));
                    printInfo.setDriverName(object.getString("driverName"));
                    printInfo.setConnectionType(ConnectionType.Bluetooth);
                    printInfo.setMacAddress(object.getString("macAddress"));
                    printInfo.setName(object.getString("name"));
                    printInfo.setInitialPrinterName(object.getString("initialPrinterName"));
                    printInfo.setPiclConnectionContext(droidBluetoothConnectionContext);
                    printInfo.setPiclEnabled(object.getBoolean("piclEnabled"));

                    return printInfo;

                } else if (object.getString("connectionType").equals("Wifi")) {

                    // The PICL connection uses the host and port nested under
                    // piclConnectionContext, which are read separately from the top-level
                    // ipAddress and port.
                    JSONObject objPicl = object.getJSONObject("piclConnectionContext");
                    TcpConnectionContext connectionContext = new TcpConnectionContext(objPicl.getString("hostNameOrIpAddress"), objPicl.getInt("port"));
                    WifiPrinterInformation printInfo = new WifiPrinterInformation();
                    printInfo.setConnectionType(ConnectionType.Wifi);
                    printInfo.setDriverName(object.getString("driverName"));
                    printInfo.setInitialPrinterName(object.getString("initialPrinterName"));
                    printInfo.setName(object.getString("name"));
                    printInfo.setIpAddress(object.getString("ipAddress"));
                    printInfo.setPort(object.getInt("port"));
                    printInfo.setIsWifiDirect(object.getBoolean("wifiDirect"));
                    printInfo.setPiclEnabled(object.getBoolean("piclEnabled"));
                    printInfo.setPiclConnectionContext(connectionContext);

                    return printInfo;

                }

            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
        return null;
    }


    //endregion

    //region public methods

    @Override
    public void startWifiPrinterDiscovery() {
        try {
            // Wi-Fi discovery needs location services only; the Bluetooth state is not checked.
            LocationManager lm = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (!LocationManagerCompat.isLocationEnabled(lm))
                throw new PrinterDiscoveryException("Location not enabled");
            wifiServices.startPrinterDiscovery();
        } catch (PrinterDiscoveryException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PrinterDiscoveryException("Error starting wifi printer discovery.");
        }
    }


    /**
     * Returns PrinterDetails, or null when a connection that is not Bluetooth Classic fails. The
     * preferences here are opened with the context argument, not the field.
     */
    @Override
    public PrinterDetails connectToDiscoveredPrinter(Context context, DiscoveredPrinterInformation printer, List<PrinterUpdateListener> printerUpdateListeners) {
        PrinterDetails details = null;


        SharedPreferences sh = context.getSharedPreferences("BRADY_ANDROID_SDK", Context.MODE_PRIVATE);
        SharedPreferences.Editor myEdit = sh.edit();

        PrinterInformation printerInformation = loadLastConnectedPrinter(sh);

        // a saved last connected printer takes precedence over the given one
        if (printerInformation != null) {

            // The argument is replaced, so a null argument is an error only when nothing has been
            // saved.
            printer = printerInformation;
        } else {
            if (printer == null) {
                throw new PrinterConnectionException("DiscoveredPrinterInformation cannot be null");
            }
        }

        // The cast needs the discovered printer to also be a PrinterInformation; a printer loaded
        // from preferences always is.
        boolean result = PrinterConnectionHelper.ConnectToPrinter(context, (PrinterInformation) printer);

        if (result) {
            details = new PrinterDetailsImpl(context, printer, printerUpdateListeners);
        } else {
            List<PrinterInformation> printers = this.bluetoothServices.getBondedDevices();

            // Only the first bonded device is compared, by name, and only for a Bluetooth Classic
            // request: a name match gets the BLE-only message, any other the mismatch message.
            if (printers.size() > 0 && printer instanceof BluetoothPrinterInformation) {
                PrinterInformation printerInfo = printers.get(0);
                if (printerInfo.getName().equals(printer.getName())) {
                    throw new PrinterConnectionException("The printer you attempted to connect to only supports a Bluetooth Low Energy connection. You must unpair this device in your device's Bluetooth settings and connect to the BleGenericPrinterInformation object instead.");
                } else {
                    throw new PrinterConnectionException("The printer you attempted to connect to does not match the printer you are paired to. Please pair to the correct printer in your device's Bluetooth settings.");
                }
            } else {
                // When no device is bonded, a Bluetooth Classic request fails with the pairing
                // message; Wi-Fi and BLE failures fall through with details still null.
                if (printer instanceof BluetoothPrinterInformation) {
                    throw new PrinterConnectionException("The printer you attempted to connect to only supports Bluetooth Classic. Therefore, you must pair the printer to your device in your device's Bluetooth settings before you may connect.");
                }
            }
        }

        try {
            // Only a connected printer with a name is saved: the name goes under
            // LAST_CONNECTED_PRINTER_NAME and the Jackson JSON under
            // LAST_CONNECTED_PRINTER_OBJECT, which loadLastConnectedPrinter reads back. If
            // serialization fails, the details are still returned but nothing more is saved.
            if (details != null && details.getPrinterName() != null) {


                //a printer was connected and we need to save the last connected thing

                myEdit.putString("LAST_CONNECTED_PRINTER_NAME", details.getPrinterName()).apply();
                ObjectMapper mapper = new ObjectMapper();
                myEdit.putString("LAST_CONNECTED_PRINTER_OBJECT", mapper.writeValueAsString(printer)).apply();
                return details;
            } else {
                return details;
            }
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return details;
        }
    }

    /**
     * Writes empty strings rather than removing the keys; loadLastConnectedPrinter treats an empty
     * object string as no saved printer, so later connections use the printer passed in.
     */
    @Override
    public void forgetLastConnectedPrinter() {
        //clear shared pref
        SharedPreferences sh = this.context.getSharedPreferences("BRADY_ANDROID_SDK", Context.MODE_PRIVATE);
        sh.edit().putString("LAST_CONNECTED_PRINTER_NAME", "").apply();
        sh.edit().putString("LAST_CONNECTED_PRINTER_OBJECT", "").apply();
    }

    /**
     * Delegates to static helper state, so every instance gives the same answer.
     */
    @Override
    public Boolean getHaveOwnership() {

        return PrinterConnectionHelper.getHaveOwnership();
    }


    /**
     * Stops Bluetooth, then Wi-Fi, then BLE; an exception from an earlier stop skips the later
     * ones and is rethrown or wrapped.
     */
    @Override
    public void stopPrinterDiscovery() {
        try {
            this.bluetoothServices.stopPrinterDiscovery();
            this.wifiServices.stopPrinterDiscovery();
            this.bleDiscoveryService.stopPrinterDiscovery();
        } catch (PrinterDiscoveryException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PrinterDiscoveryException("Error stopping printer discovery.");
        }
    }

    /**
     * Checks Bluetooth first, then location. There is no catch here, so an exception other than
     * these two checks reaches the caller unwrapped.
     */
    @Override
    public void startBlePrinterDiscovery() {
        if (!this.bluetoothServices.getIsBluetoothEnabled())
            throw new PrinterDiscoveryException("Bluetooth not enabled");
        LocationManager lm = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (!LocationManagerCompat.isLocationEnabled(lm))
            throw new PrinterDiscoveryException("Location not enabled");
        this.bleDiscoveryService.Start();
    }


    /**
     * The paired flag is set before discovery starts, so it applies to this scan.
     */
    @Override
    public void startBluetoothPrinterDiscovery(boolean paired) {
        try {
            if (!this.bluetoothServices.getIsBluetoothEnabled())
                throw new PrinterDiscoveryException("Bluetooth not enabled");
            LocationManager lm = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (!LocationManagerCompat.isLocationEnabled(lm))
                throw new PrinterDiscoveryException("Location not enabled");
            this.bluetoothServices.setShowPairedPrintersOnly(paired);
            this.bluetoothServices.startPrinterDiscovery();
        } catch (PrinterDiscoveryException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PrinterDiscoveryException("Error starting bluetooth printer discovery.");
        }
    }


    /**
     * Reads the saved printer with this instance's context and casts it to
     * DiscoveredPrinterInformation; returns null when nothing usable is saved.
     */
    @Override
    public DiscoveredPrinterInformation getLastConnectedPrinter() {

        //we need to pull from shared prefs

        SharedPreferences sh = context.getSharedPreferences("BRADY_ANDROID_SDK", Context.MODE_PRIVATE);
        PrinterInformation printer = loadLastConnectedPrinter(sh);

        if (printer != null) {
            return (DiscoveredPrinterInformation) printer;
        } else {

            return null;
        }

    }
    //endregion

    @Override
    public void onDestroy() {
        // Lifecycle calls reach only the Bluetooth Classic service; the Wi-Fi and BLE services
        // receive none of them.
        this.bluetoothServices.onDestroy();
    }

    @Override
    public void onPause() {
        this.bluetoothServices.onPause();
    }

    @Override
    public void onResume() {
        this.bluetoothServices.onResume();
    }


}
