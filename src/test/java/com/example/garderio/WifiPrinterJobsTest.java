package com.example.garderio;

import static com.example.garderio.RunningApp.await;
import static com.example.garderio.RunningApp.deviceReady;
import static com.example.garderio.RunningApp.idle;
import static com.example.garderio.RunningApp.listed;
import static com.example.garderio.RunningApp.select;
import static com.example.garderio.RunningApp.templatePreview;
import static com.example.garderio.RunningApp.text;
import static com.example.garderio.RunningApp.wifiDiscoveries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.garderio.RunningApp.RecordingActivity;
import com.garderio.api.printerconnection.PrinterDetails;
import com.garderio.api.printerconnection.PrinterProperties;
import com.garderio.api.printerconnection.PrinterStatus;
import com.garderio.api.printerconnection.PrintingOptions;
import com.garderio.api.printerconnection.PrintingStatus;
import com.garderio.printengine.monitoringengine.StreamConnectionClient;
import com.garderio.printengine.monitoringengine.constants.PICLProperties;
import com.garderio.printengine.printinginterface.PrinterDiscoveryFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.PiclPrinterCore;
import standin.PrintJobDecoder;
import standin.WifiPiclPrinter;

/**
 * The printer jobs of the app over Wi-Fi, through MainActivity, with the Wi-Fi printer stand-in
 * on the network.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WifiPrinterJobsTest {
    @Rule
    public final RunningApp app = new RunningApp();

    private final Application application = app.application;
    private final PiclPrinterCore core = new PiclPrinterCore();
    private WifiPiclPrinter printer;

    @Before
    public void setUp() throws Exception {
        deviceReady();
        long readTimeout = StreamConnectionClient.readTimeoutMillis;
        StreamConnectionClient.readTimeoutMillis = 1000;
        app.closeAtEnd(() -> StreamConnectionClient.readTimeoutMillis = readTimeout);
        printer = switchOn(core, 9102);
    }

    /**
     * The discovered printer is listed, tapping it connects and the detail page
     * shows what the printer reports; Done closes the page.
     */
    @Test(timeout = 60000)
    public void tappingTheListedPrinterConnectsAndShowsItsDetails() throws Exception {
        RecordingActivity activity = launchAndFind(printer);
        assertEquals(Collections.singletonList(printer.getServiceName() + " (Wifi)"), listed(activity));

        connect(activity);
        PrinterActivity page = Robolectric.buildActivity(PrinterActivity.class, shadowOf(application).getNextStartedActivity()).setup().get();
        assertEquals("Name: " + printer.getServiceName(), text(page, R.id.printerName));
        assertEquals("Status: Connected (Wifi)", text(page, R.id.printerStatus));
        assertEquals("Supply: M6-1000x1000", text(page, R.id.printerSupply));
        assertEquals("Y Number: 9611001", text(page, R.id.printerYNumber));
        assertEquals("Supply Remaining Percentage: 90", text(page, R.id.printerSupplyRemaining));
        assertEquals("Supply Dimensions: 1.0 x 1.0", text(page, R.id.printerSupplyDimensions));
        assertEquals("Ribbon: R6010", text(page, R.id.printerRibbon));
        assertEquals("Ribbon Remaining Percentage: 80", text(page, R.id.printerRibbonRemaining));
        assertEquals("Battery: 100", text(page, R.id.printerBattery));
        // Cut and feed are for the M211 and M511 only.
        assertTrue(activity.findViewById(R.id.previewButton).isEnabled());
        assertFalse(activity.findViewById(R.id.cutLabelButton).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.disconnectButton).getVisibility());

        page.doneWithDetails(null);
        assertTrue(page.isFinishing());
    }

    /**
     * The selected template prints, with the typed text, on a page of its own label size.
     */
    @Test(timeout = 60000)
    public void printSendsTheSelectedTemplateWithTheTypedText() throws Exception {
        PrintJobDecoder.Page page = printFromTheApp("templatewithrectangle.BWT", "Printed 42");
        // The label is 2 x 1 inches at 300 dpi, laid out in landscape: the page holds it turned a
        // quarter turn, with the typed text rather than the template's own.
        assertEquals(300, page.width);
        assertEquals(600, page.rows.size());
        Bitmap typed = label("templatewithrectangle", "Printed 42");
        Bitmap stored = label("templatewithrectangle", null);
        assertTrue(differing(typed, page) < 600 * 300 / 50);
        assertTrue(differing(typed, page) < differing(stored, page));
    }

    /**
     * The selected image prints across the printable area of the printer's supply.
     */
    @Test(timeout = 60000)
    public void printSendsTheSelectedImage() throws Exception {
        PrintJobDecoder.Page page = printFromTheApp("arrow.png", null);
        // The printable area is 1 inch wide at 300 dpi; the image keeps its proportions along
        // the feed and its dark share.
        Bitmap image = BitmapFactory.decodeResource(application.getResources(), R.raw.arrow);
        assertEquals(300, page.width);
        assertEquals(300 * image.getWidth() / image.getHeight(), page.rows.size());
        assertEquals(darkShare(image), (double) page.darkPixels() / (page.width * page.rows.size()), 0.05);
        assertTrue(page.cut);
    }

    /**
     * What the printer reports after the connection reaches the listener and the getters.
     */
    @Test(timeout = 60000)
    public void printerChangesReachTheListenerAndTheGetters() throws Exception {
        RecordingActivity activity = launchAndFind(printer);
        connect(activity);
        PrinterDetails details = activity.details;
        activity.heard.clear();

        core.set(PICLProperties.SubstrateLabelColor, "0");
        core.set(PICLProperties.SubstratePartNumber, "M6-2000x1000");
        core.set(PICLProperties.SubstrateYNumber, "9612001");
        core.set(PICLProperties.SubstrateHeight, "2000");
        core.set(PICLProperties.SubstrateRemainingPercent, "42");
        core.set(PICLProperties.AcConnected, "false");
        core.set(PICLProperties.BatteryChargePercentage, "35");
        core.set(PICLProperties.DisplayedErrorTitle, "Ribbon out");
        core.set(PICLProperties.DisplayedErrorBody, "The ribbon has run out.");
        core.set(PICLProperties.DisplayedErrorSeverity, "Error");

        await("the printer's changes", 10000, () -> details.getPrinterStatus() == PrinterStatus.Error && details.getBatteryLevelPercentage() == 35);
        assertEquals("M6-2000x1000", details.getSupplyName());
        assertEquals("9612001", details.getYNumber());
        assertEquals("2.0 x 1.0", details.getSupplyDimensions());
        assertEquals(Integer.valueOf(42), details.getSupplyRemainingPercentage());
        assertFalse(details.getIsAcConnected());
        assertEquals("Ribbon out", details.getPrinterStatusMessageTitle());
        assertEquals("The ribbon has run out.", details.getPrinterStatusMessage());
        assertTrue(activity.heard.containsAll(List.of(PrinterProperties.SupplyName, PrinterProperties.SupplyYNumber,
                PrinterProperties.SupplyHeight, PrinterProperties.SupplyRemainingPercent, PrinterProperties.AcConnected,
                PrinterProperties.BatteryChargePercentage, PrinterProperties.CurrentStatus, PrinterProperties.MessageTitle)));
    }

    /**
     * Disconnect resets the screen, forgets the printer and discovers printers again.
     */
    @Test(timeout = 60000)
    public void disconnectResetsTheScreenForgetsThePrinterAndDiscoversAgain() throws Exception {
        RecordingActivity activity = launchAndFind(printer);
        connect(activity);
        int discoveries = wifiDiscoveries();

        activity.findViewById(R.id.disconnectButton).performClick();
        idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.disconnectButton).getVisibility());
        assertFalse(activity.findViewById(R.id.previewButton).isEnabled());
        assertFalse(activity.findViewById(R.id.printButton).isEnabled());
        assertNull(PrinterDiscoveryFactory.getPrinterDiscovery(application, new ArrayList<>()).getLastConnectedPrinter());
        assertEquals(discoveries + 1, wifiDiscoveries());
    }

    /**
     * A printer that appears while discovery is stopped is listed once it starts again.
     */
    @Test(timeout = 60000)
    public void stoppedDiscoveryFindsNothingUntilStartedAgain() throws Exception {
        RecordingActivity activity = launchAndFind(printer);
        activity.findViewById(R.id.stopDiscoveryButton).performClick();
        assertEquals(0, wifiDiscoveries());

        PiclPrinterCore secondCore = new PiclPrinterCore();
        secondCore.set(PICLProperties.PrinterSerialNumber, "SN611000002");
        String entry = switchOn(secondCore, 0).getServiceName() + " (Wifi)";
        Thread.sleep(300);
        // polling has stopped too: poll once by hand
        activity.getFoundPrinters();
        idle();
        assertFalse(listed(activity).contains(entry));

        activity.findViewById(R.id.startDiscoveryButton).performClick();
        assertEquals(1, wifiDiscoveries());
        await("the second printer in the list", 10000, () -> listed(activity).contains(entry));
    }

    /**
     * The next launch connects to the printer saved by the last one, without discovery.
     */
    @Test(timeout = 60000)
    public void nextLaunchReconnectsToTheSavedPrinter() throws Exception {
        connect(launchAndFind(printer));
        shadowOf(application).clearNextStartedActivities();
        app.endProcess();

        RecordingActivity activity = app.launch();
        await("the connection", 20000, () -> activity.detailsSet);
        Intent shown = shadowOf(application).getNextStartedActivity();
        assertNotNull(shown);
        assertEquals(printer.getServiceName(), shown.getStringExtra("PRINTER_NAME"));
        assertEquals(0, wifiDiscoveries());
    }

    /**
     * A printer switched off while connected is reported as no longer connected, and printing to
     * it fails instead of waiting.
     */
    @Test(timeout = 60000)
    public void printerSwitchedOffIsReportedAndPrintingToItFails() throws Exception {
        RecordingActivity activity = launchAndFind(printer);
        connect(activity);
        PrinterDetails details = activity.details;
        activity.heard.clear();

        printer.turnOff();
        await("the status change", 10000, () -> activity.heard.contains(PrinterProperties.CurrentStatus));
        assertEquals(PrinterStatus.Disconnected, details.getPrinterStatus());
        Bitmap image = BitmapFactory.decodeResource(application.getResources(), R.raw.arrow);
        assertEquals(PrintingStatus.PrintingFailed, details.print(application, image, new PrintingOptions(), false));
        assertEquals(0, core.printData().length);
    }

    /**
     * A listed printer that accepts the connection but does not answer, or that refuses it, is
     * not connected: the Disconnect button turns red and no detail page opens.
     */
    @Test(timeout = 60000)
    public void printerThatDoesNotAnswerOrRefusesIsNotConnected() throws Exception {
        RecordingActivity activity = launchAndFind(printer);
        core.setAnswering(false);
        connect(activity);
        assertNull(activity.details);
        assertEquals(Color.RED, ((ColorDrawable) activity.findViewById(R.id.disconnectButton).getBackground()).getColor());
        assertNull(shadowOf(application).getNextStartedActivity());

        printer.turnOff();
        activity.detailsSet = false;
        connect(activity);
        assertNull(activity.details);
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    private WifiPiclPrinter switchOn(PiclPrinterCore printerCore, int port) throws Exception {
        WifiPiclPrinter wifiPrinter = app.closeAtEnd(new WifiPiclPrinter(printerCore, port));
        wifiPrinter.advertise(application);
        return wifiPrinter;
    }

    /**
     * Starts the app and waits until its list, polled by the app, shows the printer.
     */
    private RecordingActivity launchAndFind(WifiPiclPrinter wifiPrinter) throws InterruptedException {
        RecordingActivity activity = app.launch();
        await("the printer in the list", 10000, () -> listed(activity).contains(wifiPrinter.getServiceName() + " (Wifi)"));
        return activity;
    }

    /**
     * Taps the printer's entry and waits until the app has been given the connection's details.
     */
    private void connect(RecordingActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.printersListView);
        shadowOf(list).performItemClick(listed(activity).indexOf(printer.getServiceName() + " (Wifi)"));
        await("the connection", 20000, () -> activity.detailsSet);
    }

    /**
     * Connects the app to the printer, picks the entry, types the text unless it is null, then
     * Preview and Print; the one page printed.
     */
    private PrintJobDecoder.Page printFromTheApp(String entry, String text) throws Exception {
        RecordingActivity activity = launchAndFind(printer);
        connect(activity);
        select(activity, entry);
        if (text != null)
            ((EditText) activity.findViewById(R.id.messageEditText)).setText(text);
        activity.findViewById(R.id.previewButton).performClick();
        activity.findViewById(R.id.printButton).performClick();

        List<PrintJobDecoder.Page> pages = printer.awaitPages(1, 20000);
        assertEquals(1, pages.size());
        return pages.get(0);
    }

    /**
     * The template's first label at 300 dpi, its text objects given the text unless it is null.
     */
    private static Bitmap label(String name, String text) {
        return templatePreview(name, text, 300, 600);
    }

    /**
     * Dots where a landscape label and the page turned back a quarter turn differ.
     */
    private static int differing(Bitmap label, PrintJobDecoder.Page page) {
        int differing = 0;
        for (int y = 0; y < label.getHeight(); y++) {
            for (int x = 0; x < label.getWidth(); x++) {
                int pixel = label.getPixel(x, y);
                boolean dark = Color.alpha(pixel) > 0 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 3 * 128;
                if (dark != page.dark(y, label.getWidth() - 1 - x))
                    differing++;
            }
        }
        return differing;
    }

    private static double darkShare(Bitmap image) {
        int dark = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getPixel(x, y) != Color.WHITE && Color.alpha(image.getPixel(x, y)) != 0)
                    dark++;
            }
        }
        return (double) dark / (image.getWidth() * image.getHeight());
    }
}
