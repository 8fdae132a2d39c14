/*
 * Manages one BLE printer connection held in static fields, from setup through connect retries,
 * PICL state polling and disconnect. StartMonitoring checks under lock whether the existing
 * connection can be reused. If not, it calls prepareConnection to build a fresh
 * BleDeviceConnection and task sources, then runs connectWithRetry on the shared executor and
 * waits for it to finish. A successful connect starts a thread running monitorPiclState, which
 * polls every second until the device's disconnected task completes. Disconnect clears the shared
 * connection and then either stops or prepares a new one for the retry loop. Printer operations
 * are checked against the current connection by validateOperation.
 */
package com.garderio.printengine.ble;

import android.content.Context;
import android.util.Log;

import com.garderio.AppContext;
import com.garderio.printengine.ble.Operations.BlePrinterOperation;
import com.garderio.printengine.ble.Operations.BlePrinterOperationRequestResult;
import com.garderio.printengine.ble.Operations.ClearBlePrinterSessionIdentifierOperation;
import com.garderio.printengine.ble.Operations.ClearDismissableErrorsOperation;
import com.garderio.printengine.ble.Operations.CutLabelOperation;
import com.garderio.printengine.ble.Operations.FeedLabelOperation;
import com.garderio.printengine.ble.Operations.PrintJobOperation;
import com.garderio.printengine.ble.Operations.SetPrinterShutdownTimeoutOperation;
import com.garderio.printengine.common.ExecutorServiceInstance;
import com.garderio.printengine.monitoringengine.PICLService;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;
import com.garderio.printengine.printerservices.PrinterInformation;
import com.garderio.printengine.printinginterface.InternalPrinterConnectionListener;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.function.Supplier;

public class BleMonitoringEngine {
    /**
     * Guards the static connection, the state fields and both notify flags. Java monitors are
     * reentrant, so the nested synchronized blocks on this same object in monitorPiclState and
     * Disconnect do not block themselves.
     */
    public static final Object lock = new Object();

    /**
     * StopMonitoring compares the given name and guid with the current connection, and the
     * strategy decides whether a match or a mismatch suppresses the stop.
     */
    public enum StopMonitoringStrategy {
        //Always stop monitoring.
        Always,
        //Don't stop monitoring if the given printer name and ownership guid match the current connection.
        DontStopIfBeingMonitored,
        //Don't stop monitoring if the given printer name and ownership guid don't match the current connection.
        DontStopIfNotBeingMonitored
    }

    /**
     * prepareConnection replaces these sources. Disconnect sets the disconnect source to null, so
     * code reading it must allow for null, and keeps the last connect result.
     */
    public static TaskCompletionSource<BleConnectResult> connectResultSource = new TaskCompletionSource<>();
    public static TaskCompletionSource<BleDisconnectResult> disconnectResultSource = new TaskCompletionSource<>();
    /**
     * Null means nothing is being monitored; prepareConnection sets it and Disconnect clears it,
     * and StartMonitoring, StopMonitoring and validateOperation test it under lock.
     */
    public static BleDeviceConnection currentMonitoringEngineConnection;
    /**
     * Set by prepareConnection to 0 for a first connect and to 1000 for a reconnect;
     * connectWithRetry sleeps this long before every attempt.
     */
    public static int reconnectDelayMs = 0;
    /**
     * Volatile because StopMonitoring sets it under lock while the retry loop reads it;
     * prepareConnection resets it, and Disconnect stops instead of reconnecting while it is true.
     */
    public static volatile boolean stopRequested;
    /**
     * A new source is made by each prepareConnection and is cancelled by Disconnect and by the
     * first StopMonitoring call after preparation.
     */
    public static CancellationTokenSource cancellationSource;

    /**
     * Written by the initial read in connectWithRetry and by each poll in monitorPiclState;
     * getBlePiclState returns it.
     */
    public static BlePiclState piclState;
    public static MonitoringEngineState engineState = MonitoringEngineState.Initial;
    /**
     * Stored by StartMonitoring and handed to every BleDeviceConnection that prepareConnection
     * builds.
     */
    public static PICLService piclService;
    //Placeholder map of ownership guids per printer name; every operation is a no-op.
    public static final Map<String, String> ownershipGuidsByPrinter = new Map<String, String>() {
        @Override public void clear() { }
        @Override public boolean containsKey(Object key) { return false; }
        @Override public boolean containsValue(Object value) { return false; }
        @Override public Set<Entry<String, String>> entrySet() { return null; }
        @Override public boolean equals(Object o) { return false; }
        @Override public String get(Object key) { return null; }
        @Override public int hashCode() { return 0; }
        @Override public boolean isEmpty() { return false; }
        @Override public Set<String> keySet() { return null; }
        @Override public String put(String key, String value) {
            return null;
        }
        @Override public void putAll(Map<? extends String, ? extends String> m) {}
        @Override public String remove(Object key) { return null; }
        @Override public int size() { return 0; }
        @Override public Collection<String> values() { return null; }
    };

