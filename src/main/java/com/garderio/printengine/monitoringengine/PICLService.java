/*
 * Runs one PICL printer session at a time. It starts, reuses, replaces or stops that session, and
 * it keeps the properties, bidi properties and print queue that the session reports. Session swaps
 * and map updates happen under `lock`. StartPICLService also serialises whole start calls with
 * serviceSemaphore, and it runs the slow session start after `lock` is released. Each session's
 * callbacks carry that session's instanceId, and the handlers use it to drop responses from a
 * session that has since been replaced. The packet and boot helpers read `session` without locking
 * and use whatever session is current at that moment.
 */
package com.garderio.printengine.monitoringengine;

import android.content.Context;
import android.util.Log;

import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetResponse;
import com.garderio.printengine.monitoringengine.constants.PICLProperties;
import com.garderio.printengine.printinginterface.InternalPrinterConnectionListener;

import app.picl.PiclPacketProtocol;
import app.picl.PiclSession;
import app.picl.PiclSessionCallbacks;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

public class PICLService {

    /**
     * Guards `session`, the three maps and the swap of `listeners`. Session start and disconnect
     * calls are made after it is released.
     */
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * Null until a session is created, and null again only after StopService runs with
     * clearCachedConnection on the same instance. A new session replaces this reference; the old
     * object is only disconnected.
     */
    public PiclSession session = null;

    /**
     * Keyed by getGuid() and filled from subscribe responses. StartPICLService swaps in a fresh
     * map whenever it creates a new session.
     */
    public volatile HashMap<String, PropertyGetResponse> piclProperties = new HashMap<>();
    /**
     * Keyed by getGuid() and filled from event responses. It is reset together with
     * piclProperties.
     */
    public volatile HashMap<String, PropertyGetResponse> bidiProperties = new HashMap<>();
    /**
     * Keyed by a job's group id, or by the value of a property in the queue group. Entries are
     * created and removed by get responses.
     */
    public volatile HashMap<String, PrintQueueEntry> printQueue = new HashMap<>();
    /**
     * Holds a single permit, so a second StartPICLService call blocks until the first has
     * finished, including its unlocked session start.
     */
    public final Semaphore serviceSemaphore = new Semaphore(1);

    /**
     * Never modified in place, only replaced, so the notification loops can iterate it without
     * holding `lock`.
     */
    public ArrayList<InternalPrinterConnectionListener> listeners = new ArrayList<>();

    //region service methods

