package com.example.garderio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garderio.api.printerconnection.PrinterDetails;
import com.garderio.api.printerconnection.PrinterProperties;
import com.garderio.api.printerconnection.PrinterStatus;
import com.garderio.api.printerconnection.PrintingOptions;
import com.garderio.api.printerconnection.PrintingStatus;
import com.garderio.api.templates.Template;
import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.ble.BleDeviceConnection;
import com.garderio.printengine.ble.BleDiscoveryService;
import com.garderio.printengine.ble.BleMonitoringEngine;
import com.garderio.printengine.ble.BlePiclState;
import com.garderio.printengine.ble.BlePiclState.PropertyKey;
import com.garderio.printengine.ble.MonitoringEngineState;
import com.garderio.printengine.ble.Operations.PrintJobOperation;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.labelpartsdb.PartsDatabase;
import com.garderio.printengine.monitoringengine.PrinterConnectionHelper;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printinginterface.PrinterDetailsImpl;
import com.garderio.printengine.templateinterface.TemplateFactory;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.entities.RectangleEntity;
import com.garderio.printengine.udf.serialization.UdfSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowToast;

import printer.PrinterDiscoveryImpl;
import standin.BlePrinter;
import standin.PrintJobDecoder;

/**
 * The app's jobs on Bluetooth LE printers, through MainActivity or the SDK call, with the BLE
 * printer stand-ins advertising.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BlePrinterJobsTest {
    private static final String M211_NAME = "M211-2142";
    private static final String M211_ADDRESS = "0C:A6:94:00:21:42";
    private static final String M611_NAME = "M611-6110";
    private static final String M611_ADDRESS = "0C:A6:94:00:61:10";
    /**
     * The chip id of M21-11-427 in the chip id mapping.
     */
    private static final int M21_11_427_CHIP = 75;

    /**
     * MainActivity that keeps the printer details it is given and the changes it hears.
     */
    public static class DetailsKeepingActivity extends MainActivity {
        final List<PrinterProperties> heard = new CopyOnWriteArrayList<>();
        volatile PrinterDetails details;
        volatile boolean detailsSet;

        @Override
        public void PrinterUpdate(List<PrinterProperties> list) {
            heard.addAll(list);
            super.PrinterUpdate(list);
        }

        @Override
        public void setPrinterDetails(PrinterDetails printerDetails, boolean showDetailPage) {
            details = printerDetails;
            super.setPrinterDetails(printerDetails, showDetailPage);
            detailsSet = true;
        }
    }

    private Application application;
    private PartsDatabase parts;
    private BlePrinter m211;
    private final List<ActivityController<DetailsKeepingActivity>> launches = new ArrayList<>();

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH);
        parts = new PartsDatabase(application);
        m211 = new BlePrinter(M211_NAME, M211_ADDRESS).advertise();
        m211.loadPart(M21_11_427_CHIP, parts.getPartById("M21-11-427"));
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<DetailsKeepingActivity> launch : launches) {
            launch.get().stopDiscovery(null);
            launch.pause().stop().destroy();
        }
        endBleConnection();
        BlePiclState.partsDatabase = null;
        PrinterDiscoveryImpl.partsDatabase = null;
        PrinterConnectionHelper.piclService = null;
        PrinterConnectionHelper.haveOwnership = null;
        if (BleDiscoveryService.bleDiscoveryServiceStopped != null) {
            BleDiscoveryService.bleDiscoveryServiceStopped.trySetResult(true);
        }
        BleDiscoveryService.currentImplementation = null;
        BleDiscoveryService.printerDiscoveryListeners = new ArrayList<>();
    }

    /**
     * Ends the SDK's BLE connection as the end of the app's process would: the printer keeps its
     * owner.
     */
    private static void endBleConnection() throws Exception {
        var connection = BleMonitoringEngine.currentMonitoringEngineConnection;
        if (connection != null) {
            BleMonitoringEngine.Disconnect(null, false);
            if (connection.connectFuture != null) {
                connection.connectFuture.get(40, TimeUnit.SECONDS);
            }
            // The monitoring thread sees the disconnect within a second.
            Thread.sleep(1100);
        }
        BleMonitoringEngine.currentMonitoringEngineConnection = null;
        BleMonitoringEngine.engineState = MonitoringEngineState.Initial;
        BleMonitoringEngine.stateNotifyPending = false;
        BleMonitoringEngine.piclStateNotifyPending = false;
        BleMonitoringEngine.piclState = null;
        BleMonitoringEngine.internalListeners = new ArrayList<>();
        BleDeviceConnection.bootPacket = null;
        BleDeviceConnection.bleBidi.clearPiclResponses();
    }

    private DetailsKeepingActivity launch() {
        ActivityController<DetailsKeepingActivity> controller = Robolectric.buildActivity(DetailsKeepingActivity.class).setup();
        launches.add(controller);
        return controller.get();
    }

    /**
     * Runs the main looper until the condition holds, for at most 40 s.
     */
    private static void awaitUi(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 40000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                // What was posted before the condition held runs too.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    private static int listed(MainActivity activity, String entry) {
        ListView list = activity.findViewById(R.id.printersListView);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Taps the printer's list entry once it is listed and waits until the connection ends.
     */
    private static void tap(DetailsKeepingActivity activity, String entry) throws InterruptedException {
        awaitUi(entry + " in the list", () -> listed(activity, entry) >= 0);
        shadowOf((ListView) activity.findViewById(R.id.printersListView)).performItemClick(listed(activity, entry));
        awaitUi("the connection", () -> activity.detailsSet);
    }

    /**
     * Launches the app and connects to the M211 from the list.
     */
    private DetailsKeepingActivity connectedApp() throws InterruptedException {
        DetailsKeepingActivity activity = launch();
        tap(activity, M211_NAME + " (BLE)");
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A template on the part with its left half black, as the template files are written.
     */
    private Template halfBlackTemplate(String partId) throws IOException {
        LabelPartInfo part = parts.getPartById(partId);
        Design design = new Design();
        Region region = part.createRegion(design);
        region.setLabelPartInfo(part);
        design.getRegions().add(region);
        RectangleEntity rectangle = new RectangleEntity();
        rectangle.initialize();
        rectangle.setPosition(new Point(0, 0));
        rectangle.setWidth(region.getWidth() / 2);
        rectangle.setHeight(region.getHeight());
        rectangle.setFilled(true);
        rectangle.setBackColor(Colors.BLACK);
        region.addLabelEntity(rectangle, 0);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        HashMap<String, String> header = new HashMap<>();
        header.put("PartInfo", part.getBasicDataXmlString());
        new UdfSerializer().serialize(new DataOutputStream(file), design, header);
        return TemplateFactory.getTemplate(new ByteArrayInputStream(file.toByteArray()), application);
    }

    /**
     * The black half of the template is a band of whole lines, half the label long.
     */
    private static void assertHalfDark(PrintJobDecoder.Page page) {
        for (int y = 0; y < page.height; y++) {
            assertEquals("line " + y, page.dark(0, y), page.dark(page.width - 1, y));
        }
        assertEquals(0.5, page.darkPixels() / (double) (page.width * page.height), 0.05);
    }

    /**
     * The job the M211 last reported on, decoded.
     */
    private PrintJobDecoder.Job lastM211Job() throws Exception {
        String status = m211.properties.get(PropertyKey.PrintJobIdAndStatus.keyValue);
        assertTrue(status, status.endsWith(":Successful"));
        return m211.decodeJob(status.split(":")[0]);
    }

    @Test(timeout = 60000)
    public void theAdvertisingPrintersAreListedAsBle() throws Exception {
        new BlePrinter(M611_NAME, M611_ADDRESS).advertise();

        DetailsKeepingActivity activity = launch();

        awaitUi("both printers in the list", () -> listed(activity, M211_NAME + " (BLE)") >= 0 && listed(activity, M611_NAME + " (BLE)") >= 0);
    }

    @Test(timeout = 60000)
    public void connectingShowsTheDetailsOfThePartIdentifiedFromItsChipAndTakesOwnership() throws Exception {
        DetailsKeepingActivity activity = connectedApp();

        Intent shown = shadowOf(activity).getNextStartedActivity();
        PrinterActivity page = Robolectric.buildActivity(PrinterActivity.class, shown).setup().get();
        assertEquals("Name: " + M211_NAME, text(page, R.id.printerName));
        assertEquals("Status: Connected (BLE)", text(page, R.id.printerStatus));
        assertEquals("Supply: M21-11-427", text(page, R.id.printerSupply));
        assertEquals("Y Number: 4918675", text(page, R.id.printerYNumber));
        assertEquals("Supply Remaining Percentage: 100", text(page, R.id.printerSupplyRemaining));
        assertEquals("Supply Dimensions: 0.5 x 0.37", text(page, R.id.printerSupplyDimensions));
        assertEquals("Battery: 100", text(page, R.id.printerBattery));
        // The part is the catalogue's, printable zone included.
        assertEquals("M21-11-427", ((PrinterDetailsImpl) activity.details).getLabelPartInfo().getId());
        BleGenericPrinterInformation information = (BleGenericPrinterInformation) ((PrinterDetailsImpl) activity.details).printerInfo;
        assertArrayEquals(information.SessionOwnershipGuidAsBytesWithPrinterExtension(), m211.owner);
        assertEquals(Boolean.TRUE, PrinterConnectionHelper.getHaveOwnership());
    }

    @Test(timeout = 60000)
    public void theDetailsFollowThePrinterAndTheAppHearsTheChanges() throws Exception {
        DetailsKeepingActivity activity = connectedApp();
        PrinterDetails details = activity.details;

        m211.set(PropertyKey.SubstrateRemainingPercent, "42");
        m211.set(PropertyKey.BatteryChargeStatus, "Medium");
        m211.set(PropertyKey.CutError, "True");

        awaitUi("the printer's changes", () -> activity.heard.contains(PrinterProperties.CurrentStatus)
                && activity.heard.contains(PrinterProperties.SupplyRemainingPercent) && details.getBatteryLevelPercentage() == 50);
        assertEquals(Integer.valueOf(42), details.getSupplyRemainingPercentage());
        assertEquals(PrinterStatus.Error, details.getPrinterStatus());
        assertEquals("PrinterStatus_CutError_Title", details.getPrinterStatusMessageTitle());
    }

    @Test(timeout = 60000)
    public void aTemplatePrintsAsOneLabelOnThePrinter() throws Exception {
        DetailsKeepingActivity activity = connectedApp();

        PrintingStatus status = activity.details.print(application, halfBlackTemplate("M21-11-427"), new PrintingOptions(), null);

        assertEquals(PrintingStatus.PrintingSucceeded, status);
        PrintJobDecoder.Job job = lastM211Job();
        assertEquals(1, job.pages.size());
        PrintJobDecoder.Page page = job.pages.get(0);
        // 0.37 x 0.5 in at 203 dpi, cut at the end of the job.
        assertEquals(75, page.width);
        assertEquals(101, page.height);
        assertHalfDark(page);
        assertTrue(page.cut);
    }

    @Test(timeout = 60000)
    public void theImageEntryPrintsFromTheApp() throws Exception {
        DetailsKeepingActivity activity = connectedApp();
        Spinner spinner = activity.findViewById(R.id.templatesSpinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if ("arrow.png".equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.previewButton).performClick();

        activity.findViewById(R.id.printButton).performClick();

        // The app's job ends when the printer has reported on it.
        awaitUi("the printed job", () -> m211.properties.get(PropertyKey.PrintJobIdAndStatus.keyValue) != null
                && BleMonitoringEngine.currentMonitoringEngineConnection.currentOperation == null);
        PrintJobDecoder.Job job = lastM211Job();
        assertEquals(1, job.pages.size());
        PrintJobDecoder.Page page = job.pages.get(0);
        // The printable zone's width, 0.37 in, at 203 dpi; the length follows the 96 x 64 image.
        assertEquals(75, page.width);
        assertEquals(112, page.height);
        assertTrue(page.darkPixels() > 0);
    }

    @Test(timeout = 60000)
    public void cutAndFeedAreEnabledForTheM211AndReachIt() throws Exception {
        DetailsKeepingActivity activity = connectedApp();
        View cut = activity.findViewById(R.id.cutLabelButton);
        View feed = activity.findViewById(R.id.feedButton);
        assertTrue(cut.isEnabled() && feed.isEnabled());

        cut.performClick();
        feed.performClick();

        assertEquals(1, m211.cuts);
        assertEquals(1, m211.feeds);
    }

    @Test(timeout = 60000)
    public void turnOffSetsThePrintersShutdownTime() throws Exception {
        m211.set(PropertyKey.ShutdownTimeoutInMins, "15");
        DetailsKeepingActivity activity = connectedApp();

        activity.details.turnOff(30);

        assertEquals("30", m211.properties.get(PropertyKey.ShutdownTimeoutInMins.keyValue));
    }

    @Test(timeout = 60000)
    public void disconnectReleasesOwnershipAndForgetsThePrinter() throws Exception {
        DetailsKeepingActivity activity = connectedApp();
        ShadowBluetoothLeScanner scanner = shadowOf(application.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner());
        int scans = scanner.getActiveScans().size();

        activity.findViewById(R.id.disconnectButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(m211.owner);
        assertFalse(activity.findViewById(R.id.cutLabelButton).isEnabled());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.disconnectButton).getVisibility());
        // No last printer to reconnect to, and the scan runs again.
        assertFalse(activity.details.reconnect());
        assertEquals(scans + 1, scanner.getActiveScans().size());
    }

    @Test(timeout = 60000)
    public void aRelaunchWhileAnotherAppOwnsTheM211AsksToReclaimIt() throws Exception {
        connectedApp();
        // The app ends while connected, so the printer stays its last one; another app reclaims
        // the printer.
        ActivityController<DetailsKeepingActivity> first = launches.remove(0);
        first.get().stopDiscovery(null);
        first.pause().stop().destroy();
        endBleConnection();
        byte[] otherApp = new BleGenericPrinterInformation(M211_ADDRESS).SessionOwnershipGuidAsBytesWithPrinterExtension();
        m211.owner = otherApp;

        DetailsKeepingActivity activity = launch();
        awaitUi("the connection", () -> activity.detailsSet);

        assertNull(activity.details);
        assertEquals("Hold Power Button To Reclaim Ownership!", ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.FALSE, PrinterConnectionHelper.getHaveOwnership());
        assertArrayEquals(otherApp, m211.owner);
    }

    @Test(timeout = 60000)
    public void anM611ShowsItsDetailsAndPrintsOverPicl() throws Exception {
        BlePrinter m611 = new BlePrinter(M611_NAME, M611_ADDRESS).advertise();
        m611.loadPart(0, parts.getPartById("M6-1000x1000"));
        DetailsKeepingActivity activity = launch();

        tap(activity, M611_NAME + " (BLE)");

        PrinterActivity page = Robolectric.buildActivity(PrinterActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Status: Connected (BLE)", text(page, R.id.printerStatus));
        assertEquals("Supply: M6-1000x1000", text(page, R.id.printerSupply));
        assertEquals("Y Number: 9611001", text(page, R.id.printerYNumber));
        assertEquals("Supply Dimensions: 1.0 x 1.0", text(page, R.id.printerSupplyDimensions));
        assertFalse(activity.findViewById(R.id.cutLabelButton).isEnabled());

        assertEquals(PrintingStatus.PrintingSucceeded, activity.details.print(application, halfBlackTemplate("M6-1000x1000"), new PrintingOptions(), null));

        PrintJobDecoder.Job job = m611.decodeJob(null);
        assertEquals(1, job.pages.size());
        // 1 x 1 in at 300 dpi.
        assertEquals(300, job.pages.get(0).width);
        assertEquals(300, job.pages.get(0).height);
        assertHalfDark(job.pages.get(0));
    }

    @Test(timeout = 60000)
    public void aPrinterOutOfRangeIsNotConnected() throws Exception {
        DetailsKeepingActivity activity = launch();
        awaitUi("the printer in the list", () -> listed(activity, M211_NAME + " (BLE)") >= 0);
        m211.inRange = false;

        tap(activity, M211_NAME + " (BLE)");

        assertNull(activity.details);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(PrinterConnectionHelper.getHaveOwnership());
        assertEquals(MonitoringEngineState.MonitoringStopped, BleMonitoringEngine.getMonitoringEngineState());
    }

    @Test(timeout = 60000)
    public void aFaultFlagStopsThePrintJob() throws Exception {
        DetailsKeepingActivity activity = connectedApp();
        m211.set(PropertyKey.SubstrateRemainingOut, "True");
        awaitUi("the fault reported", () -> BleDeviceConnection.getPrintJobErrorDetail() != PrintJobOperation.PrintJobErrorDetail.None);

        PrintingStatus status = activity.details.print(application, halfBlackTemplate("M21-11-427"), new PrintingOptions(), null);

        assertEquals(PrintingStatus.PrintingFailed, status);
        assertTrue(m211.receivedDatagrams.isEmpty());
    }
}