    /**
     * Volatile and replaced as a whole rather than changed in place, so a loop over it in
     * monitorPiclState keeps using the list it started with.
     */
    public static volatile ArrayList<InternalPrinterConnectionListener> internalListeners = new ArrayList<>();

    /**
     * Set when an engine-state notification is fired and cleared by getMonitoringEngineState, so
     * at most one notification is sent per read of the state.
     */
    public static boolean stateNotifyPending;
    /**
     * Same scheme for PICL state; getBlePiclState clears it, and Disconnect clears it so it can
     * notify with the old printer information.
     */
    public static boolean piclStateNotifyPending;

    /**
     * Replaces any earlier listeners instead of adding to them; the copy keeps later changes to
     * the caller's list from reaching the engine.
     */
    public static void addInternalPrinterConnectionListeners(List<InternalPrinterConnectionListener> listeners) {
        internalListeners = new ArrayList<>(listeners);
    }

    /**
     * Returns null, so setEngineState sets its pending flag and returns without invoking anything.
     */
    public static MonitoringAction<BleGenericPrinterInformation> getMonitoringEngineStateChangedHandler() {
        return null;
    }
    /**
     * Returns null, so the PICL notification blocks in monitorPiclState and Disconnect skip their
     * invoke.
     */
    public static MonitoringAction<BleGenericPrinterInformation> getMonitoringEngineBlePiclStateChangedHandler() {
        return null;
    }

    /**
     * Returns the existing connect task when the same initial printer name is connected and not
     * yet disconnected, and an immediate ConnectedToDifferentPrinter result for another name.
     * Otherwise it prepares a connection and blocks until connectWithRetry finishes. The cast
     * needs a BleGenericPrinterInformation and throws for any other PrinterInformation.
     */
    public static Task<BleConnectResult> StartMonitoring(Context context, PrinterInformation printerInformation, PICLService piclService, Boolean appIniting)
    {
        String printerName = printerInformation.getInitialPrinterName();
        BleGenericPrinterInformation i = (BleGenericPrinterInformation)printerInformation;
        byte[] newOwnershipGuidBytes = i.SessionOwnershipGuidAsBytes();
        Arrays.toString(newOwnershipGuidBytes);

        BleMonitoringEngine.piclService = piclService;

        synchronized (lock) {
            //see if we're connected to the right device
            //if we don't have a device yet, try to connect now
            boolean needToConnect = (currentMonitoringEngineConnection == null || connectResultSource == null);

            if(!needToConnect) {
                BleGenericPrinterInformation current = currentMonitoringEngineConnection.getPrinterInformation();
                String currentInitial = current.getInitialPrinterName();
                // Case-sensitive comparison, so names differing only in case count as a different
                // printer.
                if(!currentInitial.equals(printerName)) {
                    //already connected to a different printer; report that
                    Task<BleConnectResult> r = Tasks.forResult(new BleConnectResult(false, BleConnectResult.BleConnectError.ConnectedToDifferentPrinter, false));
                    return r;
                }
                Task<BleConnectResult> r = connectResultSource.getTask();
                //getResult can throw; assume the connect result hasn't happened in that case.
                BleConnectResult connectResult;
                try {
                    connectResult = r.getResult();
                } catch(Exception ex) {
                    // Example: with the connect still pending, this Unknown result is not
                    // Connected, so the catch below marks the device disconnected and a reconnect
                    // is prepared.
                    connectResult = new BleConnectResult(false, BleConnectResult.BleConnectError.Unknown, false);
                }

                BleDisconnectResult disconnectResult;
                try {
                    // This is a static source on BleDeviceConnection, not the engine's own
                    // disconnectResultSource.
                    disconnectResult = BleDeviceConnection.disconnected.getTask().getResult();
                }
                catch (Exception ex) {
                    // the disconnect task has no result yet. If we're connected, we're done.
                    if (connectResult.bleConnectError.equals(BleConnectResult.BleConnectError.Connected)) {
                        return r;
                    }
                    // Otherwise treat the connection as disconnected.
                    BleDeviceConnection.disconnected.trySetResult(new BleDisconnectResult(true, DisconnectReason.NoConnection));
                    // If another thread completed the source first, trySetResult does nothing and
                    // this reads that earlier result instead.
                    disconnectResult = BleDeviceConnection.disconnected.getTask().getResult();
                }
                // Either condition prepares a reconnect, which sets PreparedToConnectAgain and a
                // 1000 ms delay before the first attempt.
                if (disconnectResult.alreadyDisconnected || !connectResult.connected) {
                    i.setAppIniting(appIniting);
                    prepareConnection(context, i, true);
                }
                else {
                    return r;
                }
            }
            else {
                i.setAppIniting(appIniting);
                // No usable connection exists, so this is a first connect with no delay.
                prepareConnection(context, i, false);
            }
        }

        // The connect loop runs on the shared executor, but the loop below spins until it ends, so
        // the caller is held for every retry and its sleeps.
        Runnable abc = BleMonitoringEngine :: connectWithRetry;
        Future<?> handle= ExecutorServiceInstance.instance().submit(abc);
        for(;;) {
            if(handle.isDone()) {
                break;
            }
        }
        // connectWithRetry completes a fresh source after each attempt that yields a task, so once
        // it has returned, this reads the last attempt's result.
        if(connectResultSource.getTask().getResult() != null) {
            return connectResultSource.getTask();
        }
        else {
            return null;
        }
    }

