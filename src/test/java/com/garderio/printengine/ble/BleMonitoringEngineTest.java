/*
 * Drives BleMonitoringEngine and BleDeviceConnection against an advertising BlePrinter and checks
 * connection, ownership, state notifications, commands, chunked print jobs and a PICL-enabled
 * printer. setUp grants the Bluetooth permissions, installs an empty parts database, starts the
 * printer with loaded media and builds the BleGenericPrinterInformation that every connect uses.
 * The engine, the connection, PrinterConnectionHelper and BlePiclState all keep state in static
 * fields, so the teardown ends the connection and clears those fields before the next test.
 * Notifications arrive asynchronously and are polled with await, whose only limit is each test's
 * JUnit timeout.
 */
package com.garderio.printengine.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.garderio.printengine.ble.BlePiclState.PropertyKey;
import com.garderio.printengine.ble.Operations.PrintJobOperation;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.labelpartsdb.PartsDatabase;
import com.garderio.printengine.monitoringengine.PICLService;
import com.garderio.printengine.monitoringengine.PrinterConnectionHelper;
import com.garderio.printengine.monitoringengine.constants.PICLProperties;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BlePrinter;

@RunWith(RobolectricTestRunner.class)
public class BleMonitoringEngineTest {
    /**
     * The printer and printerInformation share this address, which is how the connection finds the
     * advertising device.
     */
    private static final String ADDRESS = "0C:A6:94:00:21:42";
    private static final String NAME = "M211-2142";

    private Application application;
    private BlePrinter printer;
    private BleGenericPrinterInformation printerInformation;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // Without a parts database every state update waits 10 s for one; an empty one leaves
        // identification to the built-in catalogue.
        BlePiclState.partsDatabase = new PartsDatabase(application);
        BlePiclState.partsDatabase.getParts().clear();

        printer = new BlePrinter(NAME, ADDRESS).advertise();
        // Chip 75 is M21-11-427; the sizes are those of M21-11-499.
        printer.loadMedia(75, 4918675, 50, 75, 7, 0, true, false, false);

