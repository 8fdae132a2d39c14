/*
 * Runs PICLService sessions over TCP against a PiclPrinterCore served through a WifiPiclPrinter.
 * The tests check that the connection state, serial number, bidi properties, print data and part
 * information follow that printer. setUp shortens the static read timeout of
 * StreamConnectionClient and registers a listener that records each reported service state and
 * counts bidi change callbacks. Each test then calls start(), changes the printer (property
 * values, silence, dropped connections) and polls with await until the service reflects the
 * change. tearDown stops the service, closes the WifiPiclPrinter and restores the static timeout
 * so later tests see the old value.
 */
package com.garderio.printengine.monitoringengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garderio.printengine.ble.BlePiclState;
import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetResponse;
import com.garderio.printengine.monitoringengine.constants.PICLProperties;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printinginterface.InternalPrinterConnectionListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.picl.PiclSession;
import standin.PiclPrinterCore;
import standin.WifiPiclPrinter;

/**
 * PICL sessions over TCP, through PICLService, against the Wi-Fi printer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PICLServiceTest {

    /**
     * Holds the printer's property values and answering behaviour; tests both change it and read
     * their expected values from it.
     */
    private final PiclPrinterCore printer = new PiclPrinterCore();
    private final PICLService service = new PICLService();
    /**
     * The listener may append from the service's own threads while the test thread polls the list
     * in await, so a copy-on-write list lets both run without locking.
     */
    private final List<PICLSessionState> reportedStates = new CopyOnWriteArrayList<>();
    /**
     * Atomic for the same reason; a test compares the count before and after a property change.
     */
    private final AtomicInteger bidiChanges = new AtomicInteger();
    private WifiPiclPrinter wifiPrinter;
    private long readTimeout;

    @Before
    public void setUp() throws IOException {
        // readTimeoutMillis is a static shared by every test, so its value is kept here and put
        // back in tearDown.
        readTimeout = StreamConnectionClient.readTimeoutMillis;
        // A one-second read timeout lets the not-responding case show up well within the 20-second
        // test timeouts.
        StreamConnectionClient.readTimeoutMillis = 1000;
        wifiPrinter = new WifiPiclPrinter(printer, 0);
        service.addInternalPrinterConnectionListeners(List.of(new InternalPrinterConnectionListener() {
            @Override
            public void BleBiDiPropertiesChanged(BleGenericPrinterInformation information, BlePiclState state) {
            }

            @Override
            public void ServiceStatusChanged() {
                // The state is read from the service when the callback fires, so the list holds
                // what the service reported at each notification.
                reportedStates.add(service.getServiceState());
            }

            @Override
            public void BiDiPropertiesChanged() {
                bidiChanges.incrementAndGet();
            }

            @Override
            public void PrintQueueChanged() {
            }
        }));
    }

    @After
    public void tearDown() throws IOException {
        // The service is stopped before the printer is closed, and the global timeout is restored
        // last.
        service.StopService(true, false);
        wifiPrinter.close();
        StreamConnectionClient.readTimeoutMillis = readTimeout;
    }

    @Test(timeout = 20000)
    public void sessionSubscribingPropertyByPropertyFollowsThePrinter() throws Exception {
        assertSessionFollowsPrinter();
    }

    /**
     * Firmware older than the per-property threshold subscribes to all properties at once.
     */
    @Test(timeout = 20000)
    public void sessionSubscribingToAllPropertiesFollowsThePrinter() throws Exception {
        // With this older version the same assertions run down the all-at-once subscription path.
        printer.set(PICLProperties.FirmwareVersion, "1.0.2.106000");
        assertSessionFollowsPrinter();
    }

    /**
     * Checks the connected state, then that the serial number and substrate percentage match the
     * printer, then that a later change on the printer reaches GetLatestBidiProperties and fires
     * at least one BiDiPropertiesChanged.
     */
    private void assertSessionFollowsPrinter() throws Exception {
        assertTrue(start());
        assertEquals(PICLSessionState.FullyConnected, service.getServiceState());
        assertTrue(reportedStates.contains(PICLSessionState.FullyConnected));
        assertEquals(printer.get(PICLProperties.PrinterSerialNumber), service.PrinterSerialNumber());
        assertEquals(printer.get(PICLProperties.SubstrateRemainingPercent), bidiValue(PICLProperties.SubstrateRemainingPercent));

        // The count is taken before the change so that only callbacks that follow it make the
        // final assertion pass.
        int changes = bidiChanges.get();
        printer.set(PICLProperties.SubstrateRemainingPercent, "42");
        await(() -> "42".equals(bidiValue(PICLProperties.SubstrateRemainingPercent)));
        assertTrue(bidiChanges.get() > changes);
    }

    @Test(timeout = 20000)
    public void printDataReachesThePrinter() throws Exception {
        assertTrue(start());
        // A 20000-byte job filled from a Random seeded with 8, so every run sends the same bytes.
        byte[] job = new byte[20000];
        new Random(8).nextBytes(job);

        assertTrue(service.SendPrintData(job, false));
        // awaitPrintData waits up to 5000 ms for job.length bytes; they must match the job byte
        // for byte.
        assertArrayEquals(job, printer.awaitPrintData(job.length, 5000));
    }

    /**
     * Each ad hoc request gets the printer's answer, and the session stays up.
     */
    @Test(timeout = 20000)
    public void partInformationIsAnsweredEveryTime() throws Exception {
        assertTrue(start());

        // Twenty requests in a row; each answer must hold SubstrateWidth with the printer's
        // current value.
        for (int i = 0; i < 20; i++) {
            PropertyGetResponse[] responses = service.RequestPartInformation();
            assertTrue("request " + i, Arrays.stream(responses).anyMatch(p -> p.EqualTo(PICLProperties.SubstrateWidth)
                    && p.getValue().equals(printer.get(PICLProperties.SubstrateWidth))));
        }
        assertEquals(PICLSessionState.FullyConnected, service.getServiceState());
    }

    @Test(timeout = 20000)
    public void printerThatStopsAnsweringIsReportedNotResponding() throws Exception {
        assertTrue(start());
        // The connection stays open, but the printer no longer answers.
        printer.setAnswering(false);

        await(() -> service.getServiceState() == PICLSessionState.PrinterNotResponding);
        // Both the getter and the listener must report the new state.
        await(() -> reportedStates.contains(PICLSessionState.PrinterNotResponding));
    }

    @Test(timeout = 20000)
    public void connectionClosedByThePrinterEndsTheSessionAndItsReadWorker() throws Exception {
        assertTrue(start());
        // Waits for the worker to appear first, so its later absence shows the drop ended it.
        await(PICLServiceTest::readWorkerRunning);
        wifiPrinter.dropConnections();

        await(() -> service.getServiceState() == PICLSessionState.Disconnected);
        await(() -> !readWorkerRunning());
    }

    private boolean start() {
        // Connects through the printer's connection context, with the application from Robolectric
        // as the context.
        return service.StartPICLService(RuntimeEnvironment.getApplication(), wifiPrinter.getConnectionContext(), false, false);
    }

    /**
     * Returns null when the service has no property list yet or the property is missing, which is
     * why callers compare with "42".equals.
     */
    private String bidiValue(PICLProperty property) {
        PropertyGetResponse[] responses = service.GetLatestBidiProperties();
        if (responses != null) {
            for (PropertyGetResponse response : responses) {
                if (response.EqualTo(property))
                    return response.getValue();
            }
        }
        return null;
    }

    /**
     * Finds the read worker without holding a reference to it: any live thread with a
     * PiclSession.readPackets frame on its stack counts.
     */
    private static boolean readWorkerRunning() {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack).anyMatch(frame ->
                frame.getClassName().equals(PiclSession.class.getName()) && frame.getMethodName().equals("readPackets")));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        while (!condition.getAsBoolean())
            Thread.sleep(20);
    }
}
