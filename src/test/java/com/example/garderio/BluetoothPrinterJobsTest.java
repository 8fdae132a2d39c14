/*
 * Tests Bluetooth Classic printer discovery, connecting, printing and disconnecting, both through
 * the SDK's PrinterDiscovery and through the app's MainActivity, against a BluetoothPiclPrinter
 * created before each test with a fixed name and MAC address. sdkDiscovery builds discoveries
 * whose listener appends every reported printer to the shared discovered list, and
 * connectThroughSdk connects to the first entry of that list. launchAndList, tapListed,
 * awaitStartedActivity and showDetails walk the app from launch to list, tap and detail page. Most
 * tests call printer.bond() first, because paired discovery reports only bonded printers and
 * connecting to an unbonded one throws. Asynchronous outcomes are polled with await for up to 20
 * s, inside 60 s test timeouts.
 */
package com.example.garderio;

import static com.example.garderio.RunningApp.assertPrintedInPlace;
import static com.example.garderio.RunningApp.await;
import static com.example.garderio.RunningApp.deviceReady;
import static com.example.garderio.RunningApp.listed;
import static com.example.garderio.RunningApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.widget.ListView;

import com.garderio.api.printerconnection.PrinterDetails;
import com.garderio.api.printerconnection.PrintingOptions;
import com.garderio.api.printerconnection.PrintingStatus;
import com.garderio.api.printerdiscovery.ConnectionType;
import com.garderio.api.printerdiscovery.DiscoveredPrinterInformation;
import com.garderio.api.printerdiscovery.PrinterDiscovery;
import com.garderio.api.printerdiscovery.PrinterDiscoveryListener;
import com.garderio.api.templates.Template;
import com.garderio.exceptions.PrinterConnectionException;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.monitoringengine.DroidBluetoothConnectionContext;
import com.garderio.printengine.monitoringengine.constants.PICLProperties;
import com.garderio.printengine.printerservices.BluetoothPrinterInformation;
import com.garderio.printengine.printinginterface.PrinterDiscoveryFactory;
import com.garderio.printengine.templateinterface.TemplateFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.BluetoothPiclPrinter;
import standin.PrintJobDecoder;