    public boolean StartPICLService(Context context, ConnectionContext connectionContext, boolean shouldReconnect, boolean allowCachedConnectionUse)  {
        // Returns the start result. It returns true on the cached-connection path, and false on
        // the early reconnect exit or after an interrupt. Exceptions from the start are logged and
        // rethrown once the permit has been released.
        boolean success = false;
        boolean acquired = false;
        try {
            Log.d(PICLService.class.getName(), "Entering {nameof(StartPICLService)}()");
            // The semaphore is taken before `lock`. The acquired flag keeps the finally block from
            // releasing a permit that an interrupted acquire never got.
            serviceSemaphore.acquire();
            acquired = true;
            lock.lock();
            PiclSession prevSession = null;
            PiclSession nextSession = null;
            EnumSet<PiclSessionStartupMode> startupModes;
            try {
                // On reconnect with a live session, that session's own connectionContext overrides
                // the argument. Without a session, the caller's context is used.
                if (shouldReconnect) {
                    if (hasSession()) {
                        startupModes = EnumSet.of(PiclSessionStartupMode.StartNewSession, PiclSessionStartupMode.CloseExistingSession);
                        connectionContext = session.connectionContext;
                    } else {
                        startupModes = EnumSet.of(PiclSessionStartupMode.StartNewSession);
                    }

                    // Returning here still unlocks `lock` and releases the permit through the two
                    // finally blocks.
                    if (connectionContext == null) {
                        if (!allowCachedConnectionUse) {
                            Log.i(getClass().getName(), "Unable to reconnect PICL service: No cached connection context");
                            return false;
                        }
                    }
                } else
                    startupModes = determineStartupModes(connectionContext);

                // If existing connection matches, just connect to that one
                if (startupModes.contains(PiclSessionStartupMode.WaitForExistingSession)) {
                    // A matching session that is already connecting or connected is reused, and
                    // its maps are kept.
                    nextSession = session;
                } else {
                    // The maps are cleared before the new session is published, so the new
                    // session's responses never mix with the old session's entries.
                    piclProperties = new HashMap<>();
                    bidiProperties = new HashMap<>();
                    printQueue = new HashMap<>();
                    if (startupModes.contains(PiclSessionStartupMode.CloseExistingSession))
                        prevSession = session;

                    PiclSessionCallbacks callbacks = new PiclSessionCallbacks();
                    nextSession = new PiclSession(context, connectionContext, callbacks);
                    // The new session is published under `lock` before it starts, so its callbacks
                    // already pass the instanceId checks in the handlers.
                    session = nextSession;

                    // Each handler is bound to this id. Once a later session replaces this one,
                    // its late responses are ignored.
                    final UUID sessionId = nextSession.instanceId;

                    // Routing of responses: session state goes to listeners, event responses go to
                    // bidi properties, get responses go to the print queue, and subscribe
                    // responses go to PICL properties.
                    callbacks.sessionStateHandler = (state) -> onSessionStateChanged(sessionId, state);
                    callbacks.eventResponseHandler = (PropertyResponses) -> ExecuteUpdateBidiPropertiesCallback(sessionId, PropertyResponses);
                    callbacks.getResponseHandler = (PropertyResponses) -> ExecuteUpdatePrintQueuePropertiesCallback(sessionId, PropertyResponses);
                    callbacks.subscribeResponseHandler = (PropertyResponses) -> ExecuteUpdatePiclPropertiesCallback(sessionId, PropertyResponses);
                }
            } finally {
                lock.unlock();
            }

            // On this path the newly created session is stored but not started here. Only the
            // replaced session is disconnected, and the method returns true whatever happens.
            if (allowCachedConnectionUse) {
                // The replaced session is disconnected, keeping its context.
                if (prevSession != null) {
                    try {
                        prevSession.disconnect("StartPICLService", null, false);
                    } catch (Exception err) {
                        Log.e(PICLService.class.getName(), "StartPICLService - disconnect error", err);
                    }
                }
                return true;
            }

            // The session is started outside of the service lock
            try {
                // Example: if the same context is Connecting, WaitForExistingSession applies and
                // startOrWait joins that session. If the context differs, startNewSession first
                // disconnects the old session and then starts the new one.
                success = startupModes.contains(PiclSessionStartupMode.WaitForExistingSession)
                        ? nextSession.startOrWait()
                        : startNewSession(prevSession, nextSession);
            } catch (Exception e) {
                Log.e(PICLService.class.getName(), "start picl service exception", e);
                throw e;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag for callers. success stays false.
            Thread.currentThread().interrupt();
        } finally {
            if (acquired)
                serviceSemaphore.release();
            Log.d(PICLService.class.getName(), "Exiting {nameof(StartPICLService)}()");
        }

        return success;
    }

    public void StopService(boolean clearCachedConnection, boolean stayConnected) {
        Log.d(getClass().getName(), "Entering {nameof(StopService)}()");
        // The current session is captured under `lock`, so the disconnect can run without the lock
        // on a reference that cannot change underneath it.
        PiclSession prevSession = null;
        try {
            lock.lock();
            try {
                if (hasSession()) {
                    prevSession = session;
                } else {
                    // With no session this returns, and the finally block clears nothing because
                    // prevSession is still null.
                    return;
                }
            } finally {
                lock.unlock();
            }

            if (stayConnected)
                // Do not destroy the connection context.
                prevSession.disconnect("StopService", null, false);
            else
                // Destroy the connection context.
                prevSession.disconnect("StopService", null, true);
        } catch (Exception e) {
            // Disconnect errors are only logged. The clearing step in finally still runs after
            // them.
            Log.e(getClass().getName(), "Disconnect error", e);
        } finally {
            if (clearCachedConnection) {
                lock.lock();
                try {// Only null out the session if the instance hasn't changed since disconnecting
                    // If StartPICLService installed another session while this disconnect ran,
                    // that newer session is left in place. Listeners are dropped only together
                    // with the session they were registered for.
                    if (prevSession != null && session == prevSession) {
                        session = null;
                        listeners = new ArrayList<>();
                    }
                } finally {
                    lock.unlock();
                }
            }
            Log.d(getClass().getName(), "Exiting {nameof(StopService)}()");
        }
    }

    /**
     * Always clears the cached session if it is unchanged. stayConnected only picks the disconnect
     * flag.
     */
    public void StopServiceAndClearCachedConnection(boolean stayConnected){
        StopService(true, stayConnected);
    }

    public PICLSessionState getServiceState() {
        // The locks are taken in the order service lock, then session.stateLock, the same order
        // used by SendPrintData and isAlreadyConnected. With no session this reports
        // ReadyToConnect.
        lock.lock();
        try {
            if (hasSession()) {
                try {
                    session.stateLock.lock();
                    return session.sessionState;
                } finally {
                    session.stateLock.unlock();
                }
            }
            return PICLSessionState.ReadyToConnect;
        } finally {
            lock.unlock();
        }
    }

    //endregion

    //region session information

    public ConnectionContext ConnectionContext() {
        lock.lock();
        try {
            // Returns null when there is no session.
            if (!hasSession()) return null;
            return session.connectionContext;
        } finally {
            lock.unlock();
        }
    }

    public String PrinterSerialNumber() {
        // Stays empty unless there is a session in Connecting, Connected or FullyConnected. Any
        // other state leaves the switch without a match.
        String serialNumber = "";

        lock.lock();
        try {
            if (hasSession())
                switch (session.sessionState) {
                    case FullyConnected:
                    case Connected:
                    case Connecting:
                        serialNumber = session.packetProtocol.serialNumber;
                        break;
                }
        }
        finally {
            lock.unlock();
        }

        return serialNumber;
    }

    public byte[] GetBootPacket() {
        byte[] result = null;
        // The field is read once into a local because no lock is held, so the null check and the
        // call both use the same instance. The result is null when there is no session or no
        // protocol.
        PiclSession current = session;
        if (current != null && current.packetProtocol != null)
            result = current.packetProtocol.buildBootRequest();
        return result;
    }

    //endregion

    //region piclService/piclController

    public void DispatchPacket(byte[] packet) {
        // With no session or no protocol, the packet is dropped without notice.
        PiclSession current = session;
        if (current != null)
            if (current.packetProtocol != null)
                current.packetProtocol.handlePacket(packet);
    }

    public byte[] parseBootPropertiesAndBuildSubscribeRequests(byte[] dataBuffer) {
        byte[] request = null;
        // Returns null when there is no session or protocol. Otherwise it returns whatever
        // convertResponsesToRequest builds from the boot response bytes.
        PiclSession current = session;
        if (current != null)
            if (current.packetProtocol != null)
                request = current.packetProtocol.convertResponsesToRequest(dataBuffer);
        return request;
    }

    public boolean SendPrintData(byte[] labelData, boolean isLabelFile) {
        Log.i(getClass().getName(), "Entering PiclService {nameof(SendPrintData)}");
        lock.lock();
        try {
            // Returns false with no session or when the session is not FullyConnected. Otherwise
            // it returns sendPrintJob's result, and the job is sent while `lock` is still held.
            if (!hasSession())
                return false;
            PICLSessionState state;
            try {
                session.stateLock.lock();
                state = session.sessionState;
            } finally {
                session.stateLock.unlock();
            }
            if(state != PICLSessionState.FullyConnected){
                Log.i(getClass().getName(), "Unable to send print data, PICL Service not fully connected");
                return false;
            }
            return session.sendPrintJob(labelData, isLabelFile);
        }
        finally {
            lock.unlock();
            Log.i(getClass().getName(), "Exiting PiclService {nameof(SendPrintData)}");
        }
    }
    //endregion

    //region event handlers

    public boolean isAlreadyConnected(ConnectionContext connectionContext) {
        lock.lock();
        try {
            // Returns true only when the given context equals the current session's context and
            // that session is FullyConnected. A null argument gives false.
            if (!hasSession()) return false;
            if (connectionContext == null) return false;
            if (!session.connectionContext.equals(connectionContext)) return false;
            PICLSessionState state;
            try {
                session.stateLock.lock();
                state = session.sessionState;
            } finally {
                session.stateLock.unlock();
            }
            return state == PICLSessionState.FullyConnected;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Merges subscribe responses into piclProperties. A later response with the same guid
     * overwrites the earlier one. The batch is ignored unless context is the current session's id.
     */
    public void ExecuteUpdatePiclPropertiesCallback(UUID context, ArrayList<PropertyGetResponse> propertyGetResponses) {
        Log.i(getClass().getName(), "{nameof(ExecuteUpdatePiclPropertiesCallback)} ");

        lock.lock();
        try {
            if (!lock.isHeldByCurrentThread())
                throw new IllegalArgumentException("CheckServiceStateLock - The Required Lock Was Not Taken");

            if (hasSession() && session.instanceId == context)
            {
                for (PropertyGetResponse property : propertyGetResponses) {
                    piclProperties.put(property.getGuid(), property);
                }
            }
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Works in two passes. The first pass creates or removes queue entries and subscribes to job
     * details; the second fills entry fields from the same batch. A batch from an outdated session
     * returns early, with no listener call.
     */
    public void ExecuteUpdatePrintQueuePropertiesCallback(UUID context, ArrayList<PropertyGetResponse> propertyGetResponses) {

        Log.i(getClass().getName(), "{nameof(ExecuteUpdatePrintQueuePropertiesCallback)} ");

        lock.lock();
        try {
            if (!lock.isHeldByCurrentThread())
                throw new IllegalArgumentException("CheckServiceStateLock - The Required Lock Was Not Taken");

            if (!hasSession() || session.instanceId != context)
                return;

            for (PropertyGetResponse property : propertyGetResponses) {
                // For properties in this queue group, the value names a job entry. The status
                // "Property No Longer Available" removes that entry. A name id starting with "Job
                // " subscribes to that job's details. Any other name adds an empty entry keyed by
                // the value.
                if (property.GetPropertyGroupId().equals("D3BDA7E5-BDC4-46E4-85F9-286A2602048D")) {
                    if (property.getStatus().equals("Property No Longer Available")) {
                        if (printQueue.containsKey(property.getValue())) {
                            printQueue.remove(property.getValue());
                        } else {
                            Log.w(getClass().getName(), property.getValue() + " not removed from queue - could not be found");
                        }
                    } else if (property.GetPropertyNameId().startsWith("Job ")) {
                        // SUBSCRIBE TO OTHER PROPERTIES
                        ArrayList<PICLProperty> properties;
                        properties = new ArrayList<>();
                        // Seven detail properties are subscribed. Each one gets this job
                        // property's name id as its third constructor argument, and the
                        // subscription is sent while `lock` is held.
                        properties.add(new PICLProperty("External Job Status", "90AF7DE7-6DB1-45AF-A46F-C66605612E61", property.GetPropertyNameId(), "B32A3258-62D1-4E43-8D73-3B352B61B6C8", true));
                        properties.add(new PICLProperty("Job Creator", "90AF7DE7-6DB1-45AF-A46F-C66605612E61", property.GetPropertyNameId(), "CC969A1D-1E79-416A-8644-8EFFC63F87A3", true));
                        properties.add(new PICLProperty("Job External ID", "90AF7DE7-6DB1-45AF-A46F-C66605612E61", property.GetPropertyNameId(), "09ADF412-B765-4E71-A202-E93762F4442F", true));
                        properties.add(new PICLProperty("Job ID", "90AF7DE7-6DB1-45AF-A46F-C66605612E61", property.GetPropertyNameId(), "2F46CD7D-FA0F-40C9-87FE-6128F9DD2BD5", true));
                        properties.add(new PICLProperty("Job Name", "90AF7DE7-6DB1-45AF-A46F-C66605612E61", property.GetPropertyNameId(), "BD3B1263-94AB-47E6-82AB-3146D000EBE6", true));
                        properties.add(new PICLProperty("Job Time", "90AF7DE7-6DB1-45AF-A46F-C66605612E61", property.GetPropertyNameId(), "2FDFC795-7E7B-4BFE-801C-F4B65F976DD3", true));
                        properties.add(new PICLProperty("Job Number of Pages", "90AF7DE7-6DB1-45AF-A46F-C66605612E61", property.GetPropertyNameId(), "9420F174-13FC-4788-89FC-D270F6AC4B9D", true));
                        session.subscribeProperties(properties);
                    } else {
                        // Update list to appropriately reflect print queue size
                        try {
                            if (!printQueue.containsKey(property.getValue())) {
                                printQueue.put(property.getValue(), new PrintQueueEntry());
                            }
                        } catch (Exception ex) {
                            Log.e(getClass().getName(), "Error when adding new PrintQueueEntry to print queue", ex);
                        }
                    }
                } else if (property.GetPropertyGroupId().startsWith("Job ")) {
                    String printQueueEntryGuid = property.GetPropertyGroupId();
                    if (property.getStatus().equals("Property No Longer Available")) {
                        if (printQueue.containsKey(printQueueEntryGuid)) {
                            printQueue.remove(printQueueEntryGuid);
                        }
                    } else {
                        try {
                            if (!printQueue.containsKey(printQueueEntryGuid)) {
                                printQueue.put(printQueueEntryGuid, new PrintQueueEntry());
                            }
                        } catch (Exception ex) {
                            Log.e(getClass().getName(), "Error when adding new PrintQueueEntry to print queue", ex);
                        }
                    }
                }

            }

            // Second run-through to update print queue with responses from the first run-through
            for (PropertyGetResponse property : propertyGetResponses) {
                String printQueueEntryGuid = property.GetPropertyGroupId();
                if (printQueue.containsKey(printQueueEntryGuid)) {
                    PrintQueueEntry pqe = printQueue.get(printQueueEntryGuid);

                    String propertyGuid = property.GetPropertyNameId();

                    if (propertyGuid.equals("B32A3258-62D1-4E43-8D73-3B352B61B6C8")) {
                        PrintJobStatus jobStatus;
                        switch (property.getValue()) {
                            case "Print Pending":
                                jobStatus = PrintJobStatus.PrintPending;
                                break;
                            case "Printing":
                                jobStatus = PrintJobStatus.Printing;
                                break;
                            case "Print Complete":
                                jobStatus = PrintJobStatus.PrintComplete;
                                break;
                            case "Print Error":
                                jobStatus = PrintJobStatus.PrintError;
                                break;
                            default:
                                jobStatus = PrintJobStatus.Unknown;
                                break;

                        }

                        pqe.setJobStatus(jobStatus);
                    } else if (propertyGuid.equals("CC969A1D-1E79-416A-8644-8EFFC63F87A3")) {
                        pqe.setJobCreator(property.getValue());
                    } else if (propertyGuid.equals("09ADF412-B765-4E71-A202-E93762F4442F")) {
                        pqe.setJobExternalId(property.getValue());
                    } else if (propertyGuid.equals("2F46CD7D-FA0F-40C9-87FE-6128F9DD2BD5")) {
                        // Integer.valueOf throws NumberFormatException for a non-numeric value.
                        // That exception leaves the method after the finally block unlocks, and
                        // listeners are then not notified.
                        if (Integer.valueOf(property.getValue()) != null) {
                            pqe.setJobId(Integer.valueOf(property.getValue()));
                        }
                    } else if (propertyGuid.equals("BD3B1263-94AB-47E6-82AB-3146D000EBE6")) {
                        pqe.setJobName(property.getValue());
                    } else if (propertyGuid.equals("2FDFC795-7E7B-4BFE-801C-F4B65F976DD3")) {
                        // Expects exactly 14 digits in the pattern yyyyMMddHHmmss. Any other text
                        // throws DateTimeParseException, which propagates the same way as the
                        // number case.
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss", Locale.ROOT);
                        LocalDateTime.parse(property.getValue(), formatter);
                        if (LocalDateTime.parse(property.getValue(), formatter) != null) {
                            pqe.setJobTime(LocalDateTime.parse(property.getValue(), formatter));
                        }
                    } else if (propertyGuid.equals("9420F174-13FC-4788-89FC-D270F6AC4B9D")) {
                        if (Integer.valueOf(property.getValue()) != null) {
                            pqe.setJobNumberOfPages(Integer.valueOf(property.getValue()));
                        }
                    }

                    // Finally, replace value in printQueue hashmap with new, filled in entry
                    printQueue.put(printQueueEntryGuid, pqe);
                }
            }
        } finally {
            lock.unlock();
        }
        // Listeners are called after `lock` is released. One listener that throws stops the rest
        // of the loop, and the error is only logged.
        try {
            for (InternalPrinterConnectionListener l:
                    listeners) {
                l.PrintQueueChanged();
            }
        }
        catch (Exception ex){

            Log.e(getClass().getName(), "{nameof(ExecuteUpdatePrintQueuePropertiesCallback)} - PrintQueueChanged error", ex);
        }
    }

    /**
     * Stores each event response by guid in bidiProperties. The batch is skipped when context is
     * not the current session's id.
     */
    public void ExecuteUpdateBidiPropertiesCallback(UUID context, ArrayList<PropertyGetResponse> propertyGetResponses) {
        Log.i(getClass().getName(), "{nameof(ExecuteUpdateBidiPropertiesCallback)} ");

        lock.lock();
        try {
            if (!lock.isHeldByCurrentThread())
                throw new IllegalArgumentException("CheckServiceStateLock - The Required Lock Was Not Taken");

            // Only update properties collection if the context is up to date
            if (!hasSession() || session.instanceId != context)
                return;

            for (PropertyGetResponse property : propertyGetResponses) {
                bidiProperties.put(property.getGuid(), property);

                // Request the whole print queue when the queued job count changes
                if (property.EqualTo(PICLProperties.TotalJobsQueued)) {
                    // Sent under `lock` once for each TotalJobsQueued response in the batch, so a
                    // batch holding two such responses sends two requests.
                    session.sendRequest(PiclPacketProtocol.buildGetRequest(Arrays.asList(new PICLProperty[]{PICLProperties.AllJobsGroup})));
                }
            }
        }
        finally {
            lock.unlock();

        }
        try {
            for (InternalPrinterConnectionListener l:
                    listeners) {
                l.BiDiPropertiesChanged();
            }
        }
        catch (Exception ex){
            Log.e(getClass().getName(), "{nameof(ExecuteUpdateBidiPropertiesCallback)} - BiDiPropertiesChanged error", ex);
        }
    }

    private void onSessionStateChanged(UUID context, PICLSessionState state) {
        Log.i(getClass().getName(), "{nameof(ExecuteUpdateSessionStateCallback)} ");
        // Only the id check runs under `lock`. ServiceStatusChanged is called after the lock is
        // released, and only for the current session.
        boolean callBack = false;

        lock.lock();
        try {
            if (!lock.isHeldByCurrentThread())
                throw new IllegalArgumentException("CheckServiceStateLock - The Required Lock Was Not Taken");
            if (hasSession() && session.instanceId == context)
                callBack = true;
        } finally {
            lock.unlock();
        }
        if(callBack) {
            try {
                for (InternalPrinterConnectionListener l:
                        listeners) {
                    l.ServiceStatusChanged();
                }
            }
            catch (Exception ex) {
                Log.e(getClass().getName(), "{nameof(ExecuteUpdateSessionStateCallback)} - ServiceStatusChanged error", ex);
            }
        }
    }

    //endregion

    //region bidiService/piclInterface


    public PropertyGetResponse[] GetLatestBidiProperties() {

        lock.lock();
        try {
            // With no session this returns an empty array, but a live session with no bidi
            // properties yet returns null. The array order follows HashMap iteration order.
            if (!hasSession()) return new PropertyGetResponse[0];
            if (bidiProperties == null || bidiProperties.size() == 0) return null;

            int size = bidiProperties.size();
            PropertyGetResponse[] responses = new PropertyGetResponse[size];
            //noinspection SuspiciousSystemArraycopy
            System.arraycopy(bidiProperties.values().toArray(), 0, responses, 0, size);
            return responses;
        } finally {
            lock.unlock();
        }
    }

    public List<PrintQueueEntry> GetLatestPrintQueue() {
        lock.lock();
        try {
            // Does not check for a session, so entries from the last session remain visible after
            // StopService. The sort uses natural ordering, so PrintQueueEntry must be Comparable.
            // The returned list is new, but the entries are the same objects stored in the map.
            if (printQueue == null) return null;
            List<PrintQueueEntry> printQueueList = new ArrayList<>();
            printQueueList.addAll(printQueue.values());
            List<PrintQueueEntry> sorted = printQueueList.stream().sorted().collect(Collectors.toList());
            return sorted;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns an empty array with no session. getAllProperties runs after `lock` is released,
     * since the reply's callbacks take it.
     */
    public PropertyGetResponse[] RequestPartInformation() {
        Log.i(getClass().getName(), "Entering {nameof(RequestPartInformation)}");
        PiclSession current;
        lock.lock();
        try {
            if (!hasSession()) return new PropertyGetResponse[0];
            current = session;
        } finally {
            // The exit line is logged on both paths, before getAllProperties runs.
            Log.i(getClass().getName(), "Exiting {nameof(RequestPartInformation)}");
            lock.unlock();
        }
        return current.getAllProperties();
    }

    //endregion

    public void addInternalPrinterConnectionListeners(List<InternalPrinterConnectionListener> listeners ){
        // Listeners are appended in the given order, and duplicates are not filtered out.
        lock.lock();
        try {
            // A new list is published so callbacks iterating the old one are not disturbed.
            ArrayList<InternalPrinterConnectionListener> updated = new ArrayList<>(this.listeners);
            updated.addAll(listeners);
            this.listeners = updated;
        } finally {
            lock.unlock();
        }
    }

    public final boolean hasSession() {
        // Does no locking itself. Callers read `session` under `lock` when the result must stay
        // valid.
        return session != null;
    }

    public final EnumSet<PiclSessionStartupMode> determineStartupModes(ConnectionContext connectionContext) {
        // Requires `lock`, because it reads both the session and its state without taking `lock`
        // itself.
        if (!lock.isHeldByCurrentThread())
            throw new IllegalArgumentException("CheckServiceStateLock - The Required Lock Was Not Taken");

        // Cases: no session gives StartNewSession. The same context in Connected, Connecting or
        // FullyConnected gives WaitForExistingSession. Any other state, or a different context,
        // gives CloseExistingSession plus StartNewSession.
        EnumSet<PiclSessionStartupMode> startupModes = EnumSet.noneOf(PiclSessionStartupMode.class);
        if (hasSession()) {
            // A null argument never equals the session's context, so it leads to closing the
            // current session and starting a new one.
            if (session.connectionContext.equals(connectionContext)) {
                switch (session.sessionState) {
                    case Connected:
                    case Connecting:
                    case FullyConnected:
                        Log.i(getClass().getName(), "Connection attempt already in progress - using cached connection task");
                        startupModes.add(PiclSessionStartupMode.WaitForExistingSession);
                        break;
                    default:
                        startupModes = EnumSet.of(PiclSessionStartupMode.CloseExistingSession, PiclSessionStartupMode.StartNewSession);
                        break;
                }
            } else {
                startupModes = EnumSet.of(PiclSessionStartupMode.CloseExistingSession, PiclSessionStartupMode.StartNewSession);
            }
        } else {
            startupModes.add(PiclSessionStartupMode.StartNewSession);
        }
        return startupModes;
    }

    /**
     * A failed disconnect of the old session is logged and does not stop the new start. The method
     * returns false when startOrWait returns false or throws, and true otherwise.
     */
    public static boolean startNewSession(PiclSession prevSession, PiclSession newSession) {
        Log.i(PICLService.class.getName(), "Entering {nameof(StartNewPiclServiceSession)}.");
        try {
            if (prevSession != null) {
                try {
                    prevSession.disconnect("StartNewPiclServiceSession", null, false);
                } catch (Exception err) {
                    Log.e(PICLService.class.getName(), "StartNewPiclServiceSession - disconnect error", err);
                }
            }
            try {
                if (!newSession.startOrWait()) {
                    throw new Exception("could not start picl service session");
                }
            } catch (Exception err) {
                Log.e(PICLService.class.getName(),"{nameof(StartNewPiclServiceSession)} - unexpected error", err);
                return false;
            }
        } finally {
            Log.i(PICLService.class.getName(),"Exiting {nameof(StartNewPiclServiceSession)}.");
        }
        return true;
    }



}