    /**
     * Runs on its own thread until the device's disconnected task completes, checking once a
     * second after the sleep, so an exit can lag by up to a second. Any exception in a pass,
     * including a cleared connection, is swallowed and the loop goes on. After the loop it sets
     * Disconnecting and signals ServiceStatusChanged to each listener.
     */
    public static void monitorPiclState(BleGenericPrinterInformation pi) {
        for (; ; ) {
            try {
                //read PICL status
                Thread.sleep(1000);
                if (BleDeviceConnection.disconnected.getTask().isComplete()) {
                    break;
                }
                synchronized (lock) {
                    // Reading the state re-arms the connection's own PICL notification.
                    piclState = currentMonitoringEngineConnection.getBlePiclStateAndRearm();
                    for(InternalPrinterConnectionListener l : internalListeners) {
                        // Tests the printer information captured when the thread started, not
                        // newPi read below.
                        if (!pi.isPiclEnabled()) {
                            l.BleBiDiPropertiesChanged(pi, piclState);
                        }
                        else {
                            l.BiDiPropertiesChanged();
                        }
                    }
                    BleGenericPrinterInformation newPi = currentMonitoringEngineConnection.getPrinterInformation();

                    // Reentrant on the same lock. It fires only if no PICL notification is still
                    // unread, then holds the flag until getBlePiclState runs.
                    synchronized (lock) {
                        if (!piclStateNotifyPending) {
                            piclStateNotifyPending = true;
                            MonitoringAction<BleGenericPrinterInformation> piclAction = getMonitoringEngineBlePiclStateChangedHandler();
                            if (piclAction != null) {
                                try {
                                    piclAction.invoke(newPi);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                }
            } catch(Exception ex) {
                ;
            }
        }
        setEngineState(pi, MonitoringEngineState.Disconnecting);
        for(InternalPrinterConnectionListener l : internalListeners) {
            l.ServiceStatusChanged();
        }
    }

    /**
     * Returns true only when it has prepared a new connection, which connectWithRetry uses as its
     * retry flag. The caller must have a current connection. The device is disconnected outside
     * the lock. Under the lock the shared fields are then cleared and the token cancelled, and the
     * outcome is chosen: stop, lost ownership, owned by someone else, or reconnect.
     */
    public static boolean Disconnect(BleConnectResult connectResult, boolean recreateConnection) {
        BleGenericPrinterInformation oldPi = currentMonitoringEngineConnection.getPrinterInformation();
        String printerName = oldPi.getInitialPrinterName();
        //clean up the current connection
        //if desired, try to reconnect with the same configuration now
        BleDisconnectResult disconnectResult = null;
        try {
            // A thrown exception is printed and leaves disconnectResult null, which later ends the
            // method without reconnecting.
            disconnectResult = currentMonitoringEngineConnection.Disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (lock) {
            //keep the disconnect result source so it can be completed after the fields are cleared
            TaskCompletionSource<BleDisconnectResult> oldTcs = disconnectResultSource;
            currentMonitoringEngineConnection = null;
            disconnectResultSource = null;

            // Both flags are cleared so the PICL notification below fires even if the last one was
            // never read, and the next setEngineState notifies again.
            stateNotifyPending = false;
            piclStateNotifyPending = false;

            synchronized (lock) {
                if (!piclStateNotifyPending) {
                    piclStateNotifyPending = true;
                    MonitoringAction<BleGenericPrinterInformation> piclAction = getMonitoringEngineBlePiclStateChangedHandler();

                    if (piclAction != null) {
                        try {
                            piclAction.invoke(oldPi);
                        } catch (Exception ex) {
                        }
                    }
                }
            }

            if(cancellationSource != null) {
                try {
                    cancellationSource.cancel();
                } catch(Exception ex) {
                }
            }
            //if a stop was requested or no reconnect is wanted, stop monitoring
            if(stopRequested || !recreateConnection) {
                // Example: a connect result with ownership OwnedBySomeoneElse gives
                // MonitoringStoppedOwnedBySomeoneElse; null or any other ownership gives
                // MonitoringStopped.
                setEngineState(oldPi, connectResult != null && connectResult.ownership == BleConnectResult.Ownership.OwnedBySomeoneElse
                        ? MonitoringEngineState.MonitoringStoppedOwnedBySomeoneElse
                        : MonitoringEngineState.MonitoringStopped);
                // Completes the source taken before the fields were cleared; if the device
                // disconnect threw, the result set here is null.
                oldTcs.trySetResult(disconnectResult);
                return false;
            }
            else {
                if(disconnectResult != null) {
                    // Losing ownership ends monitoring even though a reconnect was requested.
                    if (disconnectResult.disconnectReason == DisconnectReason.OwnershipTakenAway) {
                        setEngineState(oldPi, MonitoringEngineState.MonitoringStoppedLostOwnership);
                        oldTcs.trySetResult(disconnectResult);

                        //record the ownership guid for the printer
                        ownershipGuidsByPrinter.put(printerName, oldPi.getSessionOwnershipGuid().toString());
                        return false;
                    } else  if(connectResult != null && connectResult.ownership == BleConnectResult.Ownership.OwnedBySomeoneElse){
                        setEngineState(oldPi, MonitoringEngineState.MonitoringStoppedOwnedBySomeoneElse);
                        oldTcs.trySetResult(disconnectResult);
                        return false;
                    }
                    else {
                        //there was a disconnect, but it wasn't an ownership thing
                        //build new connection
                        prepareConnection(AppContext.getContext(), oldPi, false);
                        // Returning true keeps connectWithRetry looping on the new connection;
                        // because it was prepared as a first connect, the next attempt has no
                        // delay. The old disconnect source is not completed on this path.
                        return true;
                    }
                }
                else {
                    //the disconnect failed; don't recreate the connection
                }
            }
        }
        // Reached when a reconnect was wanted but the device disconnect threw.
        return false;
    }

    /**
     * Loops until a Connect task reports connected. pi is captured once, while the connection is
     * re-read on each pass. A failed attempt calls Disconnect, which may swap in a new connection
     * for the next pass; without one, the loop ends. If the sleep is interrupted, task stays null
     * and the same connection is tried again.
     */
    public static void connectWithRetry() {
        BleGenericPrinterInformation pi = currentMonitoringEngineConnection.getPrinterInformation();
        boolean retry = true;
        while(retry) {
            Task<BleConnectResult> task = null;
            try {
                if(reconnectDelayMs > 0) {
                    Thread.sleep(reconnectDelayMs);
                }
                // Each attempt reports Connecting again, which notifies only if the last
                // notification has been read.
                setEngineState(pi, MonitoringEngineState.Connecting);
                task = currentMonitoringEngineConnection.Connect();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (task != null) {
                // A new source per attempt means anyone holding an earlier source's task does not
                // see this result; StartMonitoring reads the field after the loop ends.
                connectResultSource = new TaskCompletionSource<>();
                connectResultSource.trySetResult(task.getResult());
                // A connected result ends the loop; otherwise Disconnect decides whether another
                // pass happens.
                if (task.getResult().connected) {
                    Log.i(BleMonitoringEngine.class.getName(), "Printer is connected successfully.");
                    retry = false;
                    setEngineState(pi, MonitoringEngineState.Connected);
                    //take an initial reading
                    piclState = currentMonitoringEngineConnection.getBlePiclStateAndRearm();

                    //poll the PICL state on its own thread
                    class MonitoringState implements Runnable {
                        private BleGenericPrinterInformation pi;
                        public MonitoringState(BleGenericPrinterInformation pi) {
                            this.pi = pi;
                        }
                        public void run()
                        {
                            monitorPiclState(pi);
                        }
                    }
                    // Polling runs on a plain thread, so connectWithRetry can return and release
                    // StartMonitoring while polling goes on.
                    new Thread(new MonitoringState(pi)).start();
                } else {
                    setEngineState(pi, MonitoringEngineState.Disconnecting);
                    // A reconnect is requested unless the printer is owned by someone else or was
                    // not reached. The retries end when Disconnect prepared no new connection.
                    retry = Disconnect(task.getResult(), task.getResult().ownership != BleConnectResult.Ownership.OwnedBySomeoneElse
                            && task.getResult().bleConnectError != BleConnectResult.BleConnectError.ConnectionTimeout);
                    // Logged after Disconnect has already chosen whether to retry.
                    Log.i(BleMonitoringEngine.class.getName(), "Printer is disconnecting...");
                }
            }
        }
    }

    /**
     * Sets the state first, then replaces every per-connection field. Any task a caller took from
     * the old sources stays with the old sources. Clearing stopRequested keeps an earlier stop
     * request from ending the new session.
     */
    public static void prepareConnection(Context context, BleGenericPrinterInformation pi, boolean reconnect)
    {
        setEngineState(pi, reconnect ? MonitoringEngineState.PreparedToConnectAgain: MonitoringEngineState.PreparedToConnect);
        stopRequested = false;
        connectResultSource = new TaskCompletionSource<>();
        disconnectResultSource = new TaskCompletionSource<>();
        cancellationSource = new CancellationTokenSource();
        if(!reconnect) {
            reconnectDelayMs = 0;
        }
        else {
            reconnectDelayMs = 1000;
        }
        // Uses the piclService last stored by StartMonitoring.
        currentMonitoringEngineConnection = new BleDeviceConnection(context, pi, piclService);
        Log.i(BleMonitoringEngine.class.getName(), "New connection set up successfully...");
    }

    /**
     * The state is always recorded, but the handler is called at most once until
     * getMonitoringEngineState clears the flag. Example: Connecting then Connected with no read in
     * between notifies only for Connecting, and a reader then sees Connected. The flag is set
     * before the null-handler check, and handler exceptions are swallowed.
     */
    public static void setEngineState(BleGenericPrinterInformation pi, MonitoringEngineState toState) {
        synchronized (lock) {
            engineState = toState;
            if (stateNotifyPending) {
                return;
            }
            stateNotifyPending = true;
            MonitoringAction<BleGenericPrinterInformation> mecAction = getMonitoringEngineStateChangedHandler();
            if(mecAction == null) {
                return;
            }
            try {
                mecAction.invoke(pi);
            } catch(Exception ex) {
            }
        }
    }

    /**
     * Reading the state re-arms notification. Like getBlePiclState, this takes lock.
     */
    public static MonitoringEngineState getMonitoringEngineState() {
        synchronized (lock) {
            stateNotifyPending = false;
            return engineState;
        }
    }

    /**
     * Clearing the flag lets monitorPiclState's next poll notify again.
     */
    public static BlePiclState getBlePiclState() {
        synchronized (lock) {
            piclStateNotifyPending = false;
            return piclState;
        }
    }


    /**
     * Does not disconnect by itself; it only sets stopRequested and cancels pending operations, so
     * Disconnect later stops instead of reconnecting. The reply is built without waiting for the
     * printer. isAppIniting is not read.
     */
    public static BleDisconnectResult StopMonitoring(String printerName, byte[] ownershipGuid, StopMonitoringStrategy strategy, boolean isAppIniting) {
        synchronized (lock) {
            if (currentMonitoringEngineConnection == null)
            {
                //our connection object is null. We are not currently monitoring.
                return new BleDisconnectResult(true, DisconnectReason.NoConnection);
            }

            BleGenericPrinterInformation pi = currentMonitoringEngineConnection.getPrinterInformation();
            String currName = pi.getInitialPrinterName();
            byte[] currGuid = pi.SessionOwnershipGuidAsBytes();

            // A null name never matches, even when the current name is also null.
            boolean nameEquals = printerName != null ? printerName.equals(currName) : false;
            // Arrays.equals treats two null arrays as equal.
            boolean guidEquals = Arrays.equals(ownershipGuid, currGuid);

            boolean matchesLatestRequest = nameEquals &&
                    guidEquals;
            boolean neverDisconnect = strategy == StopMonitoringStrategy.DontStopIfBeingMonitored;
            boolean alwaysDisconnect = strategy == StopMonitoringStrategy.DontStopIfNotBeingMonitored;
            // Example: DontStopIfBeingMonitored with matching name and guid, or
            // DontStopIfNotBeingMonitored with either one differing, returns IgnoredSinceOk;
            // Always never takes this branch.
            if ((matchesLatestRequest && neverDisconnect) || (!matchesLatestRequest && alwaysDisconnect))
            {
                //do not stop now
                return new BleDisconnectResult(true, DisconnectReason.IgnoredSinceOk);
            }

            // Cancels only on the first request since the last prepareConnection; later calls just
            // set the flag again.
            if (!stopRequested)
            {
                //somebody requested the monitoring engine to stop monitoring. Cancel any pending operations with the printer cancellation token.
                cancellationSource.cancel();
            }

            stopRequested = true;

        }
        // UserDisconnect is returned while the connection may still be open; the actual teardown
        // happens in Disconnect.
        return new BleDisconnectResult(true, DisconnectReason.UserDisconnect);
    }

    /**
     * No connection gives Busy. A different initial printer name, compared case-sensitively, gives
     * WrongPrinter. Both come back through rejected, as the operation's own type. Otherwise the
     * operation is returned unchanged.
     */
    public static <T extends BlePrinterOperation> T validateOperation(PrinterInformation pi, T operation, Function<BlePrinterOperationRequestResult, T> rejected)
    {
        // The check runs under lock, but the operation was already built by the caller from the
        // connection before this runs.
        synchronized (lock) {
            if(currentMonitoringEngineConnection == null) {
                return rejected.apply(BlePrinterOperationRequestResult.Busy);
            }
            BleGenericPrinterInformation current = currentMonitoringEngineConnection.getPrinterInformation();
            //compare the name on the current monitoring engine to the printerInformation
            //if they don't match, return the error
            String currentName = current.getInitialPrinterName();
            String printerName = pi.getInitialPrinterName();
            if(!currentName.equals(printerName)) {
                return rejected.apply(BlePrinterOperationRequestResult.WrongPrinter);
            }

            return operation;
        }
    }




    /**
     * On rejection, the constructor reference builds a new operation that carries only the
     * rejection result.
     */
    public static ClearDismissableErrorsOperation clearDismissableErrors(PrinterInformation pi) {
        return validateOperation(pi, currentMonitoringEngineConnection.clearDismissableErrors(), ClearDismissableErrorsOperation::new);
    }

    /**
     * The same printData supplier goes both to the connection and into the rejection operation.
     */
    public static PrintJobOperation print(PrinterInformation pi, Supplier<ArrayList<Object>> printData) {
        return validateOperation(pi, currentMonitoringEngineConnection.print(printData), result -> new PrintJobOperation(result, printData));
    }

    public static ClearBlePrinterSessionIdentifierOperation clearSessionIdentifierOnPrinter(PrinterInformation pi) {
        return validateOperation(pi, currentMonitoringEngineConnection.clearSessionIdentifier(), ClearBlePrinterSessionIdentifierOperation::new);
    }

    public static CutLabelOperation cutLabel(PrinterInformation pi) {
        return validateOperation(pi, currentMonitoringEngineConnection.cutLabel(), CutLabelOperation::new);
    }

    public static FeedLabelOperation feedLabel(PrinterInformation pi) {
        return validateOperation(pi, currentMonitoringEngineConnection.feedLabel(), FeedLabelOperation::new);
    }

    public static SetPrinterShutdownTimeoutOperation setPrinterShutdownTimeout(PrinterInformation pi, int minutes) {
        // The rejection operation also keeps the requested minutes.
        return validateOperation(pi, currentMonitoringEngineConnection.setPrinterShutdownTimeout(minutes), result -> new SetPrinterShutdownTimeoutOperation(result, minutes));
    }
}