/**
 * Bluetooth Classic through the SDK's public calls and the app: the printer stand-in is a device of
 * Robolectric's adapter whose RFCOMM socket it serves over PICL.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BluetoothPrinterJobsTest {
    private static final String NAME = "M611-6110042";
    private static final String ADDRESS = "00:06:66:61:10:42";
    /**
     * Exact text a row of the app's printer list must show: the printer name followed by its
     * connection type in parentheses.
     */
    private static final String LISTED = NAME + " (Bluetooth)";

    @Rule
    public final RunningApp app = new RunningApp();

    /**
     * Fields initialise in declaration order, so app is already built here; moving this above the
     * rule field would read app while it is still null.
     */
    private final Application application = app.application;
    /**
     * JUnit creates a fresh instance for each test, so this list starts empty every time; a
     * copy-on-write list lets the discovery listener add entries while the test thread polls the
     * list through await.
     */
    private final List<DiscoveredPrinterInformation> discovered = new CopyOnWriteArrayList<>();
    private BluetoothPiclPrinter printer;

    @Before
    public void setUp() throws Exception {
        deviceReady();
        // A new, unbonded printer for each test; later steps in the test decide whether it is
        // bonded.
        printer = app.closeAtEnd(new BluetoothPiclPrinter(NAME, ADDRESS));
    }

    @Test(timeout = 60000)
    public void pairedDiscoveryReportsTheBondedPrinterAndTheAppListsIt() throws Exception {
        PrinterDiscovery discovery = sdkDiscovery();
        discovery.startBluetoothPrinterDiscovery(true);
        // Paired printers only: no scan starts, so a printer that is not bonded is not found.
        assertFalse(application.getSystemService(BluetoothManager.class).getAdapter().isDiscovering());
        // Nothing is reported yet because the printer is not bonded.
        assertTrue(discovered.isEmpty());

        printer.bond();
        discovery.startBluetoothPrinterDiscovery(true);
        // Paired discovery reports within the call itself, so the count is checked with no await.
        assertEquals(1, discovered.size());
        BluetoothPrinterInformation information = (BluetoothPrinterInformation) discovered.get(0);
        assertEquals(NAME, information.getName());
        assertEquals(PrinterData.M611PrinterName, information.getDriverName());
        assertEquals(ConnectionType.Bluetooth, information.getConnectionType());
        assertTrue(information.isPiclEnabled());
        // The PICL connection context carries the MAC address the connection will use, which must
        // match the printer's.
        assertEquals(ADDRESS, ((DroidBluetoothConnectionContext) information.getPiclConnectionContext()).getMacAddress());

        // The app must then list the same bonded printer through its own discovery.
        launchAndList(true);
    }

    @Test(timeout = 60000)
    public void scanReportsTheFoundPrinterAndTheAppListsIt() throws Exception {
        PrinterDiscovery discovery = sdkDiscovery();
        // A scan is bracketed by onResume and onPause, with stopPrinterDiscovery before onPause;
        // the paired-only path in the first test runs without them.
        discovery.onResume();
        discovery.startBluetoothPrinterDiscovery(false);
        // The scan reports asynchronously, so the list is polled rather than checked at once.
        await("the scan to find the printer", 20000, () -> !discovered.isEmpty());
        assertEquals(NAME, discovered.get(0).getName());
        assertEquals(PrinterData.M611PrinterName, ((BluetoothPrinterInformation) discovered.get(0)).getDriverName());
        discovery.stopPrinterDiscovery();
        discovery.onPause();

        // Having stopped its own discovery, the test has the app scan for the printer on its own.
        launchAndList(false);
    }

    @Test(timeout = 60000)
    public void connectingFromTheListShowsThePrintersDetails() throws Exception {
        printer.bond();
        MainActivity activity = launchAndList(true);
        // Tapping the row makes the app connect and start PrinterActivity.
        tapListed(activity);

        // Robolectric only records the started intent, so the detail activity is built from that
        // intent here.
        PrinterActivity details = showDetails(awaitStartedActivity(activity));
        assertTrue(printer.isConnected());
        assertEquals("Name: " + NAME, text(details, R.id.printerName));
        assertEquals("Status: Connected (Bluetooth)", text(details, R.id.printerStatus));
        // Expected values are read from the printer's PICL properties, so these checks follow
        // whatever the printer reports.
        assertEquals("Supply: " + printer.core.get(PICLProperties.SubstratePartNumber), text(details, R.id.printerSupply));
        assertEquals("Y Number: " + printer.core.get(PICLProperties.SubstrateYNumber), text(details, R.id.printerYNumber));
        assertEquals("Supply Remaining Percentage: " + printer.core.get(PICLProperties.SubstrateRemainingPercent), text(details, R.id.printerSupplyRemaining));
        // Matches the part the printer reports, which templatePrintsOnThePrinter checks is
        // M6-1000x1000.
        assertEquals("Supply Dimensions: 1.0 x 1.0", text(details, R.id.printerSupplyDimensions));
        assertEquals("Ribbon: " + printer.core.get(PICLProperties.RibbonPartNumber), text(details, R.id.printerRibbon));
        assertEquals("Ribbon Remaining Percentage: " + printer.core.get(PICLProperties.RibbonRemainingPercent), text(details, R.id.printerRibbonRemaining));
        assertEquals("Battery: " + printer.core.get(PICLProperties.BatteryChargePercentage), text(details, R.id.printerBattery));
    }

    /**
     * A printer connected once is saved; the next launch connects to it without a scan.
     */
    @Test(timeout = 60000)
    public void savedPrinterReconnectsOnLaunch() throws Exception {
        printer.bond();
        // Only the SDK connects here and no app activity is launched, yet the next launch still
        // finds this printer saved.
        connectThroughSdk();
        // The process ends: its connection goes, the saved printer stays.
        app.endProcess();
        // The printer sees the dropped connection asynchronously, so the check is polled.
        await("the connection to end", 20000, () -> !printer.isConnected());

        MainActivity activity = app.launch();
        // No tap happens: launching alone must connect and open the detail page, and the intent's
        // extra names the saved printer.
        Intent intent = awaitStartedActivity(activity);
        assertEquals(NAME, intent.getStringExtra("PRINTER_NAME"));
        assertTrue(printer.isConnected());
        // The adapter is not scanning, so the reconnection did not rely on a scan.
        assertFalse(application.getSystemService(BluetoothManager.class).getAdapter().isDiscovering());
    }

    @Test(timeout = 60000)
    public void templatePrintsOnThePrinter() throws Exception {
        printer.bond();
        PrinterDetails details = connectThroughSdk();

        // A QR code 0.1 in from the top left corner of a 1 x 1 in label of the printer's part.
        assertEquals("M6-1000x1000", printer.core.get(PICLProperties.SubstratePartNumber));
        // Loads the template named qrbarcodetemplate from the app's raw resources.
        Template template = TemplateFactory.getTemplate("qrbarcodetemplate", "raw", application);

        // Printing with default options returns its outcome straight away, before the bytes have
        // all reached the printer.
        assertEquals(PrintingStatus.PrintingSucceeded, details.print(application, template, new PrintingOptions(), null));

        // The printer receives the job bit by bit, so decoding is retried: partial data that
        // throws, or a job with fewer decoded pages than it declares, yields null and keeps await
        // polling.
        PrintJobDecoder.Job job = await("the whole job", 20000, () -> {
            try {
                PrintJobDecoder.Job decoded = PrintJobDecoder.decode(printer.core.printData());
                return decoded.pages.size() == decoded.pageCount && decoded.pageCount > 0 ? decoded : null;
            } catch (Exception e) {
                return null;
            }
        });
        assertEquals(1, job.pages.size());
        PrintJobDecoder.Page page = job.pages.get(0);
        // 300 dots each way for a 1 x 1 in label, which is 300 dots per inch, the same number
        // given to assertPrintedInPlace.
        assertEquals(300, page.width);
        assertEquals(300, page.height);
        // The part prints in landscape: the code in the label's top left corner comes out in the
        // page's lower left one.
        assertPrintedInPlace(page, template, 300);
    }

    @Test(timeout = 60000)
    public void disconnectRemovesTheBondAndForgetsThePrinter() throws Exception {
        printer.bond();
        MainActivity activity = launchAndList(true);
        tapListed(activity);
        awaitStartedActivity(activity);

        // The app's disconnect handler is called directly, with null in place of the clicked view.
        activity.disconnectFromPrinter(null);
        // The printer's side of the bond is gone at once; the adapter's bonded set and the
        // connection change later, so those two are polled.
        assertFalse(printer.isBonded());
        await("the bond to go", 20000, () -> !application.getSystemService(BluetoothManager.class).getAdapter().getBondedDevices().contains(printer.device));
        await("the connection to end", 20000, () -> !printer.isConnected());
        // The app's discovery keeps no last printer, so a later launch has nothing to reconnect
        // to.
        assertNull(appDiscovery(activity).getLastConnectedPrinter());
    }

    @Test(timeout = 60000)
    public void printerThatIsNotBondedAsksForPairing() throws Exception {
        PrinterDiscovery discovery = sdkDiscovery();
        discovery.onResume();
        discovery.startBluetoothPrinterDiscovery(false);
        await("the scan to find the printer", 20000, () -> !discovered.isEmpty());
        discovery.stopPrinterDiscovery();
        discovery.onPause();
        try {
            // Connecting to a printer that was scanned but not paired must throw rather than
            // return details.
            discovery.connectToDiscoveredPrinter(application, discovered.get(0), Collections.emptyList());
            fail();
        } catch (PrinterConnectionException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("you must pair the printer to your device"));
        }
        assertFalse(printer.isConnected());
        assertNull(discovery.getLastConnectedPrinter());

        // The app tells the user that it could not connect.
        tapListed(launchAndList(false));
        assertEquals("Make sure the printer is on and in range.", await("the toast", 20000, ShadowToast::getTextOfLatestToast));
        assertFalse(printer.isConnected());
    }

    /**
     * Each call makes a separate discovery that feeds the same discovered list; the started and
     * stopped callbacks are ignored.
     */
    private PrinterDiscovery sdkDiscovery() {
        return PrinterDiscoveryFactory.getPrinterDiscovery(application, Collections.singletonList(new PrinterDiscoveryListener() {
            @Override
            public void printerDiscovered(DiscoveredPrinterInformation printerInformation) {
                discovered.add(printerInformation);
            }

            @Override
            public void printerDiscoveryStarted() {
            }

            @Override
            public void printerDiscoveryStopped() {
            }
        }));
    }

    /**
     * The printer must already be bonded: otherwise paired discovery reports nothing and
     * discovered.get(0) throws IndexOutOfBoundsException.
     */
    private PrinterDetails connectThroughSdk() {
        PrinterDiscovery discovery = sdkDiscovery();
        discovery.startBluetoothPrinterDiscovery(true);
        PrinterDetails details = discovery.connectToDiscoveredPrinter(application, discovered.get(0), Collections.emptyList());
        assertNotNull(details);
        assertTrue(printer.isConnected());
        return details;
    }

    /**
     * The PrinterDiscovery the app holds.
     */
    private static PrinterDiscovery appDiscovery(MainActivity activity) {
        // Reads the activity's private discovery field by reflection, so the test drives and
        // inspects the same object the app uses.
        return ReflectionHelpers.getField(activity, "discovery");
    }

    /**
     * Launches the app and has it discover Bluetooth printers, the paired ones or by a scan, until
     * its list, polled within 5 s, shows the printer alone.
     */
    private MainActivity launchAndList(boolean paired) throws InterruptedException {
        MainActivity activity = app.launch();
        appDiscovery(activity).startBluetoothPrinterDiscovery(paired);
        await("the printer in the list", 20000, () -> !listed(activity).isEmpty());
        // Comparing with a one-element list also fails if the printer shows up twice.
        assertEquals(Collections.singletonList(LISTED), listed(activity));
        return activity;
    }

    /**
     * Clicks position 0 with no view and id 0, which selects the first row, the only one
     * launchAndList leaves.
     */
    private static void tapListed(MainActivity activity) {
        ((ListView) activity.findViewById(R.id.printersListView)).performItemClick(null, 0, 0);
    }

    private static Intent awaitStartedActivity(MainActivity activity) throws InterruptedException {
        // getNextStartedActivity returns null until an activity has been started, so await polls
        // until a non-null intent arrives.
        Intent intent = await("the detail page", 20000, () -> shadowOf(activity).getNextStartedActivity());
        assertEquals(PrinterActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static PrinterActivity showDetails(Intent intent) {
        // setup drives the activity through create, start and resume until it is visible, so its
        // text views hold their values.
        return Robolectric.buildActivity(PrinterActivity.class, intent).setup().get();
    }
}