        // A new instance per test, which also gives each test its own session ownership GUID.
        printerInformation = new BleGenericPrinterInformation(ADDRESS);
        printerInformation.name = NAME;
        printerInformation.initialPrinterName = NAME;
        // The driver name selects M211 handling; the M611 test replaces this whole object with its
        // own driver name.
        printerInformation.driverName = PrinterData.M211PrinterName;
    }

    @After
    public void resetSdkStatics() throws Exception {
        // Disconnects, waits for the connect future and the monitoring thread, then returns the
        // engine to its Initial state.
        BleStatics.endConnection();
        // setUp and PrinterConnectionHelper.ConnectToPrinter leave these statics set; clearing
        // them stops a later test from seeing this test's parts database, PICL service or
        // ownership flag.
        BlePiclState.partsDatabase = null;
        PrinterConnectionHelper.piclService = null;
        PrinterConnectionHelper.haveOwnership = null;
    }

    private BleConnectResult connect() {
        // Blocks on the task result, passing no PICL service.
        return BleMonitoringEngine.StartMonitoring(application, printerInformation, null, false).getResult();
    }

    /**
     * Checks the condition every 20 ms without a limit of its own; the test's timeout ends a wait
     * that never succeeds.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        while (!condition.getAsBoolean()) {
            Thread.sleep(20);
        }
    }

    @Test(timeout = 30000)
    public void connectsWithOwnershipAndFollowsThePrinterState() throws Exception {
        BleConnectResult result = connect();

        assertTrue(result.connected);
        assertEquals(BleConnectResult.Ownership.OwnedByMe, result.ownership);
        assertEquals(MonitoringEngineState.Connected, BleMonitoringEngine.getMonitoringEngineState());
        // On connect, the printer records this session's GUID bytes with the printer extension as
        // its owner.
        assertArrayEquals(printerInformation.SessionOwnershipGuidAsBytesWithPrinterExtension(), printer.owner);

        // The chip id wins over the sizes.
        IdentifiedPartInfo part = BleDeviceConnection.bleBidi.getIdentifiedPart();
        assertEquals("4918675", part.getYNumber());
        assertEquals("M21-11-427", part.getPartName());

        printer.set(PropertyKey.SubstrateRemainingPercent, "42");
        // The instanceof check comes before the cast because, until the notification arrives, the
        // stored value may be absent or of another PiclValue type.
        await(() -> BleDeviceConnection.bleBidi.getPiclValue(PropertyKey.SubstrateRemainingPercent) instanceof BlePiclState.IntegerPiclValue
                && ((BlePiclState.IntegerPiclValue) BleDeviceConnection.bleBidi.getPiclValue(PropertyKey.SubstrateRemainingPercent)).value == 42);
        printer.set(PropertyKey.CutError, "True");
        await(() -> BleDeviceConnection.getPrintJobErrorDetail() == PrintJobOperation.PrintJobErrorDetail.CutError);
    }

    @Test(timeout = 30000)
    public void aPrinterOwnedByAnotherSessionRefusesTheConnection() {
        // A separate BleGenericPrinterInformation for the same address; since a refusal is
        // expected, its GUID must differ from the one printerInformation sends.
        byte[] otherSession = new BleGenericPrinterInformation(ADDRESS).SessionOwnershipGuidAsBytesWithPrinterExtension();
        printer.owner = otherSession;
        // The connection is used directly, without the engine, so only the connect-level result is
        // checked.
        BleDeviceConnection connection = new BleDeviceConnection(application, printerInformation, null);

        BleConnectResult result = connection.Connect().getResult();

        assertFalse(result.connected);
        assertEquals(BleConnectResult.BleConnectError.DontHaveOwnership, result.bleConnectError);
        assertEquals(BleConnectResult.Ownership.OwnedBySomeoneElse, result.ownership);
        // The refused connect must not overwrite the printer's existing owner.
        assertArrayEquals(otherSession, printer.owner);
    }

    @Test(timeout = 30000)
    public void aRefusedConnectionEndsMonitoringAndReportsOwnershipLost() {
        printer.owner = new BleGenericPrinterInformation(ADDRESS).SessionOwnershipGuidAsBytesWithPrinterExtension();

        // Going through PrinterConnectionHelper also records the ownership flag and moves the
        // engine state, which the next two assertions read.
        assertFalse(PrinterConnectionHelper.ConnectToPrinter(application, printerInformation));

        assertEquals(Boolean.FALSE, PrinterConnectionHelper.getHaveOwnership());
        assertEquals(MonitoringEngineState.MonitoringStoppedOwnedBySomeoneElse, BleMonitoringEngine.getMonitoringEngineState());
    }

    @Test(timeout = 30000)
    public void cutFeedAndShutdownTimeoutReachThePrinter() throws Exception {
        connect();

        // Each command's task must finish with true.
        assertTrue(BleMonitoringEngine.cutLabel(printerInformation).isCompleted().getTask().getResult());
        assertTrue(BleMonitoringEngine.feedLabel(printerInformation).isCompleted().getTask().getResult());
        assertTrue(BleMonitoringEngine.setPrinterShutdownTimeout(printerInformation, 5).isCompleted().getTask().getResult());

        // Exactly one each, so a command sent twice would fail here.
        assertEquals(1, printer.cuts);
        assertEquals(1, printer.feeds);
        // The printer notifies the new timeout back.
        await(() -> BleDeviceConnection.bleBidi.getPiclValue(PropertyKey.ShutdownTimeoutInMins) instanceof BlePiclState.IntegerPiclValue
                && ((BlePiclState.IntegerPiclValue) BleDeviceConnection.bleBidi.getPiclValue(PropertyKey.ShutdownTimeoutInMins)).value == 5);
    }

    @Test(timeout = 30000)
    public void aPrintJobArrivesWholeInChunksAfterAResendFromTheCheckpoint() {
        connect();
        UUID jobId = UUID.randomUUID();
        byte[] job = new byte[10000];
        new Random(7).nextBytes(job);
        // 16 bytes of job UUID written big-endian (ByteBuffer's default order), then the 10,000
        // job bytes, which seed 7 makes the same on every run.
        byte[] datagram = ByteBuffer.allocate(16 + job.length)
                .putLong(jobId.getMostSignificantBits()).putLong(jobId.getLeastSignificantBits()).put(job).array();
        // The first call yields the datagram and the second an empty array; a third call would
        // throw NoSuchElementException, so print may ask at most twice.
        Iterator<byte[]> datagrams = Arrays.asList(datagram, new byte[0]).iterator();
        // Packet 20 comes after the first 4 kB checkpoint.
        printer.refuseJobPacket = 20;

        PrintJobOperation operation = BleMonitoringEngine.print(printerInformation,
                () -> new ArrayList<>(Arrays.asList(jobId.toString(), datagrams.next(), null)));

        assertEquals(PrintJobOperation.PrintJobStatus.PrintedOk, operation.jobStatus());
        // The value back at -1 shows the refusal at packet 20 was used, so the resend from the
        // checkpoint did run.
        assertEquals(-1, printer.refuseJobPacket);
        assertEquals(1, printer.receivedDatagrams.size());
        // The reassembled job must equal the original byte for byte, with no gap or repeat left by
        // the resend.
        assertArrayEquals(job, printer.receivedJob(jobId.toString()));
    }

    @Test(timeout = 30000)
    public void anM611BootsAndSubscribesWithPiclOverBle() throws Exception {
        String address = "0C:A6:94:00:61:10";
        BlePrinter m611 = new BlePrinter("M611-6110", address).advertise();
        // Set in the printer's core PICL properties before connecting, so the value can only reach
        // the service through the subscription.
        m611.core.set(PICLProperties.SubstrateYNumber, "4918675");
        printerInformation = new BleGenericPrinterInformation(address);
        printerInformation.name = "M611-6110";
        printerInformation.initialPrinterName = "M611-6110";
        printerInformation.driverName = PrinterData.M611PrinterName;
        // PICL over BLE is used only because this flag is set on the printer information.
        printerInformation.piclEnabled = true;
        // The helper's instance is passed to StartMonitoring; the teardown clears the helper's
        // static reference to it.
        PICLService piclService = PrinterConnectionHelper.PICLServiceInstance();

        BleConnectResult result = BleMonitoringEngine.StartMonitoring(application, printerInformation, piclService, false).getResult();

        assertTrue(result.connected);
        // The subscribe answer went to the PICL service.
        await(() -> piclService.bidiProperties.values().stream()
                .anyMatch(p -> p.EqualTo(PICLProperties.SubstrateYNumber) && "4918675".equals(p.getValue())));
    }
}
