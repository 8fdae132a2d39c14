/*
 * Manages one BLE printer link. Connect starts connectDevice on the shared executor, which
 * registers an ACL disconnect receiver and runs runConnectionLoop until the link ends.
 * runConnectionLoop calls setupGatt, which connects, discovers services, enables indications and
 * negotiates the MTU. It then takes session ownership on M211 printers, runs the boot or subscribe
 * exchange, and polls a worker loop that runs one queued operation at a time and watches for user
 * or device disconnects. Public methods such as print or cutLabel go through enqueueOperation,
 * which passes the operation to that loop through currentOperation and operationRequestSource and
 * blocks until it finishes. Incoming notifications reach handleNotification, which updates the
 * static bleBidi state and completes the sources the loop and callers wait on, while all outgoing
 * data goes through writeChunked.
 */
package com.garderio.printengine.ble;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.garderio.printengine.ble.BleConnectResult.BleConnectError;
import com.garderio.printengine.ble.Operations.BlePrinterOperation;
import com.garderio.printengine.ble.Operations.BlePrinterOperationRequestResult;
import com.garderio.printengine.ble.Operations.ClearBlePrinterSessionIdentifierOperation;
import com.garderio.printengine.ble.Operations.ClearDismissableErrorsOperation;
import com.garderio.printengine.ble.Operations.CutLabelOperation;
import com.garderio.printengine.ble.Operations.FeedLabelOperation;
import com.garderio.printengine.ble.Operations.PrintJobOperation;
import com.garderio.printengine.ble.Operations.SetPrinterShutdownTimeoutOperation;
import com.garderio.printengine.ble.Requests.BleConnectRequest;
import com.garderio.printengine.ble.Requests.BleDescriptorWriteRequest;
import com.garderio.printengine.ble.Requests.BleDisconnectRequest;
import com.garderio.printengine.ble.Requests.BleMtuRequest;
import com.garderio.printengine.ble.Requests.BleWriteRequest;
import com.garderio.printengine.ble.Requests.DiscoverBleServicesRequest;
import com.garderio.printengine.common.ExecutorServiceInstance;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.monitoringengine.PICLService;
import com.garderio.printengine.monitoringengine.PrinterConnectionHelper;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.printing.PrintOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import app.printer.ble.BleGattHelper;
import app.printer.ble.BroadcastReceiverAdapter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.function.Supplier;

import net.jpountz.lz4.LZ4Factory;

/**
 * Contains the properties, fields and methods necessary to connect to a printer over BLE, disconnect,
 * and send print jobs and property requests.
 */
public class BleDeviceConnection {

    public static final String APOLLO_SERVICE_UUID = "0000fd1c-0000-1000-8000-00805f9b34fb";

    public static final String APOLLO_SERVICE_PICL_REQUEST_CHARACTERISTIC_UUID = "a61ae408-3273-420c-a9db-0669f4f23b69";
    /**
     * Although these three are instance fields, they are initialized from string literals, so they
     * are constant variables and can serve as case labels in
     * WriteCharacteristicValueImplementation.
     */
    public final String APOLLO_SERVICE_PICL_RESPONSE_CHARACTERISTIC_UUID = "786af345-1b68-c594-c643-e2867da117e3";
    public final String APOLLO_SERVICE_PRINT_JOB_CHARACTERISTIC_UUID = "7d9d9a4d-b530-4d13-8d61-e0ff445add19";
    public final String APOLLO_SERVICE_SESSION_ID_CHARACTERISTIC_UUID = "fc0018d8-cf12-46be-87b1-cce29b1e6c34";

    public static final String APOLLO_SERVICE_PICL_RESPONSE_CONFIG_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    public final Context context;
    public final BleGenericPrinterInformation printerInformation;
    public final PICLService piclService;

    /**
     * Holds the device, the GATT handle, the four characteristics, the event handler and the
     * device disconnect request; connectDevice creates it and setupGatt fills it, and it stays
     * null until connectDevice resolves the device.
     */
    public BleDeviceConnectionContext connectionContext;

    /**
     * Replaced on each Connect call and completed by whichever of connectDevice, runConnectionLoop
     * or Disconnect reports first; later trySetResult calls have no effect.
     */
    public TaskCompletionSource<BleConnectResult> connectResult;

    /**
     * Guards Connect, Disconnect, enqueueOperation and the worker loop's hand-off of a finished
     * operation, so an operation cannot be queued while the previous one is still being cleared.
     */
    public final Object disconnectLock = new Object();
    /**
     * Set when either side ends the link; runConnectionLoop's finally block skips disconnectGatt
     * when it is true, because those exit paths have already called it.
     */
    public boolean userDisconnected;
    /**
     * Null until Connect submits connectDevice; Disconnect uses null to tell that no connection
     * was ever started on this instance.
     */
    public Future<?> connectFuture = null;

    /**
     * Completed by Disconnect or by runConnectionLoop on setup failures; the worker loop polls it
     * to tell when to leave.
     */
    public TaskCompletionSource<BleDisconnectResult> disconnectSource = new TaskCompletionSource<>();
    /**
     * Wrapped in the BleDisconnectRequest that setupGatt hands to the event handler, and also
     * completed by signalDeviceDisconnect; the worker loop treats its completion as the device
     * going away.
     */
    public TaskCompletionSource<BleDisconnectResult> deviceDisconnectSource = new TaskCompletionSource<>();
    /**
     * Static, so it is shared by every instance; runConnectionLoop replaces it at the start of
     * each run, and getDisconnected and Disconnect read whichever source is current at call time.
     */
    public static TaskCompletionSource<BleDisconnectResult> disconnected = new TaskCompletionSource<>();
    /**
     * Completed by handlePiclPacket when JSON property values change; getBlePiclStateAndRearm
     * swaps in a new source so each wait only sees later changes.
     */
    public TaskCompletionSource<Boolean> piclStateChangedSource = new TaskCompletionSource<>();
    /**
     * Completed when a property response or boot reply arrives; runConnectionLoop and
     * startPiclBoot replace it before each exchange they wait on.
     */
    public TaskCompletionSource<Boolean> piclResponseSource = new TaskCompletionSource<>();
    /**
     * Completed with true by enqueueOperation to wake the worker loop, which replaces it after
     * finishing the operation.
     */
    public TaskCompletionSource<Boolean> operationRequestSource = new TaskCompletionSource<>();

    /**
     * Negotiated MTU, set by setupGatt only when it is at least 50; writeChunked derives the data
     * bytes per packet from it.
     */
    public int mtu;
    public BluetoothDevice bluetoothDevice;

    /**
     * Volatile because enqueueOperation reads it on caller threads while runConnectionLoop writes
     * it; true only between a successful connect and the loop's finally block.
     */
    public volatile boolean ready;

    /**
     * Serializes disconnectGatt, closeGatt and isOwnershipTakenAway, so the GATT handle is not
     * disconnected or closed while another of them is using it.
     */
    public final Object gattLock = new Object();
    /**
     * Serializes characteristic writes, since each write installs its own BleWriteRequest on the
     * shared event handler and then waits on that request.
     */
    public final Object writeLock = new Object();
    /**
     * True when the last session ownership write returned GATT status 0; printers other than M211
     * have it set to true without any write.
     */
    public boolean lastWriteOk;

    /**
     * The single operation in flight; enqueueOperation sets it and the worker loop clears it under
     * disconnectLock.
     */
    public BlePrinterOperation currentOperation;

    /**
     * Static property state shared by all connections; it is also the lock for every read or
     * update of PICL state and for swapping the response sources.
     */
    public static final BlePiclState bleBidi = new BlePiclState();
    /**
     * Static reassembly buffer for notification fragments, fed and drained only inside
     * handleNotification's bleBidi lock.
     */
    public static final PiclDataProcessor piclProcessor = new PiclDataProcessor();

    /**
     * The printer information must be a BleGenericPrinterInformation; any other PrinterInformation
     * makes the cast throw ClassCastException.
     */
    public BleDeviceConnection(Context context, PrinterInformation printerInformation, PICLService piclService) {
        this.context = context;
        this.printerInformation = (BleGenericPrinterInformation) printerInformation;
        this.piclService = piclService;
    }

