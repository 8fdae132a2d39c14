/*
 * Robolectric tests that drive the app against BlePrinter objects which advertise over Bluetooth
 * LE and answer as printers. Before each test, setUp readies the device, opens the parts database
 * and starts m211 advertising with a part loaded. Most tests then launch MainActivity through the
 * RunningApp rule and connect by tapping the list entry. They check the details page, property
 * changes heard by the app, decoded print jobs, cut and feed, shutdown time, disconnect, ownership
 * reclaim, an out-of-range printer and a fault flag. Connection state lives in static holders such
 * as BleMonitoringEngine and PrinterConnectionHelper, which the assertions read directly.
 */
package com.example.garderio;

import static com.example.garderio.RunningApp.assertPrintedInPlace;
import static com.example.garderio.RunningApp.await;
import static com.example.garderio.RunningApp.deviceReady;
import static com.example.garderio.RunningApp.idle;
import static com.example.garderio.RunningApp.listed;
import static com.example.garderio.RunningApp.select;
import static com.example.garderio.RunningApp.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

import com.example.garderio.RunningApp.RecordingActivity;
import com.garderio.api.printerconnection.PrinterDetails;
import com.garderio.api.printerconnection.PrinterProperties;
import com.garderio.api.printerconnection.PrinterStatus;
import com.garderio.api.printerconnection.PrintingOptions;
import com.garderio.api.printerconnection.PrintingStatus;
import com.garderio.api.templates.Template;
import com.garderio.printengine.ble.BleDeviceConnection;
import com.garderio.printengine.ble.BleMonitoringEngine;
import com.garderio.printengine.ble.BlePiclState.PropertyKey;
import com.garderio.printengine.ble.MonitoringEngineState;
import com.garderio.printengine.ble.Operations.BlePrinterOperationRequestResult;
import com.garderio.printengine.ble.Operations.PrintJobOperation;
import com.garderio.printengine.labelpartsdb.PartsDatabase;
import com.garderio.printengine.monitoringengine.PrinterConnectionHelper;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printinginterface.PrinterDetailsImpl;
import com.garderio.printengine.templateinterface.TemplateFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowToast;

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
    /**
     * Each list entry is the advertised name followed by " (BLE)", and tap and the awaits match on
     * that full text.
     */
    private static final String M211_NAME = "M211-2142";
    private static final String M211_ADDRESS = "0C:A6:94:00:21:42";
    private static final String M611_NAME = "M611-6110";
    private static final String M611_ADDRESS = "0C:A6:94:00:61:10";
    /**
     * The chip id of M21-11-427 in the chip id mapping.
     */
    private static final int M21_11_427_CHIP = 75;

    /**
     * The rule supplies the application, launch, endProcess and closeAtEnd used throughout this
     * class.
     */
    @Rule
    public final RunningApp app = new RunningApp();

    /**
     * This initializer reads app.application, so it only works while app is declared above it;
     * field initializers run in textual order, and a later app would still be null here.
     */
    private final Application application = app.application;
    private PartsDatabase parts;
    /**
     * m211 advertises in every test; the tests that need a second printer create and advertise it
     * themselves.
     */
    private BlePrinter m211;

    @Before
    public void setUp() {
        deviceReady();
        parts = new PartsDatabase(application);
        m211 = new BlePrinter(M211_NAME, M211_ADDRESS).advertise();
        // The connect test expects "Supply: M21-11-427", which the app can only show if the part
        // is bound to this chip id.
        m211.loadPart(M21_11_427_CHIP, parts.getPartById("M21-11-427"));
    }

    /**
     * Taps the printer's list entry once it is listed and waits until the connection ends.
     */
    private static void tap(RecordingActivity activity, String entry) throws InterruptedException {
        // The 40 s wait stays under the 60 s test timeout and leaves time for scanning to list the
        // printer.
        await(entry + " in the list", 40000, () -> listed(activity).contains(entry));
        // The index is looked up at click time, so the click lands on the entry's current position
        // even if the list has reordered.
        shadowOf((ListView) activity.findViewById(R.id.printersListView)).performItemClick(listed(activity).indexOf(entry));
        // detailsSet marks the end of the connection attempt, whether it succeeded or not. In
        // aPrinterOutOfRangeIsNotConnected and the reclaim test it is set while details stays
        // null.
        await("the connection", 40000, () -> activity.detailsSet);
    }

    /**
     * Launches the app and connects to the M211 from the list.
     */
    private RecordingActivity connectedApp() throws InterruptedException {
        RecordingActivity activity = app.launch();
        tap(activity, M211_NAME + " (BLE)");
        return activity;
    }

    /**
     * The template file for the M211: a Code 128 barcode without text (part M21-137-499, 0.75 x
     * 2 in), centred on the label.
     */
    private Template barcodeTemplate() {
        // The template is loaded by name in the "raw" form; its part is the one described in the
        // comment above.
        return TemplateFactory.getTemplate("code128notexttemplate", "raw", application);
    }

    /**
     * The job the M211 last reported on, decoded.
     */
    private PrintJobDecoder.Job lastM211Job() throws Exception {
        // The reported value is "<job id>:<result>". The job must have succeeded, and the text
        // before the first colon is the id handed to decodeJob. If nothing was reported, endsWith
        // throws NullPointerException before the assertion can fail.
        String status = m211.properties.get(PropertyKey.PrintJobIdAndStatus.keyValue);
        assertTrue(status, status.endsWith(":Successful"));
        return m211.decodeJob(status.split(":")[0]);
    }

    @Test(timeout = 60000)
    public void theAdvertisingPrintersAreListedAsBle() throws Exception {
        // The second printer only advertises; no part is loaded because it is never connected
        // here.
        new BlePrinter(M611_NAME, M611_ADDRESS).advertise();

        RecordingActivity activity = app.launch();

        await("both printers in the list", 40000, () -> listed(activity).contains(M211_NAME + " (BLE)") && listed(activity).contains(M611_NAME + " (BLE)"));
    }

    @Test(timeout = 60000)
    public void aPrinterWhoseNameHasASpaceConnectsFromTheList() throws Exception {
        // The space in the name must survive into the list entry "M211 2143 (BLE)" and through the
        // connection.
        BlePrinter spaced = new BlePrinter("M211 2143", "0C:A6:94:00:21:43").advertise();
        spaced.loadPart(M21_11_427_CHIP, parts.getPartById("M21-11-427"));
        RecordingActivity activity = app.launch();

        tap(activity, "M211 2143 (BLE)");

        BleGenericPrinterInformation information = (BleGenericPrinterInformation) ((PrinterDetailsImpl) activity.details).printerInfo;
        // The owner bytes the printer holds must equal the session ownership GUID with printer
        // extension, which shows that the app claimed this printer.
        assertArrayEquals(information.SessionOwnershipGuidAsBytesWithPrinterExtension(), spaced.owner);
    }

    @Test(timeout = 60000)
    public void connectingShowsTheDetailsOfThePartIdentifiedFromItsChipAndTakesOwnership() throws Exception {
        RecordingActivity activity = connectedApp();

        // Connecting starts PrinterActivity by intent. Robolectric only records that intent, so
        // the page is built and set up from it here.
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
        // getHaveOwnership is tri-state: TRUE after a claim, FALSE when the printer is owned
        // elsewhere (see the reclaim test), and null when no connection was made (see the
        // out-of-range test).
        assertEquals(Boolean.TRUE, PrinterConnectionHelper.getHaveOwnership());
    }

    @Test(timeout = 60000)
    public void theDetailsFollowThePrinterAndTheAppHearsTheChanges() throws Exception {
        RecordingActivity activity = connectedApp();
        PrinterDetails details = activity.details;

        // Three printer-side properties change together. The await below needs the app to hear the
        // status and supply changes and to map the "Medium" battery charge to 50.
        m211.set(PropertyKey.SubstrateRemainingPercent, "42");
        m211.set(PropertyKey.BatteryChargeStatus, "Medium");
        m211.set(PropertyKey.CutError, "True");

        await("the printer's changes", 40000, () -> activity.heard.contains(PrinterProperties.CurrentStatus)
                && activity.heard.contains(PrinterProperties.SupplyRemainingPercent) && details.getBatteryLevelPercentage() == 50);
        assertEquals(Integer.valueOf(42), details.getSupplyRemainingPercentage());
        // The cut error set above is what makes the status Error with the cut-error title.
        assertEquals(PrinterStatus.Error, details.getPrinterStatus());
        assertEquals("PrinterStatus_CutError_Title", details.getPrinterStatusMessageTitle());
    }

    @Test(timeout = 60000)
    public void aTemplatePrintsAsOneLabelOnThePrinter() throws Exception {
        RecordingActivity activity = connectedApp();

        Template template = barcodeTemplate();
        // print returns only after the job ends, so the printer's report can be read right after.
        PrintingStatus status = activity.details.print(application, template, new PrintingOptions(), null);

        assertEquals(PrintingStatus.PrintingSucceeded, status);
        PrintJobDecoder.Job job = lastM211Job();
        assertEquals(1, job.pages.size());
        PrintJobDecoder.Page page = job.pages.get(0);
        // 0.75 in across the head (152.25 dots, whole dots printed) by 2 in at 203 dpi, cut at the
        // end of the job.
        assertEquals(152, page.width);
        // 2 in at 203 dpi gives 406 rows.
        assertEquals(406, page.height);
        // The check runs at 203 dpi and returns the bars' rectangle in page dots, which the loop
        // below uses.
        Rect bars = assertPrintedInPlace(page, template, 203);
        // The bars are whole lines across the barcode's height.
        for (int y = 0; y < page.height; y++) {
            // The two columns sit 2 dots inside each edge of the bars. If the bars are whole
            // lines, every row is dark at both columns or at neither.
            assertEquals("line " + y, page.dark(bars.left + 2, y), page.dark(bars.right - 2, y));
        }
        assertTrue(page.cut);
    }

    @Test(timeout = 60000)
    public void theImageEntryPrintsFromTheApp() throws Exception {
        RecordingActivity activity = connectedApp();
        // Preview comes before print, as in the app's own flow.
        select(activity, "arrow.png");
        activity.findViewById(R.id.previewButton).performClick();

        activity.findViewById(R.id.printButton).performClick();

        // The app's job ends when the printer has reported on it.
        await("the printed job", 40000, () -> m211.properties.get(PropertyKey.PrintJobIdAndStatus.keyValue) != null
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
        RecordingActivity activity = connectedApp();
        View cut = activity.findViewById(R.id.cutLabelButton);
        View feed = activity.findViewById(R.id.feedButton);
        assertTrue(cut.isEnabled() && feed.isEnabled());

        cut.performClick();
        feed.performClick();

        // One click of each button reaches the printer as exactly one cut and one feed.
        assertEquals(1, m211.cuts);
        assertEquals(1, m211.feeds);
        // Another printer's information is answered as the wrong printer.
        BleGenericPrinterInformation other = new BleGenericPrinterInformation(M611_ADDRESS);
        other.setInitialPrinterName(M611_NAME);
        // An information object for another address and name is refused as WrongPrinter, without
        // touching the connected printer.
        assertEquals(BlePrinterOperationRequestResult.WrongPrinter, BleMonitoringEngine.cutLabel(other).requestResult);
    }

    @Test(timeout = 60000)
    public void turnOffSetsThePrintersShutdownTime() throws Exception {
        // The printer starts at 15, so reading 30 afterwards proves that turnOff wrote the value.
        m211.set(PropertyKey.ShutdownTimeoutInMins, "15");
        RecordingActivity activity = connectedApp();

        activity.details.turnOff(30);

        assertEquals("30", m211.properties.get(PropertyKey.ShutdownTimeoutInMins.keyValue));
    }

    @Test(timeout = 60000)
    public void disconnectReleasesOwnershipAndForgetsThePrinter() throws Exception {
        RecordingActivity activity = connectedApp();
        ShadowBluetoothLeScanner scanner = shadowOf(application.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner());
        // The scan count before the disconnect is the baseline for the check below.
        int scans = scanner.getActiveScans().size();

        activity.findViewById(R.id.disconnectButton).performClick();
        // idle runs the main looper so that the click's work completes before the assertions.
        idle();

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
        app.endProcess();
        // A fresh information object for the same address provides the other app's ownership
        // bytes. They are set as the printer's owner while the app is not running.
        byte[] otherApp = new BleGenericPrinterInformation(M211_ADDRESS).SessionOwnershipGuidAsBytesWithPrinterExtension();
        m211.owner = otherApp;

        RecordingActivity activity = app.launch();
        await("the connection", 40000, () -> activity.detailsSet);

        // The app must not connect, must ask the user to reclaim, must record that it lacks
        // ownership, and must leave the other app's claim in place.
        assertNull(activity.details);
        assertEquals("Hold Power Button To Reclaim Ownership!", ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.FALSE, PrinterConnectionHelper.getHaveOwnership());
        assertArrayEquals(otherApp, m211.owner);
    }

    @Test(timeout = 60000)
    public void anM611ShowsItsDetailsAndPrintsOverPicl() throws Exception {
        BlePrinter m611 = new BlePrinter(M611_NAME, M611_ADDRESS).advertise();
        // This printer's part is loaded under chip id 0.
        m611.loadPart(0, parts.getPartById("M6-1000x1000"));
        RecordingActivity activity = app.launch();

        tap(activity, M611_NAME + " (BLE)");

        PrinterActivity page = Robolectric.buildActivity(PrinterActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Status: Connected (BLE)", text(page, R.id.printerStatus));
        assertEquals("Supply: M6-1000x1000", text(page, R.id.printerSupply));
        assertEquals("Y Number: 9611001", text(page, R.id.printerYNumber));
        assertEquals("Supply Dimensions: 1.0 x 1.0", text(page, R.id.printerSupplyDimensions));
        // Cut stays disabled for this printer, unlike m211.
        assertFalse(activity.findViewById(R.id.cutLabelButton).isEnabled());

        // A QR code 0.1 in from the top left corner of a 1 x 1 in label (part M6-1000x1000).
        Template template = TemplateFactory.getTemplate("qrbarcodetemplate", "raw", application);
        // The template's part matches the loaded part, so the print is not refused as a mismatch.
        assertFalse(activity.details.checkForPartMismatch(template));
        assertEquals(PrintingStatus.PrintingSucceeded, activity.details.print(application, template, new PrintingOptions(), null));

        // This path decodes with null in place of a reported job id.
        PrintJobDecoder.Job job = m611.decodeJob(null);
        assertEquals(1, job.pages.size());
        // 1 x 1 in at 300 dpi.
        assertEquals(300, job.pages.get(0).width);
        assertEquals(300, job.pages.get(0).height);
        assertPrintedInPlace(job.pages.get(0), template, 300);
    }

    @Test(timeout = 60000)
    public void aPrinterOutOfRangeIsNotConnected() throws Exception {
        RecordingActivity activity = app.launch();
        await("the printer in the list", 40000, () -> listed(activity).contains(M211_NAME + " (BLE)"));
        // The printer is taken out of range only after it is listed, so the tap finds the entry
        // but the connection fails.
        m211.inRange = false;

        tap(activity, M211_NAME + " (BLE)");

        assertNull(activity.details);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(PrinterConnectionHelper.getHaveOwnership());
        // The failed attempt leaves monitoring stopped, and no ownership state is recorded.
        assertEquals(MonitoringEngineState.MonitoringStopped, BleMonitoringEngine.getMonitoringEngineState());
    }

    @Test(timeout = 60000)
    public void aFaultFlagStopsThePrintJob() throws Exception {
        RecordingActivity activity = connectedApp();
        m211.set(PropertyKey.SubstrateRemainingOut, "True");
        // The print is started only once the connection has seen the fault, so it tests the
        // refusal and not a race.
        await("the fault reported", 40000, () -> BleDeviceConnection.getPrintJobErrorDetail() != PrintJobOperation.PrintJobErrorDetail.None);

        PrintingStatus status = activity.details.print(application, barcodeTemplate(), new PrintingOptions(), null);

        assertEquals(PrintingStatus.PrintingFailed, status);
        // The job stops before any datagram reaches the printer.
        assertTrue(m211.receivedDatagrams.isEmpty());
    }
}
