package com.example.garderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.garderio.api.printerconnection.PrinterDetails;
import com.garderio.api.printerconnection.PrintingOptions;
import com.garderio.api.printerconnection.PrintingStatus;
import com.garderio.api.printerdiscovery.ConnectionType;
import com.garderio.api.printerdiscovery.DiscoveredPrinterInformation;
import com.garderio.api.printerdiscovery.PrinterDiscovery;
import com.garderio.api.printerdiscovery.PrinterDiscoveryListener;
import com.garderio.api.templates.Template;
import com.garderio.exceptions.PrinterConnectionException;
import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.ble.BleDiscoveryService;
import com.garderio.printengine.ble.BlePiclState;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.labelpartsdb.PartsDatabase;
import com.garderio.printengine.monitoringengine.DroidBluetoothConnectionContext;
import com.garderio.printengine.monitoringengine.PrinterConnectionHelper;
import com.garderio.printengine.monitoringengine.constants.PICLProperties;
import com.garderio.printengine.printerservices.BluetoothPrinterInformation;
import com.garderio.printengine.printinginterface.PrinterDiscoveryFactory;
import com.garderio.printengine.templateinterface.TemplateFactory;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.entities.RectangleEntity;
import com.garderio.printengine.udf.serialization.UdfSerializer;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import printer.PrinterDiscoveryImpl;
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
    private static final String LISTED = NAME + " (Bluetooth)";

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<DiscoveredPrinterInformation> discovered = new CopyOnWriteArrayList<>();
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();
    private BluetoothPiclPrinter printer;

    @Before
    public void setUp() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH);
        printer = new BluetoothPiclPrinter(NAME, ADDRESS);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<MainActivity> controller : launched) {
            controller.get().stopDiscovery(null);
            controller.pause().stop().destroy();
        }
        if (PrinterConnectionHelper.piclService != null) {
            PrinterConnectionHelper.piclService.StopService(true, false);
        }
        PrinterConnectionHelper.piclService = null;
        PrinterConnectionHelper.haveOwnership = null;
        if (BleDiscoveryService.bleDiscoveryServiceStopped != null) {
            BleDiscoveryService.bleDiscoveryServiceStopped.trySetResult(true);
        }
        BleDiscoveryService.currentImplementation = null;
        BleDiscoveryService.printerDiscoveryListeners = new ArrayList<>();
        PrinterDiscoveryImpl.partsDatabase = null;
        BlePiclState.partsDatabase = null;
        printer.close();
    }

    @Test(timeout = 60000)
    public void pairedDiscoveryReportsTheBondedPrinterAndTheAppListsIt() throws Exception {
        PrinterDiscovery discovery = sdkDiscovery();
        discovery.startBluetoothPrinterDiscovery(true);
        // Paired printers only: no scan starts, so a printer that is not bonded is not found.
        assertFalse(application.getSystemService(BluetoothManager.class).getAdapter().isDiscovering());
        assertTrue(discovered.isEmpty());

        printer.bond();
        discovery.startBluetoothPrinterDiscovery(true);
        assertEquals(1, discovered.size());
        BluetoothPrinterInformation information = (BluetoothPrinterInformation) discovered.get(0);
        assertEquals(NAME, information.getName());
        assertEquals(PrinterData.M611PrinterName, information.getDriverName());
        assertEquals(ConnectionType.Bluetooth, information.getConnectionType());
        assertTrue(information.isPiclEnabled());
        assertEquals(ADDRESS, ((DroidBluetoothConnectionContext) information.getPiclConnectionContext()).getMacAddress());

        MainActivity activity = launch();
        appDiscovery(activity).startBluetoothPrinterDiscovery(true);
        awaitListed(activity);
    }

    @Test(timeout = 60000)
    public void scanReportsTheFoundPrinterAndTheAppListsIt() throws Exception {
        PrinterDiscovery discovery = sdkDiscovery();
        discovery.onResume();
        discovery.startBluetoothPrinterDiscovery(false);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !discovered.isEmpty();
        });
        assertEquals(NAME, discovered.get(0).getName());
        assertEquals(PrinterData.M611PrinterName, ((BluetoothPrinterInformation) discovered.get(0)).getDriverName());
        discovery.stopPrinterDiscovery();
        discovery.onPause();

        MainActivity activity = launch();
        appDiscovery(activity).startBluetoothPrinterDiscovery(false);
        awaitListed(activity);
    }

    @Test(timeout = 60000)
    public void connectingFromTheListShowsThePrintersDetails() throws Exception {
        printer.bond();
        MainActivity activity = launch();
        appDiscovery(activity).startBluetoothPrinterDiscovery(true);
        ListView list = awaitListed(activity);
        list.performItemClick(null, 0, 0);

        PrinterActivity details = showDetails(awaitStartedActivity(activity));
        assertTrue(printer.isConnected());
        assertEquals("Name: " + NAME, text(details, R.id.printerName));
        assertEquals("Status: Connected (Bluetooth)", text(details, R.id.printerStatus));
        assertEquals("Supply: " + printer.core.get(PICLProperties.SubstratePartNumber), text(details, R.id.printerSupply));
        assertEquals("Y Number: " + printer.core.get(PICLProperties.SubstrateYNumber), text(details, R.id.printerYNumber));
        assertEquals("Supply Remaining Percentage: " + printer.core.get(PICLProperties.SubstrateRemainingPercent), text(details, R.id.printerSupplyRemaining));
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
        connectThroughSdk();
        // The process ends: its connection goes, the saved printer stays.
        PrinterConnectionHelper.piclService.StopService(true, false);
        PrinterConnectionHelper.piclService = null;
        await(() -> !printer.isConnected());

        MainActivity activity = launch();
        Intent intent = awaitStartedActivity(activity);
        assertEquals(NAME, intent.getStringExtra("PRINTER_NAME"));
        assertTrue(printer.isConnected());
        assertFalse(application.getSystemService(BluetoothManager.class).getAdapter().isDiscovering());
    }

    @Test(timeout = 60000)
    public void templatePrintsOnThePrinter() throws Exception {
        printer.bond();
        PrinterDetails details = connectThroughSdk();

        // A 1 x 1 in label of the printer's part, its left half black.
        LabelPartInfo part = new PartsDatabase(application).getPartById(printer.core.get(PICLProperties.SubstratePartNumber));
        Design design = new Design();
        Region region = part.createRegion(design);
        region.setLabelPartInfo(part);
        design.getRegions().add(region);
        RectangleEntity rectangle = new RectangleEntity();
        rectangle.setPosition(new Point(0, 0));
        rectangle.setWidth(0.5);
        rectangle.setHeight(1.0);
        rectangle.setFilled(true);
        rectangle.setBackColor(Colors.BLACK);
        region.addLabelEntity(rectangle, 0);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        new UdfSerializer().serialize(new DataOutputStream(file), design, Map.of("PartInfo", part.getBasicDataXmlString()));
        Template template = TemplateFactory.getTemplate(new ByteArrayInputStream(file.toByteArray()), application);

        assertEquals(PrintingStatus.PrintingSucceeded, details.print(application, template, new PrintingOptions(), null));

        PrintJobDecoder.Job job = await(() -> {
            try {
                PrintJobDecoder.Job decoded = PrintJobDecoder.decode(printer.core.printData());
                return decoded.pages.size() == decoded.pageCount && decoded.pageCount > 0 ? decoded : null;
            } catch (Exception e) {
                return null;
            }
        });
        assertEquals(1, job.pages.size());
        PrintJobDecoder.Page page = job.pages.get(0);
        assertEquals(300, page.width);
        assertEquals(300, page.height);
        // The part prints in landscape: the label's left half comes out as the page's lower half.
        assertTrue(page.dark(150, 225));
        assertFalse(page.dark(150, 75));
    }

    @Test(timeout = 60000)
    public void disconnectRemovesTheBondAndForgetsThePrinter() throws Exception {
        printer.bond();
        MainActivity activity = launch();
        appDiscovery(activity).startBluetoothPrinterDiscovery(true);
        awaitListed(activity).performItemClick(null, 0, 0);
        awaitStartedActivity(activity);

        activity.disconnectFromPrinter(null);
        assertFalse(printer.isBonded());
        await(() -> !application.getSystemService(BluetoothManager.class).getAdapter().getBondedDevices().contains(printer.device));
        await(() -> !printer.isConnected());
        assertNull(appDiscovery(activity).getLastConnectedPrinter());
    }

    @Test(timeout = 60000)
    public void printerThatIsNotBondedAsksForPairing() throws Exception {
        PrinterDiscovery discovery = sdkDiscovery();
        discovery.onResume();
        discovery.startBluetoothPrinterDiscovery(false);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !discovered.isEmpty();
        });
        discovery.stopPrinterDiscovery();
        discovery.onPause();
        try {
            discovery.connectToDiscoveredPrinter(application, discovered.get(0), Collections.emptyList());
            fail();
        } catch (PrinterConnectionException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("you must pair the printer to your device"));
        }
        assertFalse(printer.isConnected());
        assertNull(discovery.getLastConnectedPrinter());

        // The app tells the user that it could not connect.
        MainActivity activity = launch();
        appDiscovery(activity).startBluetoothPrinterDiscovery(false);
        awaitListed(activity).performItemClick(null, 0, 0);
        assertEquals("Make sure the printer is on and in range.", await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowToast.getTextOfLatestToast();
        }));
        assertFalse(printer.isConnected());
    }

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

    private PrinterDetails connectThroughSdk() {
        PrinterDiscovery discovery = sdkDiscovery();
        discovery.startBluetoothPrinterDiscovery(true);
        PrinterDetails details = discovery.connectToDiscoveredPrinter(application, discovered.get(0), Collections.emptyList());
        assertNotNull(details);
        assertTrue(printer.isConnected());
        return details;
    }

    private MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        launched.add(controller);
        return controller.get();
    }

    /**
     * The PrinterDiscovery the app holds.
     */
    private static PrinterDiscovery appDiscovery(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "discovery");
    }

    /**
     * The app's list once it shows the printer, which its polling does within 5 s.
     */
    private static ListView awaitListed(MainActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.printersListView);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return list.getAdapter() != null && list.getAdapter().getCount() > 0 ? list : null;
        });
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(LISTED, list.getAdapter().getItem(0));
        return list;
    }

    private static Intent awaitStartedActivity(MainActivity activity) throws InterruptedException {
        Intent intent = await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(activity).getNextStartedActivity();
        });
        assertEquals(PrinterActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static PrinterActivity showDetails(Intent intent) {
        return Robolectric.buildActivity(PrinterActivity.class, intent).setup().get();
    }

    private static String text(PrinterActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        await(() -> condition.getAsBoolean() ? Boolean.TRUE : null);
    }

    /**
     * Polls until the value is not null; fails after 20 s.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            T result = value.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(20);
        }
        fail("timed out");
        return null;
    }
}