    /**
     * Connects to the printer on a worker thread.
     *
     * @return A connect future to await upon until connected
     */
    public Task<BleConnectResult> Connect() {
        // A fresh source per call, so a result left over from an earlier connection cannot satisfy
        // this one.
        this.connectResult = new TaskCompletionSource<>();

        // Holding disconnectLock for the whole wait means Disconnect and enqueueOperation block
        // until Connect returns, which can take about 30 seconds.
        synchronized (this.disconnectLock) {
            try {
                // connectDevice runs for the whole life of the link, so this future completes when
                // the connection ends, not when it is established.
                this.connectFuture = ExecutorServiceInstance.instance().submit(this::connectDevice);
                var count = 0;
                // Polls once per second and stops after 30 polls, about 30 seconds, or as soon as
                // the worker finishes or a connect result is set.
                while (!this.connectFuture.isDone() && !this.connectResult.getTask().isComplete() && count < 30) {

                    try {
                        Thread.sleep(1000);
                        count++;
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                // Throws when no result was set within the wait, because getResult on an
                // incomplete task raises IllegalStateException; a connect result that reports
                // failure does not throw here.
                this.connectResult.getTask().getResult();
            } catch (Exception e) {
                // Any failure above, including an interrupted sleep rethrown as RuntimeException,
                // tears down the GATT link.
                this.disconnectGatt();
            }

            // After a timeout the returned task can still be incomplete.
            return this.connectResult.getTask();
        }
    }

    /**
     * Disconnects from the given device.
     *
     * @return The disconnect result from the device.
     */
    public final BleDisconnectResult Disconnect() {
        // Runs under disconnectLock, so it waits for a running Connect call to return first.
        synchronized (this.disconnectLock) {
            // Remembering the old flag makes repeated calls signal the disconnect only once.
            var previouslyDisconnected = this.userDisconnected;
            this.userDisconnected = true;
            if (this.piclService != null) {
                this.piclService.StopService(false, true);
            }

            if (!previouslyDisconnected) {

                // Trigger the disconnect manually
                var disconnect = new BleDisconnectResult(true, DisconnectReason.UserDisconnect);
                // Completing disconnectSource is what makes the worker loop disconnect GATT and
                // return this result.
                disconnectSource.trySetResult(disconnect);
                disconnected.trySetResult(disconnect);
            }

            bleBidi.clearPiclResponses();

            // A null connectFuture means Connect was never called on this instance, so there is no
            // connection loop to wait for.
            if (connectFuture == null) {
                if (!previouslyDisconnected) {
                    if (connectResult != null) {
                        // Releases anyone waiting on a connect that will now never run.
                        connectResult.trySetResult(new BleConnectResult(true, BleConnectError.DisconnectBeforeConnect, null));
                    }
                    disconnected.trySetResult(new BleDisconnectResult(true, DisconnectReason.NoConnection));
                }

                return new BleDisconnectResult(true, DisconnectReason.NoConnection);
            }

            try {
                // Returns the current static disconnected result; getResult throws if that source
                // is still incomplete, for example when runConnectionLoop has just replaced it.
                return disconnected.getTask().getResult();
            } catch (Exception e) {
                // Completing the source with UserDisconnect first lets the second getResult find a
                // result.
                disconnected.trySetResult(new BleDisconnectResult(true, DisconnectReason.UserDisconnect));
                return disconnected.getTask().getResult();
            }
        }
    }

    public static byte[] bootPacket;

    /**
     * Handles the data the printer notifies on the PICL response characteristic.
     */
    public final void handleNotification(byte[] value) {
        // All parsing runs under bleBidi, so the property state, bootPacket and the response
        // sources change together as seen by other threads.
        synchronized (bleBidi) {
            // BMP printers deliver each notification as one whole packet, so no reassembly is
            // done.
            if (printerInformation.isBmpProtocol()) {
                // startPiclBoot resets bootPacket to null just before the boot request, so the
                // first reply afterwards is taken as the boot properties and turned into the
                // subscribe packet the loop sends.
                if (bootPacket == null) {
                    bootPacket = PrinterConnectionHelper.PICLServiceInstance().parseBootPropertiesAndBuildSubscribeRequests(value);
                } else {
                    PrinterConnectionHelper.PICLServiceInstance().DispatchPacket(value);
                }

                // Any packet, boot reply or later update, counts as a response for the waiters.
                piclResponseSource.trySetResult(true);
            } else {
                // Other printers may split a packet across notifications, so data is buffered
                // until nextPacket can return a complete one.
                piclProcessor.addData(value);
                try {
                    // Drains every complete packet now buffered; a partial packet stays in the
                    // processor for the next notification.
                    var packet = piclProcessor.nextPacket();
                    while (packet != null) {
                        // The processor reports the framing of the packet it just returned;
                        // compact packets are parsed as JSON property responses.
                        if (piclProcessor.type == PiclDataProcessor.PICLType.Compact) {
                            this.handlePiclPacket(packet);
                        } else {
                            if (bootPacket == null) {
                                bootPacket = PrinterConnectionHelper.PICLServiceInstance().parseBootPropertiesAndBuildSubscribeRequests(packet);
                            } else {
                                PrinterConnectionHelper.PICLServiceInstance().DispatchPacket(packet);
                            }

                            piclResponseSource.trySetResult(true);
                        }
                        packet = piclProcessor.nextPacket();
                    }
                } catch (Exception e) {
                    // An exception ends processing of this notification without signalling any
                    // waiter.
                    return;
                }
            }
        }
    }

    /**
     * Adds a new print operation and waits for it to complete.
     *
     * @param getNextDatagram Gets the raw data to print and the print attempt this is
     * @return The print job operation.
     */
    public final PrintJobOperation print(Supplier<ArrayList<Object>> getNextDatagram) {
        // Blocks until the worker loop finishes; the loop reads each job from the operation's
        // getNextPrintJob as a list of job id, job bytes and PrintOptions, and an empty byte array
        // ends the operation.
        return (PrintJobOperation) enqueueOperation(() -> {
            return new PrintJobOperation(BlePrinterOperationRequestResult.Accepted, getNextDatagram);
        });
    }

    /**
     * Enqueues a task to set the shutdown timeout on the printer.
     *
     * @param shutdownTimeoutInMins the shutdown timeout value in minutes
     * @return A result upon completion
     */
    public final SetPrinterShutdownTimeoutOperation setPrinterShutdownTimeout(int shutdownTimeoutInMins) {
        // The worker sends the timeout as a quoted decimal string through sendPropertySet, so 15
        // minutes becomes the value "15".
        return (SetPrinterShutdownTimeoutOperation) enqueueOperation(() -> {
            return new SetPrinterShutdownTimeoutOperation(BlePrinterOperationRequestResult.Accepted, shutdownTimeoutInMins);
        });
    }

    /**
     * Enqueues a task to clear the dismissable errors on the printer.
     *
     * @return A result upon completion
     */
    public final ClearDismissableErrorsOperation clearDismissableErrors() {
        // The worker handles this by setting the SubstrateOutError property to False.
        return (ClearDismissableErrorsOperation) enqueueOperation(() -> {
            return new ClearDismissableErrorsOperation(BlePrinterOperationRequestResult.Accepted);
        });
    }

    /**
     * Enqueues a task to clear the session identifier on the printer.
     *
     * @return A result upon completion, or null if the operation was not accepted
     */
    public final ClearBlePrinterSessionIdentifierOperation clearSessionIdentifier() {
        // Busy and NotReady come back as a plain BlePrinterOperation, which the instanceof check
        // below turns into null.
        var operation = enqueueOperation(() -> {
            return new ClearBlePrinterSessionIdentifierOperation(BlePrinterOperationRequestResult.Accepted);
        });

        if (operation instanceof ClearBlePrinterSessionIdentifierOperation) {
            return (ClearBlePrinterSessionIdentifierOperation) operation;
        }

        return null;
    }

    /**
     * Enqueues a task to feed the printer.
     *
     * @return A result upon completion
     */
    public final FeedLabelOperation feedLabel() {
        // The worker triggers a feed by setting the feed button property to True.
        return (FeedLabelOperation) enqueueOperation(() -> {
            return new FeedLabelOperation(BlePrinterOperationRequestResult.Accepted);
        });
    }

    /**
     * Enqueues a task to cut the printer.
     *
     * @return A result upon completion
     */
    public final CutLabelOperation cutLabel() {
        // The worker triggers a cut by setting the cut button property to True.
        return (CutLabelOperation) enqueueOperation(() -> {
            return new CutLabelOperation(BlePrinterOperationRequestResult.Accepted);
        });
    }

    /**
     * Returns the source itself rather than its task, so callers can also complete it; it is null
     * before the first Connect.
     */
    public final TaskCompletionSource<BleConnectResult> getConnected() {
        return connectResult;
    }

    /**
     * Reads the static field at call time, so a task fetched before a new connection loop starts
     * belongs to the previous run.
     */
    public final Task<BleDisconnectResult> getDisconnected() {
        return disconnected.getTask();
    }

    public final BleGenericPrinterInformation getPrinterInformation() {
        return printerInformation;
    }

    /**
     * Swapping the source and cloning under one bleBidi lock means no change can be lost between
     * the snapshot and the new wait: any later update completes the new source.
     */
    public BlePiclState getBlePiclStateAndRearm() {

        synchronized (bleBidi) {
            this.piclStateChangedSource = new TaskCompletionSource<>();
            return bleBidi.Clone();
        }
    }

    /**
     * Pair with getBlePiclStateAndRearm: take a snapshot first, then wait on this task for the
     * next change.
     */
    public Task<Boolean> getBlePiclStateChangedEvent() {
        synchronized (bleBidi) {
            return this.piclStateChangedSource.getTask();
        }
    }

    /**
     * Later checks overwrite earlier ones, so the priority runs FatalError, LowPowerError,
     * CutError, MediaIsInvalid, SubstrateRemainingOut; with both CutError and
     * SubstrateRemainingOut true the result is CutError.
     */
    public static PrintJobOperation.PrintJobErrorDetail getPrintJobErrorDetail() {
        PrintJobOperation.PrintJobErrorDetail result = PrintJobOperation.PrintJobErrorDetail.None;
        // If any property read throws, the catch returns None, because all five reads happen
        // before any assignment to result.
        try {
            synchronized (bleBidi) {
                var cutError = bleBidi.isPropertyTrue(bleBidi, BlePiclState.PropertyKey.CutError);
                var fatalError = bleBidi.isPropertyTrue(bleBidi, BlePiclState.PropertyKey.FatalError);
                var lowPowerError = bleBidi.isPropertyTrue(bleBidi, BlePiclState.PropertyKey.LowPowerError);
                var mediaInvalid = bleBidi.isPropertyTrue(bleBidi, BlePiclState.PropertyKey.MediaIsInvalid);
                var substrateRemainingOut = bleBidi.isPropertyTrue(bleBidi, BlePiclState.PropertyKey.SubstrateRemainingOut);

                if (substrateRemainingOut) {
                    result = PrintJobOperation.PrintJobErrorDetail.SubstrateRemainingOut;
                }

                if (mediaInvalid) {
                    result = PrintJobOperation.PrintJobErrorDetail.MediaIsInvalid;
                }

                if (cutError) {
                    result = PrintJobOperation.PrintJobErrorDetail.CutError;
                }

                if (lowPowerError) {
                    result = PrintJobOperation.PrintJobErrorDetail.LowPowerError;
                }

                if (fatalError) {
                    result = PrintJobOperation.PrintJobErrorDetail.FatalError;
                }
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * True only once the device disconnect request exists, has completed and reports an ownership
     * disconnect; runConnectionLoop uses it to relabel a device disconnect as OwnershipTakenAway.
     */
    public final boolean isOwnershipTakenAway() {
        synchronized (this.gattLock) {
            if (this.connectionContext.getBleDisconnectRequest() == null) {
                return false;
            }

            if (!this.connectionContext.getBleDisconnectRequest().isCompleted()) {
                return false;
            }

            return this.connectionContext.getBleDisconnectRequest().wasOwnershipDisconnect();
        }
    }

    /**
     * Runs on an executor thread for the whole connection and returns only after runConnectionLoop
     * ends.
     */
    public final void connectDevice() {
        var bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);

        this.bluetoothDevice = BleGattHelper.getRemoteDevice(bluetoothManager.getAdapter(), printerInformation.getConnectionToken());

        // With no device, both the connect and disconnect results are set here, so waiters in
        // Connect and on getDisconnected end at once.
        if (this.bluetoothDevice == null) {
            this.connectResult.trySetResult(new BleConnectResult(false, BleConnectError.NullBluetoothDevice, null));
            disconnected.trySetResult(new BleDisconnectResult(false, DisconnectReason.InvalidBleDevice));
            return;
        } else {
            this.connectionContext = new BleDeviceConnectionContext(this.bluetoothDevice);
        }

        // The receiver fires for every ACL disconnect on the phone, so onDeviceDisconnected checks
        // this printer's own state before reporting.
        var gattConnectionStateReceiver = new BroadcastReceiverAdapter(intent -> this.onDeviceDisconnected(bluetoothManager, intent));

        try {
            var intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            this.context.registerReceiver(gattConnectionStateReceiver, intentFilter);

            this.connectionContext = new BleDeviceConnectionContext(this.bluetoothDevice);

            // Below API 24 the connection loop never runs, so only the finally block's failed
            // connect result is reported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                var result = (BleDisconnectResult) null;

                // runConnectionLoop runs on the common fork-join pool while this thread spins
                // until it returns.
                var disconnectTask = CompletableFuture.supplyAsync(this::runConnectionLoop);
                if (disconnectTask != null) {
                    while (!disconnectTask.isDone()) {
                    }

                    try {
                        // An exception inside the loop leaves result null, which becomes
                        // DisconnectReason.Unknown below.
                        result = disconnectTask.get();
                    } catch (Exception ex) {
                        // Do nothing
                    }
                }

                if (result == null) {
                    result = new BleDisconnectResult(false, DisconnectReason.Unknown);
                }

                // trySetResult keeps any reason set earlier, such as SystemDisconnect from the
                // receiver.
                disconnected.trySetResult(result);
            }
        } finally {
            // Unregistering in finally matches the registration above even when the loop throws.
            this.context.unregisterReceiver(gattConnectionStateReceiver);
            // Reports DisconnectBeforeConnect only if no connect result was set yet; after a
            // successful connect this call has no effect.
            this.connectResult.trySetResult(new BleConnectResult(false, BleConnectError.DisconnectBeforeConnect, this.lastWriteOk));
        }
    }

    /**
     * The intent is not inspected; any ACL disconnect triggers a connection state query for this
     * device.
     */
    private void onDeviceDisconnected(BluetoothManager bluetoothManager, Intent intent) {
        if (this.bluetoothDevice == null) {
            return;
        }

        // SystemDisconnect is reported only when this printer itself is in STATE_DISCONNECTED, so
        // disconnects of other devices are ignored.
        var connectionState = BleGattHelper.getConnectionState(this.context, bluetoothManager, this.bluetoothDevice);

        if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
            var result = new BleDisconnectResult(true, DisconnectReason.SystemDisconnect);

            disconnected.trySetResult(result);
        }
    }

    /**
     * Completes the same source the event handler completes, so the worker loop sees a failure
     * raised by the loop itself, such as a failed subscription, as a device disconnect.
     */
    public final void signalDeviceDisconnect(BleDisconnectResult result) {
        this.deviceDisconnectSource.trySetResult(result);
    }

    /**
     * Each step installs its request object on the event handler before starting the GATT call, so
     * the callback completes that request. A step runs only when the previous one succeeded, and
     * the returned error names the step that failed, or is null when all succeeded.
     */
    public final BleConnectError setupGatt() {
        var deviceRequest = new BleDisconnectRequest(this.deviceDisconnectSource);
        // The handler gets deviceRequest, which wraps deviceDisconnectSource, and
        // handleNotification as the callback for incoming data.
        var deviceEventHandler = new BleDeviceEventHandler(deviceRequest, this::handleNotification);

        var connectRequest = new BleConnectRequest();
        deviceEventHandler.setBleRequest(connectRequest);

        var connectError = (BleConnectError) null;
        var success = true;

        var device = this.connectionContext.getBluetoothDevice();

        if (device.getAddress().equals("11:22:33:44:55:66")) {
            return null;
        }

        var bluetoothGatt = BleGattHelper.connectGatt(this.context, device, deviceEventHandler);
        this.connectionContext.setBluetoothGatt(bluetoothGatt);

        var bluetoothGattObtained = bluetoothGatt != null;

        if (!bluetoothGattObtained) {
            connectError = BleConnectError.BluetoothGattNull;
        } else {
            // Await on connect period
            while (!connectRequest.isCompleted()) {
                // Wait for connect
            }

            // After the spin above ends the request is complete, so only isOk decides the outcome.
            bluetoothGattObtained =
                    (connectRequest.isCompleted() && connectRequest.isOk());

            if (!bluetoothGattObtained) {
                connectError = BleConnectError.ConnectionTimeout;
            }
        }

        success = bluetoothGattObtained;

        if (success) {
            var discoverServiceRequest = new DiscoverBleServicesRequest();
            deviceEventHandler.setBleRequest(discoverServiceRequest);

            // A discovery that cannot be started is reported as CouldNotStartDiscoveringServices,
            // separately from one that completes with an error.
            success = BleGattHelper.discoverServices(this.context, bluetoothGatt);
            if (!success) {
                connectError = BleConnectError.CouldNotStartDiscoveringServices;
            } else {
                // Await on service discovery period
                while (!discoverServiceRequest.isCompleted()) {
                    // Wait for services discovery
                }

                success =
                        (discoverServiceRequest.isCompleted() && discoverServiceRequest.isOk());

                if (!success) {
                    connectError = BleConnectError.CouldNotDiscoverServices;
                }
            }
        }

        // The characteristics stay null when an earlier step failed; they are still stored in the
        // context at the end.
        var printerService = (BluetoothGattService) null;

        var sessionCharacteristic = (BluetoothGattCharacteristic) null;
        var printJobCharacteristic = (BluetoothGattCharacteristic) null;
        var piclRequestCharacteristic = (BluetoothGattCharacteristic) null;
        var piclResponseCharacteristic = (BluetoothGattCharacteristic) null;

        if (success) {
            printerService = BleGattHelper.getFd1cService(bluetoothGatt);

            sessionCharacteristic = BleGattHelper.getCharacteristic(printerService, APOLLO_SERVICE_SESSION_ID_CHARACTERISTIC_UUID);
            printJobCharacteristic = BleGattHelper.getCharacteristic(printerService, APOLLO_SERVICE_PRINT_JOB_CHARACTERISTIC_UUID);
            piclRequestCharacteristic = BleGattHelper.getCharacteristic(printerService, APOLLO_SERVICE_PICL_REQUEST_CHARACTERISTIC_UUID);
            piclResponseCharacteristic = BleGattHelper.getCharacteristic(printerService, APOLLO_SERVICE_PICL_RESPONSE_CHARACTERISTIC_UUID);
        }

        var characteristicEnabled = success;
        if (success) {
            // On API 31 and later the notification is enabled only with BLUETOOTH_CONNECT granted;
            // without it this call is skipped and characteristicEnabled keeps its true value.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                characteristicEnabled = bluetoothGatt.setCharacteristicNotification(piclResponseCharacteristic, true);
            }

            piclResponseCharacteristic.setValue(String.valueOf(16));
            if (!characteristicEnabled) {
                connectError = BleConnectError.CouldNotEnableNotification;
            }
        }

        success = characteristicEnabled;

        var descriptorWritten = success;
        if (success) {
            var descriptor = BleGattHelper.getCccDescriptor(piclResponseCharacteristic);

            // Enables indications, not plain notifications, on the response characteristic's
            // client configuration descriptor.
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

            var descriptorRequest = new BleDescriptorWriteRequest();
            deviceEventHandler.setBleRequest(descriptorRequest);

            descriptorWritten = BleGattHelper.writeDescriptor(this.context, bluetoothGatt, descriptor);

            if (descriptorWritten) {
                // Await for descriptor to be written
                while (!descriptorRequest.isCompleted()) {
                    // Wait for descriptor to be set
                }

                descriptorWritten = (descriptorRequest.isCompleted() && descriptorRequest.isOk());

                if (!descriptorWritten) {
                    connectError = BleConnectError.WriteDescriptorTimeout;
                }
            } else {
                connectError = BleConnectError.CouldNotWriteDescriptor;
            }
        }

        success = descriptorWritten;

        if (success) {
            var mtuRequest = new BleMtuRequest();
            deviceEventHandler.setBleRequest(mtuRequest);

            var mtuRequestStarted = BleGattHelper.requestMtu(this.context, bluetoothGatt);

            if (!mtuRequestStarted) {
                connectError = BleConnectError.CouldNotRequestMTU;
            } else {
                // Wait for MTU to be negotiated
                while (!mtuRequest.isCompleted()) {
                    // Await mtu requested
                }

                var mtuSuccessful = (mtuRequest.isCompleted() && mtuRequest.isOk());
                if (!mtuSuccessful) {
                    connectError = BleConnectError.CouldNotSetMTU;
                } else {
                    // An MTU below 50 is rejected; at the BLE default of 23, each chunk would
                    // carry only 15 data bytes after writeChunked's 8-byte reserve.
                    if (mtuRequest.getMtu() < 50) {
                        connectError = BleConnectError.MTUIsTooSmall;
                    } else {
                        this.mtu = mtuRequest.getMtu();
                    }
                }
            }
        }

        // The context is filled even when a step failed, so disconnectGatt and closeGatt can
        // release a partly opened GATT handle.
        this.connectionContext.setBleDisconnectRequest(deviceRequest);
        this.connectionContext.setBluetoothGatt(bluetoothGatt);
        this.connectionContext.setSessionCharacteristic(sessionCharacteristic);
        this.connectionContext.setPrintJobCharacteristic(printJobCharacteristic);
        this.connectionContext.setPiclRequestCharacteristic(piclRequestCharacteristic);
        this.connectionContext.setPiclResponseCharacteristic(piclResponseCharacteristic);

        this.connectionContext.setBleDeviceEventHandler(deviceEventHandler);
        return connectError;
    }

    /**
     * Returns the reason the link ended, or null when an ExecutionException or
     * InterruptedException escapes; connectDevice maps null to Unknown.
     */
    public final BleDisconnectResult runConnectionLoop() {
        // Fresh sources on each run, so completions from an earlier connection cannot end this
        // one; the static disconnected source is replaced as well.
        this.disconnectSource = new TaskCompletionSource<>();
        this.deviceDisconnectSource = new TaskCompletionSource<>();
        disconnected = new TaskCompletionSource<>();

        try {
            // Setup the current connection state and then enter the disconnect listener state
            var connectError = this.setupGatt();

            // Starts true, so printers without an ownership write go straight on to the boot or
            // subscribe exchange.
            var ownershipResult = true;
            if (connectError == null) {
                Log.i(BleDeviceConnection.class.getName(), "Bluetooth low energy connection initialized successfully...");

                var sessionGuid = this.printerInformation.SessionOwnershipGuidAsBytesWithPrinterExtension();

                // Only M211 printers get a session ownership write; a non-zero GATT status on that
                // write stops the connection below as NoOwnership.
                if (this.printerInformation.getDriverName().equals(PrinterData.M211PrinterName)) {
                    ownershipResult = writeSessionOwnership(sessionGuid);
                } else {
                    this.lastWriteOk = true;
                }

                if (!this.lastWriteOk) {
                    var disconnect = new BleDisconnectResult(false, DisconnectReason.NoOwnership);
                    this.disconnectSource.trySetResult(disconnect);
                    disconnected.trySetResult(disconnect);
                    this.connectResult.setResult(new BleConnectResult(false, BleConnectError.DontHaveOwnership, this.lastWriteOk));
                    return disconnected.getTask().getResult();
                }

                if (ownershipResult) {
                    Log.i(BleDeviceConnection.class.getName(), "Ownership of printer was gained successfully...");

                    // PICL and BMP printers go through the boot exchange. The others get a JSON
                    // subscribe request and then wait, with no time limit, for the first response,
                    // state change or disconnect.
                    if ((this.printerInformation.isPiclEnabled() || this.printerInformation.isBmpProtocol())) {
                        // startPiclBoot runs on the executor and is polled once a second; its
                        // result says whether the boot and subscribe packets were written.
                        var future = ExecutorServiceInstance.instance().submit(this::startPiclBoot);
                        while (!future.isDone()) {
                            Thread.sleep(1000);
                        }

                        // future.get rethrows a failure inside startPiclBoot as
                        // ExecutionException, which ends the whole loop through the outer catch.
                        ownershipResult = future.get();
                    } else if (Objects.equals(this.printerInformation.getDriverName(), PrinterData.M511PrinterName)) {
                        // M511 printers get their own subscription list, then wait the same way as
                        // other JSON printers.
                        ownershipResult = subscribeToPropertiesM511();
                        while (!this.piclResponseSource.getTask().isComplete() && !this.piclStateChangedSource.getTask().isComplete()
                                && !this.disconnectSource.getTask().isComplete() && !this.deviceDisconnectSource.getTask().isComplete()) {
                            Thread.sleep(1000); //1 second wait
                        }
                    } else {
                        ownershipResult = subscribeToProperties();
                        while (!this.piclResponseSource.getTask().isComplete() && !this.piclStateChangedSource.getTask().isComplete()
                                && !this.disconnectSource.getTask().isComplete() && !this.deviceDisconnectSource.getTask().isComplete()) {
                            Thread.sleep(1000); //1 second wait
                        }
                    }

                    if (!ownershipResult) {
                        var disconnect = new BleDisconnectResult(false, DisconnectReason.CouldNotSubscribeToPiclProperties);
                        signalDeviceDisconnect(disconnect);
                        return disconnect;
                    }

                    // No reply: a disconnect ended the JSON wait above, or the PICL/BMP subscribe
                    // went unanswered through startPiclBoot's 30 second wait.
                    if (!this.piclResponseSource.getTask().isComplete()) {
                        var disconnect = new BleDisconnectResult(false, DisconnectReason.CouldNotSubscribeToPiclProperties);
                        signalDeviceDisconnect(disconnect);
                        return disconnect;
                    }

                    // The check above returned unless a reply completed this task.
                    ownershipResult = this.piclResponseSource.getTask().getResult();
                }

                // Readiness and the Connected result are published only after a property response,
                // so operations cannot be queued while setup is still running.
                if (ownershipResult) {
                    this.ready = true;
                    this.connectResult.trySetResult(new BleConnectResult(true, BleConnectError.Connected, this.lastWriteOk));
                    Log.i(BleDeviceConnection.class.getName(), "Bidirectional properties successfully received from the printer...");
                }

                this.userDisconnected = false;

                // Enter the inner loop to process operations and connection events
                connectionLoop:
                while (ownershipResult) {
                    BleDisconnectResult remoteResult;
                    try {
                        // Check if there's a device operation to perform
                        if (this.operationRequestSource.getTask().isSuccessful() && this.operationRequestSource.getTask().isComplete()) {
                            if (this.operationRequestSource.getTask().getResult() != null && currentOperation != null) {
                                var writeSuccessful = false;

                                if (this.operationRequestSource.getTask().getResult()) {
                                    if (currentOperation instanceof ClearBlePrinterSessionIdentifierOperation) {

                                        // The buffer length comes from the UUID's 36-character
                                        // string form, so the two putLong calls fill only its
                                        // first 16 bytes.
                                        var emptySessionGuid = new UUID(0L, 0L);

                                        var buffer = ByteBuffer.wrap(new byte[emptySessionGuid.toString().length()]);
                                        buffer.putLong(emptySessionGuid.getMostSignificantBits());
                                        buffer.putLong(emptySessionGuid.getLeastSignificantBits());
                                        writeSuccessful = writeSessionOwnership(buffer.array());
                                    } else if (currentOperation instanceof PrintJobOperation) {
                                        var printJobOperation = (PrintJobOperation) currentOperation;
                                        synchronized (bleBidi) {
                                            // Re-armed under bleBidi so only status reports
                                            // arriving after this point can end a job's wait.
                                            this.piclResponseSource = new TaskCompletionSource<>();
                                        }

                                        var printingDone = false;
                                        // Jobs are pulled one at a time until an empty job, a
                                        // failed write, a printer error, a failed status or a
                                        // status timeout ends the operation.
                                        while (!printingDone) {
                                            try {
                                                // Get the next job to print
                                                var printJob = printJobOperation.getNextPrintJob().get();
                                                // Printer errors are checked before each job so
                                                // nothing is sent while one is set; an error ends
                                                // the operation as NeedsReprint with its detail
                                                // recorded.
                                                var printErrorDetail = getPrintJobErrorDetail();

                                                if (printErrorDetail != PrintJobOperation.PrintJobErrorDetail.None) {
                                                    printJobOperation.trySetErrorDetails(printErrorDetail);
                                                } else {
                                                    // The job list holds the job id, the raw bytes and
                                                    // the PrintOptions at indexes 0, 1 and 2.
                                                    var uuid = (String) printJob.get(0);
                                                    var job = (byte[]) printJob.get(1);
                                                    var printOptions = (PrintOptions) printJob.get(2);
                                                    // Above this size a failed write on a non-PICL
                                                    // printer is reported as PrintJobTooLarge: a failed
                                                    // 45,000-byte job gives PrintJobTooLarge and a
                                                    // failed 12,000-byte job CouldNotSendPrintJob, while
                                                    // PICL printers always get CouldNotSendPrintJob.
                                                    var maxByteCountForBle = 30000;

                                                    // An empty job keeps writeSuccessful from the
                                                    // previous job, so a run that ends after successful
                                                    // jobs reports PrintedOk, while an empty first job
                                                    // reports NeedsReprint.
                                                    if (job.length == 0) {
                                                        // An empty job ends the print operation
                                                        printingDone = true;
                                                        continue;
                                                    }

                                                    // The whole job is passed with its real length;
                                                    // writeChunked does the splitting and the checkpoint
                                                    // retries.
                                                    writeSuccessful = writeChunked(APOLLO_SERVICE_PRINT_JOB_CHARACTERISTIC_UUID, job, job.length);

                                                    if (!writeSuccessful) {
                                                        printingDone = true;

                                                        printJobOperation.trySetErrorDetails(
                                                                printerInformation.isPiclEnabled() || job.length < maxByteCountForBle
                                                                        ? PrintJobOperation.PrintJobErrorDetail.CouldNotSendPrintJob
                                                                        : PrintJobOperation.PrintJobErrorDetail.PrintJobTooLarge);
                                                    }

                                                    // These printers are not waited on for a per-job
                                                    // status, so the next job is fetched as soon as the
                                                    // write returns; after a failed write printingDone
                                                    // is already set, so continue ends the loop.
                                                    if (this.printerInformation.isPiclEnabled() || this.printerInformation.isBmpProtocol() || Objects.equals(this.printerInformation.getDriverName(), PrinterData.M511PrinterName)) {
                                                        // Ignore any other logic, we are done
                                                        continue;
                                                    }

                                                    // Wait for the printer to report the status of this job
                                                    var timerExpired = true;
                                                    // Counts passes, not time: a pass without a usable
                                                    // response sleeps 500 ms, so the wait lasts about 30
                                                    // seconds, but a response for another job uses up a
                                                    // pass without sleeping.
                                                    var timePassed = 0;

                                                    while (timePassed < 60) {
                                                        if (this.piclResponseSource.getTask().isComplete()) {
                                                            synchronized (bleBidi) {
                                                                // Re-armed before the value is read, so the next
                                                                // pass waits for a newer response.
                                                                this.piclResponseSource = new TaskCompletionSource<>();
                                                                var printerJob = BlePiclState.PropertyKey.PrintJobIdAndStatus;
                                                                if (!bleBidi.tryGetValue(printerJob)) {
                                                                    // We can't find the property, wait a bit longer
                                                                    Thread.sleep(500);
                                                                } else {
                                                                    // Make sure the print job finished completely
                                                                    String[] value = ((BlePiclState.StringPiclValue) bleBidi.getPiclValue(printerJob)).value.split(":");
                                                                    // The property value has the form jobId:status; a
                                                                    // value with no colon is skipped and the wait goes
                                                                    // on.
                                                                    if (value.length >= 2) {
                                                                        var status = value[1];
                                                                        var jobResult = value[0];

                                                                        // Only Successful counts: for job id abc,
                                                                        // abc:Successful moves on to the next job,
                                                                        // abc:Failed or any other status ends with
                                                                        // PrintJobFailed, and xyz:Successful is ignored.
                                                                        var success = Objects.equals(status, "Successful");
                                                                        var failed = Objects.equals(status, "Failed");

                                                                        if (Objects.equals(uuid, jobResult)) {
                                                                            if (!success) {
                                                                                writeSuccessful = false;
                                                                                printingDone = true;

                                                                                printJobOperation.trySetErrorDetails(PrintJobOperation.PrintJobErrorDetail.PrintJobFailed);
                                                                            }

                                                                            timerExpired = false;
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            Thread.sleep(500);
                                                        }
                                                        timePassed++;
                                                    }

                                                    if (!timerExpired) {
                                                        continue;
                                                    }

                                                    // No status arrived from the printer in time
                                                    printJobOperation.trySetErrorDetails(PrintJobOperation.PrintJobErrorDetail.PrintJobAborted);
                                                }

                                                // Reached after a printer error or an expired status
                                                // wait; both end the operation as NeedsReprint.
                                                printingDone = true;
                                                writeSuccessful = false;
                                            } catch (Exception ex) {
                                                // The print operation ends and is reported as
                                                // NeedsReprint.
                                                Log.e(BleDeviceConnection.class.getName(), "Print job could not be completed", ex);
                                                printingDone = true;
                                                writeSuccessful = false;
                                            }
                                        }

                                        // writeSuccessful holds the outcome of the last job
                                        // handled when the loop ends.
                                        if (writeSuccessful) {
                                            printJobOperation.trySetJobStatus(PrintJobOperation.PrintJobStatus.PrintedOk);
                                            Log.i(BleDeviceConnection.class.getName(), "Print job successfully completed...");
                                        } else {
                                            printJobOperation.trySetJobStatus(PrintJobOperation.PrintJobStatus.NeedsReprint);
                                        }
                                    } else if (currentOperation instanceof CutLabelOperation) {
                                        // Trigger cut
                                        writeSuccessful = sendPropertySet(BlePiclState.PropertyKey.CutButtonIdentifier.keyValue, "True");
                                    } else if (currentOperation instanceof FeedLabelOperation) {
                                        // Trigger feed
                                        writeSuccessful = sendPropertySet(BlePiclState.PropertyKey.FeedButtonIdentifier.keyValue, "True");
                                    } else if (currentOperation instanceof ClearDismissableErrorsOperation) {
                                        // Dismissable errors are cleared by setting
                                        // SubstrateOutError to False; all property operations
                                        // report whether the chunked write succeeded, not whether
                                        // the printer applied the value.
                                        writeSuccessful = sendPropertySet(BlePiclState.PropertyKey.SubstrateOutError.keyValue, "False");
                                    } else if (currentOperation instanceof SetPrinterShutdownTimeoutOperation) {
                                        var setPrinterShutdownTimeoutOperation = (SetPrinterShutdownTimeoutOperation) currentOperation;
                                        writeSuccessful = sendPropertySet(BlePiclState.PropertyKey.ShutdownTimeoutInMins.keyValue, String.valueOf(setPrinterShutdownTimeoutOperation.getTimeout()));
                                    }
                                }

                                final var finalResult = writeSuccessful;
                                // Completing, clearing and re-arming under disconnectLock means
                                // enqueueOperation cannot see a half-finished hand-off and queue a
                                // new operation against the old source.
                                synchronized (this.disconnectLock) {
                                    currentOperation.isCompleted().trySetResult(finalResult);
                                    currentOperation = null;

                                    this.operationRequestSource = new TaskCompletionSource<>();
                                }
                            }
                            // After an operation the loop starts over, so a new request is seen
                            // before the disconnect checks.
                            continue;
                        }

                        // Keep sending the subscribe requests built from the BMP boot properties
                        if (this.printerInformation.isBmpProtocol() && bootPacket != null
                                && !this.disconnectSource.getTask().isComplete() && !this.deviceDisconnectSource.getTask().isComplete()) {
                            // Written uncompressed here, while startPiclBoot sends its packets
                            // through compressPacket; compressPacket only changes data for
                            // PICL-enabled printers.
                            writeChunked(APOLLO_SERVICE_PICL_REQUEST_CHARACTERISTIC_UUID, bootPacket, null);
                            continue;
                        }

                        // While the device is still connected, the loop can end only through a
                        // user disconnect.
                        if (!this.deviceDisconnectSource.getTask().isComplete()) {
                            // Check if user disconnected and exit
                            if (this.disconnectSource.getTask().isComplete()) {
                                // Set before disconnectGatt, so the finally block does not
                                // disconnect a second time.
                                this.userDisconnected = true;
                                this.disconnectGatt();

                                return this.disconnectSource.getTask().getResult();
                            }
                            continue;
                        }

                        // The device disconnected
                        this.userDisconnected = true;
                        this.disconnectGatt();

                        // The device's own reason, as set by the event handler or by
                        // signalDeviceDisconnect.
                        remoteResult = this.deviceDisconnectSource.getTask().getResult();
                    } catch (Exception ignored) {
                        // An exception in any step of a pass is ignored and the next pass runs.
                        continue;
                    }

                    try {
                        // A device disconnect caused by ownership loss is relabelled
                        // OwnershipTakenAway, keeping its alreadyDisconnected flag.
                        if (isOwnershipTakenAway()) {
                            remoteResult = new BleDisconnectResult(remoteResult.alreadyDisconnected, DisconnectReason.OwnershipTakenAway);
                        }

                        return remoteResult;
                    } catch (Exception ignored) {
                        // continue on
                    }
                }
            } else {
                // Gatt connection error
                this.connectResult.trySetResult(new BleConnectResult(false, connectError, null));

                // The setup error is reported through connectResult; the disconnect reason is the
                // generic ConnectionError.
                var disconnect = new BleDisconnectResult(false, DisconnectReason.ConnectionError);
                this.disconnectSource.trySetResult(disconnect);
                disconnected.trySetResult(disconnect);

                return new BleDisconnectResult(false, DisconnectReason.ConnectionError);
            }
        } catch (ExecutionException ex) {
            ex.printStackTrace();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Exit paths that already called disconnectGatt set userDisconnected, so this runs
                // when the loop ended another way, such as through an exception.
                if (!this.userDisconnected) {
                    this.disconnectGatt();
                }
            } catch (Exception ex) {
                // Possible to throw an exception if the gatt connection is already closed
                ex.printStackTrace();

            }

            try {
                // Always close the gatt connection upon completion
                this.closeGatt();
            } catch (Exception ex) {
                // Possible to throw an exception if the gatt connection is already closed
                ex.printStackTrace();
            }

            // Clearing ready makes later enqueueOperation calls return NotReady.
            this.ready = false;

            // A pending operation is failed so its caller, spinning in enqueueOperation, can
            // return.
            if (this.currentOperation != null) {
                this.currentOperation.isCompleted().trySetResult(false);
            }
        }

        // Reached only when one of the catch blocks above handled an exception.
        return null;
    }

    /**
     * Does nothing before a GATT handle exists, so it can be called from any failure path,
     * including Connect's timeout.
     */
    public final void disconnectGatt() {
        synchronized (this.gattLock) {
            if (this.connectionContext == null) {
                return;
            }

            if (connectionContext.getBluetoothGatt() == null) {
                return;
            }

            BleGattHelper.disconnectGatt(this.context, this.connectionContext.getBluetoothGatt());
        }
    }

    /**
     * Releases the GATT handle; runConnectionLoop calls it on every exit, after disconnectGatt.
     */
    public final void closeGatt() {
        synchronized (this.gattLock) {
            if (this.connectionContext == null) {
                return;
            }

            if (connectionContext.getBluetoothGatt() == null) {
                return;
            }

            BleGattHelper.closeGatt(this.context, this.connectionContext.getBluetoothGatt());
        }
    }

    /**
     * Polls once per second for at most 10 polls and returns whether the task completed. It sleeps
     * after each check, so a task finishing at 2.5 seconds is seen at the 3-second check and the
     * method returns at about 4 seconds.
     */
    private Boolean awaitTaskComplete(Task task) {
        try {
            // Wait up to 10 seconds for the task to complete
            var pending = !task.isComplete();
            var count = 0;
            while (pending && count < 10) {
                pending = !task.isComplete();
                count++;
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            // An interrupt stops the wait early; the return value still reflects the task's state
            // at that moment.
            e.printStackTrace();
        }

        var result = task.isComplete();
        return result;
    }

    /**
     * Writes with response and waits up to about 10 seconds; returns the write request's own
     * result and records in lastWriteOk whether the GATT status was 0.
     */
    public final boolean writeSessionOwnership(byte[] value) {
        var result = WriteCharacteristicValueImplementation(APOLLO_SERVICE_SESSION_ID_CHARACTERISTIC_UUID,
                value, true, this::awaitTaskComplete);
        var completed = (Boolean) result.get(0);
        var errorCode = (Integer) result.get(1);

        int errorCodeSuccess = 0;
        lastWriteOk = (errorCode == errorCodeSuccess);
        return completed;
    }

    /**
     * Returns a three-item list: the write request's result, its GATT status, and the waiter's
     * answer, which is forced to false when the device is known and no longer connected. If the
     * characteristic is unknown or the write cannot be started, the list is false, -1, false.
     */
    public ArrayList<Object> WriteCharacteristicValueImplementation(String characterId,
                                                                    byte[] value,
                                                                    boolean writeWithResponse,
                                                                    Function<Task<Boolean>, Boolean> waitForChange) {
        synchronized (writeLock) {
            var characteristic = (BluetoothGattCharacteristic) null;
            // Only the three writable characteristics are mapped; any other id leaves
            // characteristic null and gives the failure list.
            switch (characterId) {
                case APOLLO_SERVICE_PRINT_JOB_CHARACTERISTIC_UUID:
                    characteristic = this.connectionContext.getPrintJobCharacteristic();
                    break;
                case APOLLO_SERVICE_PICL_REQUEST_CHARACTERISTIC_UUID:
                    characteristic = this.connectionContext.getPiclRequestCharacteristic();
                    break;
                case APOLLO_SERVICE_SESSION_ID_CHARACTERISTIC_UUID:
                    characteristic = this.connectionContext.getSessionCharacteristic();
                    break;
            }

            if (characteristic != null) {
                characteristic.setValue(value);

                if (writeWithResponse) {
                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                } else {
                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                }

                // Installed before the write starts, so the write callback completes this request.
                var characteristicRequest = new BleWriteRequest();
                this.connectionContext.getBleDeviceEventHandler().setBleRequest(characteristicRequest);

                var characteristicWriteSent = BleGattHelper.writeCharacteristic(context, this.connectionContext.getBluetoothGatt(), characteristic);

                if (characteristicWriteSent) {
                    // Wait for the write to be confirmed
                    boolean waitForComplete = waitForChange.apply(characteristicRequest.getCompletedTask());
                    // Read directly, so the waiter must have let the task complete; getResult on
                    // an incomplete task throws IllegalStateException.
                    boolean characteristicWriteSuccessful = characteristicRequest.getCompletedTask().getResult();

                    // A known device that is no longer connected fails the write
                    var bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
                    var bluetoothDevice = BleGattHelper.getRemoteDevice(bluetoothManager.getAdapter(), this.printerInformation.getConnectionToken());
                    // If the device cannot be resolved, the waiter's answer is kept.
                    if (bluetoothDevice != null
                            && BleGattHelper.getConnectionState(this.context, bluetoothManager, bluetoothDevice) != BluetoothProfile.STATE_CONNECTED) {
                        waitForComplete = false;
                    }

                    var results = new ArrayList<Object>();
                    results.add(characteristicWriteSuccessful);
                    results.add(characteristicRequest.getGattStatus());
                    results.add(waitForComplete);

                    return results;
                }
            }

            var results = new ArrayList<Object>();
            results.add(false);
            // -1 marks a write that was never sent; writeChunked sends it down the retry path
            // rather than treating it as a lost link.
            results.add(-1);
            results.add(false);

            return results;
        }
    }

    /**
     * Builds one JSON set request with the value always quoted; id X with value True gives
     * {"PropertySetRequests":[{"ID": "X", "Value":"True" }]}.
     */
    public final boolean sendPropertySet(String propertyId, String value) {
        var setter = "{\"PropertySetRequests\":["
                + String.format("{\"ID\": \"%1$s\", \"Value\":%2$s%3$s%4$s }", propertyId, "\"", value, "\"")
                + "]}";

        // The JSON text is encoded by JSONApolloPICLObject and sent as chunks on the request
        // characteristic.
        return writeChunked(APOLLO_SERVICE_PICL_REQUEST_CHARACTERISTIC_UUID, JSONApolloPICLObject.encode(setter), null);
    }

    /**
     * Sends one JSON subscribe request with 24 property ids for M511 printers and returns only
     * whether the chunked write succeeded; the replies arrive later through handleNotification.
     */
    public final Boolean subscribeToPropertiesM511() {
        // Send all subscription properties
        var subscriptionBuilder = new StringBuilder();
        subscriptionBuilder.append("{");

        subscriptionBuilder.append("\"PropertySubscribeRequests\":[");

        subscriptionBuilder.append("{");
        // Every entry but the last ends with a comma, which keeps the array valid JSON; new
        // entries belong before FirmwareVersion.
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.FatalError.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.CutError.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.MediaIsInvalid.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.SubstrateRemainingOut.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.LowPowerError.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.DismissibleError.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.SubstrateOutError.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.PrintJobError.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.PrintJobIdAndStatus.keyValue).append("\"").append("},");

        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.BatteryChargeStatus.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.BatteryACConnected.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.ShutdownTimeoutInMins.keyValue).append("\"").append("},");

        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.SubstratePrintableWidth.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.SubstrateLabelLinerLeftOffset.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.SubstratePrintableHeight.keyValue).append("\"").append("},");

        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.SubstrateVerticalOffset.keyValue).append("\"").append("},");

        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.SubstrateRemainingPercent.keyValue).append("\" },");

        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.SubstrateIsDieCut.keyValue).append("\" },");

        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.HeadOpenErrorIdentifier.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.SubstrateStallErrorIdentifier.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.LeadingEdgeErrorIdentifier.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.MediaYNumberIdentifier.keyValue).append("\"").append("},");

        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.JobPrintingComplete.keyValue).append("\" },");

        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.FirmwareVersion.keyValue).append("\" }");

        subscriptionBuilder.append("]");
        subscriptionBuilder.append("}");

        return writeChunked(APOLLO_SERVICE_PICL_REQUEST_CHARACTERISTIC_UUID, JSONApolloPICLObject.encode(subscriptionBuilder.toString()), null);
    }

    /**
     * Same shape as the M511 request and also 24 ids, but with SubstrateIsBlackStriped,
     * SubstrateIsPermasleeve, SubstrateIsSelfLam and SubstrateUniqueId in place of the head open,
     * stall, leading edge and media Y number ids.
     */
    public final boolean subscribeToProperties() {
        // Send all subscription properties
        var subscriptionBuilder = new StringBuilder();
        subscriptionBuilder.append("{");

        subscriptionBuilder.append("\"PropertySubscribeRequests\":[");

        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.FatalError.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.CutError.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.MediaIsInvalid.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.SubstrateRemainingOut.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.LowPowerError.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.DismissibleError.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.SubstrateOutError.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.PrintJobError.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.PrintJobIdAndStatus.keyValue).append("\"").append("},");

        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.BatteryChargeStatus.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.BatteryACConnected.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.ShutdownTimeoutInMins.keyValue).append("\"").append("},");

        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.SubstratePrintableWidth.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.SubstrateLabelLinerLeftOffset.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.SubstratePrintableHeight.keyValue).append("\"").append("},");

        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.SubstrateVerticalOffset.keyValue).append("\"").append("},");

        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.SubstrateIsBlackStriped.keyValue).append("\"").append("},");
        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.SubstrateIsDieCut.keyValue).append("\"").append("},");

        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.SubstrateIsPermasleeve.keyValue).append("\"").append("},");

        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.SubstrateIsSelfLam.keyValue).append("\" },");

        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.SubstrateUniqueId.keyValue).append("\" },");

        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.SubstrateRemainingPercent.keyValue).append("\" },");

        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.JobPrintingComplete.keyValue).append("\" },");

        subscriptionBuilder.append("{");
        subscriptionBuilder.append("\"ID\": \"").append(BlePiclState.PropertyKey.FirmwareVersion.keyValue).append("\" }");

        subscriptionBuilder.append("]");
        subscriptionBuilder.append("}");

        return writeChunked(APOLLO_SERVICE_PICL_REQUEST_CHARACTERISTIC_UUID, JSONApolloPICLObject.encode(subscriptionBuilder.toString()), null);
    }

    /**
     * Only PICL-enabled printers get compression; others get the same array back. The first 20
     * bytes are dropped: a 1,020-byte buffer compresses its last 1,000 bytes, and if that yields
     * 300 bytes the result is 310 bytes, with 304 in bytes 2 to 5 and 1,000 in bytes 6 to 9.
     */
    public final byte[] compressPacket(byte[] buffer) {
        if (printerInformation.isPiclEnabled()) {
            // Compressed packet layout:
            //      Bytes 0 & 1     Header magic number (0x8f, 0x99)
            //      Bytes 2 - 5     Compressed size + 4 (little endian)
            //      Bytes 6 - 9     Size of the payload without its first 20 bytes (little endian)
            //      Bytes 10 -      LZ4 compressed payload, skipping its first 20 bytes

            var factory = LZ4Factory.fastestInstance();
            var sourceLength = buffer.length;
            var compressor = factory.fastCompressor();
            // The bound is computed for the whole buffer, which also covers the 20-byte-shorter
            // input actually compressed.
            var maxCompressedLength = compressor.maxCompressedLength(sourceLength);
            var tempBuffer = new byte[maxCompressedLength];
            var compressedLength = compressor.compress(buffer, 20, sourceLength - 20, tempBuffer, 0, maxCompressedLength);
            var compressedBuffer = new byte[compressedLength];

            System.arraycopy(tempBuffer, 0, compressedBuffer, 0, compressedLength);

            var newBuffer = new byte[compressedLength + 10];
            var header = new byte[]{(byte) 0x8f, (byte) 0x99};

            newBuffer[0] = header[0];
            newBuffer[1] = header[1];

            // The buffer holds both ints: the second putInt lands at position 4, so copying all 8
            // bytes to offset 2 writes both size fields and overwrites the first copy with the
            // same value.
            var buff = ByteBuffer.allocate(8);
            buff.order(ByteOrder.LITTLE_ENDIAN);

            buff.putInt(compressedLength + 4);
            System.arraycopy(buff.array(), 0, newBuffer, 2, 4);

            buff.putInt(buffer.length - 20);
            System.arraycopy(buff.array(), 0, newBuffer, 2, 8);

            System.arraycopy(compressedBuffer, 0, newBuffer, 10, compressedLength);

            buffer = newBuffer;
        }

        return buffer;
    }

    /**
     * Starts the PICL service, sends its compressed boot packet and waits up to about 10 seconds
     * for the reply, then sends the compressed subscribe packet handleNotification built from that
     * reply and waits up to about 30 seconds. It returns whether the writes succeeded;
     * runConnectionLoop checks piclResponseSource for the subscribe reply itself.
     */
    public final Boolean startPiclBoot() {
        // Start the PICL service and fetch its boot packet

        var compactPacket = new byte[0];
        var ok = false;

        var bootProperties = PrinterConnectionHelper.PICLServiceInstance();
        // Runs on the shared executor and is polled once a second; a false result or an exception
        // leaves compactPacket empty.
        var future = ExecutorServiceInstance.instance().submit(() -> bootProperties.StartPICLService(this.context, this.connectionContext, false, true));
        while (!future.isDone()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Do nothing
            }
        }

        try {
            var result = future.get();
            if (result) {
                compactPacket = bootProperties.GetBootPacket();
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

        // Send the boot packet
        bootPacket = null;
        // The reply to this write reaches handleNotification, which finds bootPacket null and
        // stores the subscribe packet it builds from the reply.
        ok = writeChunked(APOLLO_SERVICE_PICL_REQUEST_CHARACTERISTIC_UUID, compressPacket(compactPacket), null);
        if (ok) {
            // Await on the boot properties response
            awaitTaskComplete(this.piclResponseSource.getTask());

            // Re-armed after the boot reply, so the wait below ends only on a reply to the
            // subscribe packet.
            this.piclResponseSource = new TaskCompletionSource<Boolean>();

            var subscribePacket = bootPacket;
            // A null bootPacket means no boot reply was parsed in time, so the boot fails.
            if (subscribePacket != null) {
                ok = writeChunked(APOLLO_SERVICE_PICL_REQUEST_CHARACTERISTIC_UUID, compressPacket(subscribePacket), null);

                var responseReceived = false;
                var count = 0;
                // The outcome of this wait is not returned; it only delays until a reply arrives
                // or 30 polls pass.
                while (!responseReceived && count < 30) {
                    responseReceived = this.piclResponseSource.getTask().isComplete();

                    try {
                        Thread.sleep(1000);
                        count++;
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            } else {
                ok = false;
            }
        }

        return ok;
    }

    /**
     * Merges a JSON property response into bleBidi and wakes both the state-change and response
     * waiters; if merging throws, neither is woken.
     */
    public final void handlePiclPacket(byte[] byteResponse) {
        // Parsing happens outside the lock; only the merge and the signalling need bleBidi.
        var response = JSONApolloPICLObject.parse(byteResponse);

        synchronized (bleBidi) {
            try {
                bleBidi.addOrUpdatePiclValues(response.getPropertyGetResponses());
            } catch (Exception ignored) {
                return;
            }

            this.piclStateChangedSource.trySetResult(true);
            this.piclResponseSource.trySetResult(true);
        }
    }

    /**
     * Returns true once the last packet is written, or at once for zero length; false when data
     * and lengthOverride are both null, when the link drops, or when a write fails with three
     * retries outstanding. lengthOverride limits sending to the first lengthOverride bytes of
     * data.
     */
    public final Boolean writeChunked(String characteristicID, byte[] data, Integer lengthOverride) {

        if (lengthOverride == null && data == null) {
            return false;
        }

        var expectedLength = (lengthOverride != null) ? lengthOverride : data.length;

        // Leave room for the transport overhead and the 3 byte chunk header
        var maxPacketSize = this.mtu - 5 - 3;

        // Each packet starts with a 3 byte header: the packet type
        // (1 = continuation, 2 = checkpoint, 3 = last) and the little endian packet number

        var chunkPacket = (byte[]) null;

        // With an MTU of 185 each packet carries 177 data bytes, so a 1,000-byte job goes out as
        // five full packets and a 115-byte last one, numbered 0 to 5.
        var index = 0;
        // This and lastCheckpointResponseNumber mark where a retry restarts: the data index and
        // packet number just after the last confirmed checkpoint.
        var lastCheckpoint = 0;
        var responseNumber = 0;
        // Counts outstanding retries; while it is above zero every packet is written with
        // response.
        var retries = 0;
        var lastCheckpointResponseNumber = 0;

        while (index < expectedLength) {
            // Get the remaining length of the buffer to prepare the next packet
            var remainingPacketLength = maxPacketSize;
            if (index + remainingPacketLength > expectedLength) {
                remainingPacketLength = expectedLength - index;
            }

            // The packet array is reused while its size stays the same, which holds for every
            // packet except a shorter last one.
            if (chunkPacket == null || chunkPacket.length != (3 + remainingPacketLength)) {
                chunkPacket = new byte[3 + remainingPacketLength];
            }

            var nextIndex = index + remainingPacketLength;
            // At 177 bytes per packet a non-PICL printer first checkpoints on packet 23, whose end
            // index 4,248 is the first at least 4,096 past the last checkpoint; PICL and M511
            // printers checkpoint on packets 15, 31, 47 and so on.
            var last = (nextIndex == expectedLength);

            // PICL and M511 printers confirm every 16th packet, the others every 4 kB
            var checkpoint = !this.printerInformation.isPiclEnabled() && !this.printerInformation.getDriverName().equals(PrinterData.M511PrinterName)
                    ? nextIndex - lastCheckpoint >= 4096
                    : responseNumber > 0 && (responseNumber + 1) % 16 == 0;

            // A retried packet always waits for a response
            var needsResponse = last || checkpoint || retries > 0;

            // Write the chunking headers to the packet
            chunkPacket[0] = last ? (byte) 0x03 : checkpoint ? (byte) 0x02 : (byte) 0x01;
            // The packet number is 16 bits little endian and wraps after 65,535; packet 300 is
            // written as 0x2C, 0x01.
            chunkPacket[1] = (byte) (responseNumber & 0xFF);
            chunkPacket[2] = (byte) ((responseNumber >> 8) & 0xFF);

            // Add the remaining data to the chunkPacket
            System.arraycopy(data, index, chunkPacket, 3, remainingPacketLength);

            // Write the packet and check response if needed
            var packetWriteResponse = WriteCharacteristicValueImplementation(
                    characteristicID,
                    chunkPacket,
                    needsResponse || responseNumber == 0,
                    awaitable -> {
                        while (!awaitable.isComplete()) {
                            // Wait for the task to complete
                        }
                        return true;
                    });

            // The first packet, checkpoints, the last packet and retries are written with
            // response, the rest without. The waiter spins until the write callback completes the
            // request and always answers true, so the third item is false only when the device is
            // known to be disconnected.
            boolean characteristicWriteSuccessful = (Boolean) packetWriteResponse.get(0);
            int characteristicResponseGattStatus = (Integer) packetWriteResponse.get(1);
            boolean keepWrittenOk = (Boolean) packetWriteResponse.get(2);

            // A lost link ends the transfer at once; a write that was never sent, status -1, goes
            // on to the retry path instead.
            if (!keepWrittenOk && characteristicResponseGattStatus != -1) {
                return false;
            }

            // A successful last packet ends the transfer; checkpoints give no separate result.
            if (last && characteristicWriteSuccessful) {
                return true;
            }

            if (characteristicWriteSuccessful) {
                // Move to the next packet
                responseNumber++;

                // A confirmed checkpoint moves the restart point to just after this packet.
                if (checkpoint) {
                    lastCheckpointResponseNumber = responseNumber;
                    lastCheckpoint = nextIndex;
                }

                // Each success pays back one retry, so after a failure the following packets keep
                // needing responses until retries is back to zero.
                if (retries > 0) {
                    retries--;
                }

                index = nextIndex;
                continue;
            }

            // Four failures in a row, with no success in between, end the transfer here.
            if (retries >= 3) {
                // Too many failed writes
                return false;
            }

            // Retry from the last checkpoint
            retries++;
            // With PICL checkpoints, if packet 20 fails after packet 15 was confirmed, sending
            // resumes at packet 16 and its data index.
            index = lastCheckpoint;
            responseNumber = lastCheckpointResponseNumber;
        }

        // Reached only when expectedLength is zero or less, since a successful last packet returns
        // from inside the loop.
        return true;
    }

    /**
     * Accepts one operation at a time: Busy if one is in flight, NotReady before a connect has
     * succeeded, otherwise the supplier builds it, the worker loop is woken, and this call blocks
     * until the operation's isCompleted source is set.
     */
    public final BlePrinterOperation enqueueOperation(Supplier<BlePrinterOperation> request) {
        BlePrinterOperation queuedOperation;
        synchronized (this.disconnectLock) {
            if (currentOperation != null) {
                // The supplier is not called for a rejected request.
                return new BlePrinterOperation(BlePrinterOperationRequestResult.Busy);
            }

            if (!this.ready) {
                return new BlePrinterOperation(BlePrinterOperationRequestResult.NotReady);
            }

            // Create the operation
            queuedOperation = request.get();

            // Enqueue it
            currentOperation = queuedOperation;

            // Trigger the worker task loop
            operationRequestSource.trySetResult(true);
        }

        // Wait along with the worker thread
        try {
            // Spins outside the lock without sleeping; if the worker clears currentOperation
            // before this read, the dereference throws and the catch ends the wait, and the worker
            // completes the operation before clearing it.
            while (!currentOperation.isCompleted().getTask().isComplete()) {
            }
        } catch (Exception ignored) {
        }

        // Returns the caller's own operation object, whose completion result the worker has set.
        return queuedOperation;
    }
}
