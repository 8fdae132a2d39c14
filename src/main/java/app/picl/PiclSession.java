/*
 * Drives one printer connection through the states ReadyToConnect, Connecting, Connected,
 * FullyConnected or PrinterNotResponding, Disconnecting and Disconnected, with every change made
 * by tryTransition under stateLock. startOrWait runs connect once on the shared executor. connect
 * picks a Bluetooth or TCP client and does the boot and subscription handshake directly on it. It
 * then starts a reader that dispatches packets through PiclPacketProtocol and a writer that drains
 * its outgoing queue. Ad hoc reads queue a marker request and block on a semaphore until the reply
 * arrives. The one-shot latches and the refused Disconnected-to-Connecting move mean a session
 * cannot be reconnected.
 */
package app.picl;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Pair;

import com.garderio.printengine.common.ExecutorServiceInstance;
import com.garderio.printengine.monitoringengine.BluetoothProtocolHelper;
import com.garderio.printengine.monitoringengine.ConnectionContext;
import com.garderio.printengine.monitoringengine.DroidBluetoothConnectionClientFactory;
import com.garderio.printengine.monitoringengine.IConnectionClient;
import com.garderio.printengine.monitoringengine.IConnectionClientFactory;
import com.garderio.printengine.monitoringengine.PICLProperty;
import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.JSONPICLObject;
import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetRequest;
import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetResponse;
import com.garderio.printengine.monitoringengine.PICLSessionState;
import com.garderio.printengine.udf.serialization.InvalidOperationException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds a PICL connection to a printer: the connection sequence, the read and write
 * worker tasks, ad hoc property requests and the shutdown sequence.
 * Packet serialization, deserialization and queueing are handled by {@link PiclPacketProtocol}.
 */
public final class PiclSession
{
	/**
	 * Static, so one helper supplies session ids to every session.
	 */
	public static final BluetoothProtocolHelper protocolHelper = new BluetoothProtocolHelper();
	public final UUID instanceId = UUID.randomUUID();

    /**
     * Guards changes to sessionState; tryTransition expects the caller to hold it.
     */
    public final ReentrantLock stateLock = new ReentrantLock();
    /**
     * Held while the client is created and connected.
     */
    public final ReentrantLock connectLock = new ReentrantLock();
    /**
     * Lets only one sendPropertyRequest run at a time, since the protocol has a single
     * adHocResponseHandler slot.
     */
    public final ReentrantLock requestLock = new ReentrantLock();
    /**
     * Serializes state callbacks so two threads never run sessionStateHandler at once.
     */
    public final Object statusMonitor = new Object();

	/**
	 * Volatile because the workers and notify methods read it without stateLock; only
	 * tryTransition writes it.
	 */
	public volatile PICLSessionState sessionState = PICLSessionState.ReadyToConnect;

    public Context context;
    /**
     * Null until connect creates it; disconnect reads it once and skips closing a null client.
     */
    public IConnectionClient client = null;
    public final ConnectionContext connectionContext;
    /**
     * Counted down once, by connect's finally or by disconnect; startOrWait callers that find
     * Connecting or Connected wait on it.
     */
    public final CountDownLatch connectLatch = new CountDownLatch(1);
    /**
     * Counted down when disconnect finishes; it also ends the writer's waits and makes later ad
     * hoc requests fail at once.
     */
    public final CountDownLatch disconnectLatch = new CountDownLatch(1);
    /**
     * Set true only at the end of a full handshake and reset to false by disconnect.
     */
    public volatile Boolean connectResult = Boolean.FALSE;
    /**
     * Set before disconnectLatch is counted down, so a waiter that wakes reads true.
     */
    public volatile boolean disconnectSucceeded = false;

    public final PiclSessionCallbacks callbacks;
    public final PiclPacketProtocol packetProtocol;

    public PiclSession(Context ctx, ConnectionContext connectionContext, PiclSessionCallbacks callbacks)
    {
        this.context = ctx;
        this.connectionContext = connectionContext;
        this.callbacks = callbacks;
        // All responses go to subscribeResponseHandler, bidi responses to getResponseHandler and
        // the fixed-component responses to eventResponseHandler.
        this.packetProtocol = new PiclPacketProtocol(
                this::notifyPropertiesChanged,
                this::notifyPropertiesReceived,
                this::notifyPropertyEvents);
    }

	public final boolean startOrWait()
    {
        CountDownLatch blockConnect = null;
        CountDownLatch blockDisconnect = null;
        boolean result = false;

        try
        {
            try
            {
                stateLock.lock();
                // The state decides whether this caller connects, waits or returns at once; a
                // return inside the try still unlocks in the finally.
                switch (sessionState)
                {
                    case ReadyToConnect:
                        // Moving to Connecting first makes later callers wait on connectLatch
                        // instead of starting a second connection.
                        if (!tryTransition(PICLSessionState.Connecting))
                        {
                            checkNotAborted();
                        }
                        break;
                    // A connect is under way or has reached Connected; wait for it to finish or
                    // fail.
                    case Connected:
                    case Connecting:
                        blockConnect = connectLatch;
                        break;
                    // Wait for the teardown in progress to end.
                    case Disconnecting:
                        blockDisconnect = disconnectLatch;
                        break;
                    // Disconnected accepts no move back to Connecting, so a disconnected session
                    // stays unusable.
                    case Disconnected:
                        return false;
                    // The handshake has already finished.
                    case FullyConnected:
                    case PrinterNotResponding:
                        return true;
                    default:
                        throw new InvalidOperationException("invalid state");
                }
            }
            catch (InvalidOperationException e)
            {
                e.printStackTrace();
            }
            finally
            {
                stateLock.unlock();
            }

            if (blockDisconnect == null) {
                if (blockConnect == null) {
                    notifyStateChanged(PICLSessionState.Connecting);

                    // Runs connect on the shared executor and blocks on its result.
                    Callable<Boolean> connectionTask = () -> connect(this.context);
                    result = ExecutorServiceInstance.instance()
                                                    .submit(connectionTask)
                                                    .get();
                }
                else {
                    blockConnect.await();
                }
            }
            else {
                blockDisconnect.await();
            }
        }
        catch (Exception e)
        {
            // An execution failure or an interrupted wait tears the session down without waiting.
            Log.e(PiclSession.class.getName(), "{nameof(StartOrWait)} Connection error", e);
            disconnect("StartOrWait", e, false);
            return false;
        }

        return result;
    }

	public final Boolean connect(Context context)
	{
        try {
            PICLSessionState newState = PICLSessionState.Connected;

            IConnectionClientFactory[] factories = new IConnectionClientFactory[2];
            factories[0] = new DroidBluetoothConnectionClientFactory();
            factories[1] = new TcpConnectionClientFactory();

            // The first factory whose CanCreateClient accepts the context wins, Bluetooth before
            // TCP; if neither does, Optional.get throws NoSuchElementException and the outer catch
            // disconnects.
            IConnectionClientFactory clientFactory
                    = new ArrayList<>(Arrays.asList(factories))
                    .stream()
                    .filter(f -> f.CanCreateClient(this.connectionContext))
                    .findFirst()
                    .get();

            if (clientFactory == null)
            {
                Log.w(PiclSession.class.getName(), "Connection client factory not found");
                throw new Exception("Connection client factory not found");
            }

            try
            {
                connectLock.lock();
                client = clientFactory.CreateConnectionClient(connectionContext);
                // Checked after the client is created and before Connect, so a disconnect begun in
                // the meantime stops the attempt.
                checkNotAborted();

                // Each connection takes a new session id from the shared helper.
                client.Connect(context, protocolHelper.GetNextSessionId());
            } finally { connectLock.unlock(); }

            boolean success = false;

            try
            {
                stateLock.lock();
                // Fails if a disconnect has already moved the state to Disconnecting, in which
                // case no Connected callback is sent.
                success = tryTransition(newState);
            }
            finally
            {
                stateLock.unlock();
            }

            if (success)
            {
                notifyStateChanged(newState);
            }

            // Throws IllegalStateException if a disconnect has started, and the catch below turns
            // that into teardown.
            checkNotAborted();

            // The handshake runs directly on the client before any worker exists: first the boot
            // get request, then its reply.
            byte[] bootRequest = this.packetProtocol.buildBootRequest();

            client.Write(bootRequest);
            byte[] bootResponse = client.Read();

            if (bootResponse != null)
            {
                checkNotAborted();

                // The boot reply carries the driver name, firmware version and serial number that
                // the subscription packet is built from.
                bootRequest = this.packetProtocol.convertResponsesToRequest(bootResponse);

                //write the subscription request
                client.Write(bootRequest);
                // The reply to the subscription goes through handlePacket, so the handlers see the
                // initial property values.
                byte[] readResult = client.Read();

                if (readResult != null) {

                    checkNotAborted();
                    //handle the received data and store it in the session
                    this.packetProtocol.handlePacket(readResult);

                    try {
                        // stateLock is held across the move to FullyConnected and both worker
                        // submissions, so no other transition can come between them.
                        stateLock.lock();
                        checkNotAborted();

                        // Both workers return Runnable only to fit Callable; each returns null.
                        Callable<Runnable> taskA = this::readPackets;
                        Callable<Runnable> taskB = this::writePackets;

                        // The result is not checked here; the checkNotAborted after unlocking
                        // catches a disconnect that got in first.
                        tryTransition(PICLSessionState.FullyConnected);

                        try {
                            ExecutorServiceInstance.instance().submit(taskA);
                        }
                        catch(Exception e)
                        {
                            Log.e(PiclSession.class.getName(), "Read task error", e);
                        }

                        try {
                            ExecutorServiceInstance.instance().submit(taskB);
                        }
                        catch (Exception e)
                        {
                            Log.e(PiclSession.class.getName() + e.getMessage(), "Write task error", e);
                        }

                    }

                    finally {
                        stateLock.unlock();
                    }

                    checkNotAborted();

                    notifyStateChanged(PICLSessionState.FullyConnected);

                    // Set only after the workers have started and FullyConnected has been
                    // announced.
                    connectResult = true;
                } else {
                    // A missing subscription reply is treated like any other failure.
                    throw new Exception("No initial property response");
                }
            }
            else {
                Log.w("SetupPiclSession","No response from boot packet");
                throw new Exception("No response from boot packet");
            }
        } catch (Exception e) {
            // Any failure, including NoSuchElementException and the IllegalStateException from
            // checkNotAborted, tears down without waiting.
            Log.e(PiclSession.class.getName(), "Connection error", e);
            disconnect("connect", e, false);
        } finally { connectLatch.countDown(); }

        try {
            // The latch is already at zero here, so this returns at once.
            connectLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

	    // False after any failure, since disconnect resets it.
	    return connectResult;
	}

    /**
     * Runs until a read fails, or two reads in a row return null while the session is
     * Disconnecting or Disconnected. Always returns null.
     */
    private Runnable readPackets()
	{
		Log.i(PiclSession.class.getName(), "Entering TaskActionThatReadsPiclPackets.");

		try
		{
			//full boot is complete and we can start continuously polling for data
			boolean retryBootReq = false;
			boolean exitThread = false;
			byte[] packet;
			PICLSessionState newState;

			// read loop
			do
			{
				try
				{
					// wait forever for a packet
					Log.d(PiclSession.class.getName(), "TaskActionThatReadsPiclPackets - waiting for response");
					// Blocks until the client returns a packet or null.
					packet = client.Read();
					Log.d(PiclSession.class.getName(), String.format("TaskActionThatReadsPiclPackets - got packet is null = {%s}", (packet  == null)));

					if (packet != null)
					{
						// Any packet returns the session to FullyConnected and re-arms the single
						// retry.
						newState = PICLSessionState.FullyConnected;
						retryBootReq = false;
					}
					else
					{
						// First null read in a row: queue the boot request for the writer and read
						// again without changing state.
						if (retryBootReq == false)
						{
							//null packet means we timed out; retry the boot request
							byte[] bootReq = this.packetProtocol.buildBootRequest();
							this.packetProtocol.enqueueResponse(bootReq);
							retryBootReq = true;
							// In a do-while(true), continue goes straight back to the next read.
							continue;
						}
						else
						{
							// we did a retry so now report PrinterNotResponding
							newState = PICLSessionState.PrinterNotResponding;

							// Second null in a row: report PrinterNotResponding and keep reading,
							// unless a disconnect is under way.
							switch (sessionState)
							{
								case Disconnecting:
								case Disconnected:
									exitThread = true;
									break;
								default:
									exitThread = false;
									break;
							}

							if (exitThread)
								break;
						}
					}

					boolean success = false;

					try
					{
                        stateLock.lock();
						// FullyConnected to FullyConnected is allowed, so every packet read
						// produces a FullyConnected callback; once a disconnect has started, the
						// transition fails and nothing is reported.
						success = tryTransition(newState);
					}
					finally
					{
                        stateLock.unlock();
					}

					if (success)
                        notifyStateChanged(newState);

					if (packet != null)
					{
						Log.d(PiclSession.class.getName(), "TaskActionThatReadsPiclPackets - dispatch response");
						// The response handlers run on this worker thread.
						this.packetProtocol.handlePacket(packet);
						Log.d(PiclSession.class.getName(), "TaskActionThatReadsPiclPackets - done dispatching response");
					}
				}
				catch (Exception e)
				{
					// this may have happened because we shutdown the socket on another thread
                    switch (sessionState) {
                        // A failure during shutdown is expected and is not logged.
                        case Disconnecting:
                        case Disconnected:
                        {
                            break;
                        }
                        default:
                        {
                            Log.e(PiclSession.class.getName(), "Read error", e);
                            break;
                        }
                    }

					// Waits for any disconnect already in progress, then the loop ends.
					this.disconnect("read task", e, true);
					// Any read error ends the reader.
					break;
				}
			} while (true);
		}
		finally
        {
            Log.i(PiclSession.class.getName(), "Exiting TaskActionThatReadsPiclPackets.");
        }
		return null;
	}

	private Runnable writePackets()
	{
        Log.i(PiclSession.class.getName(), "Entering TaskActionThatWritesPiclPackets.");
		boolean exitThread = false;

		try
		{
			// wait until there is something to write
			do
			{
				try {
                    // Returns null once disconnectLatch has reached zero, or when nothing was
                    // queued within 250 ms.
                    byte[] packet = this.packetProtocol.awaitResponse(disconnectLatch);

                    // A packet taken during shutdown is dropped rather than written.
                    switch (sessionState) {
                        case Disconnecting:
                        case Disconnected:
                            exitThread = true;
                    }

                    if (!exitThread && packet != null)
                        client.Write(packet);
                }
				catch (Exception e)
				{
                    switch (sessionState) {
                        case Disconnecting:
                        case Disconnected:
                        {
                            break;
                        }
                        default:
                        {
                            Log.e(PiclSession.class.getName(), "Write thread error", e);
                            break;
                        }
                    }

                    // Waits for the teardown to finish; the next pass then sees Disconnected and
                    // ends the loop.
                    this.disconnect("write task", e, true);
				}
			} while (!exitThread);

			return null;
		}
		finally
		{
			Log.i(PiclSession.class.getName(),"Exiting TaskActionThatWritesPiclPackets.");
		}
	}

    public final boolean tryTransition(PICLSessionState newState)
    {
        // the caller must hold the state lock; a violation is only reported
        try
        {
            if (!stateLock.isHeldByCurrentThread())
                throw new InvalidOperationException("Picl Session State Lock");
        }
        catch (InvalidOperationException e)
        {
            e.printStackTrace();
        }

        // Allowed moves: ReadyToConnect to Connecting or Disconnecting; Connecting to Connected or
        // Disconnecting; Connected to FullyConnected or Disconnecting; FullyConnected and
        // PrinterNotResponding to either of those two or to Disconnecting; Disconnecting to
        // Disconnected. A refused move returns false and leaves the state unchanged.
        switch (sessionState) {
            case ReadyToConnect:
                switch (newState) {
                    case Connecting:
                    case Disconnecting:
                        break;
                    default: {
                        this.logInvalidTransition(newState);
                        return false;
                    }
                }
                break;
            case Connecting:
                switch (newState) {
                    case Connected:
                    case Disconnecting:
                        break;
                    default: {
                        logInvalidTransition(newState);
                        return false;
                    }
                }
                break;
            case Connected:
                switch (newState) {
                    case FullyConnected:
                    case Disconnecting:
                        break;
                    default: {
                        this.logInvalidTransition(newState);
                        return false;
                    }
                }
                break;
            case FullyConnected:
            case PrinterNotResponding:
                switch (newState) {
                    case FullyConnected:
                    case PrinterNotResponding:
                    case Disconnecting:
                        break;
                    default: {
                        logInvalidTransition(newState);
                        return false;
                    }
                }
                break;
            // Disconnected to Disconnected reports success; moves back toward a connected state
            // are refused without a log.
            case Disconnected:
                switch (newState) {
                    case Disconnected:
                        return true;
                    case FullyConnected:
                    case PrinterNotResponding:
                    case Connected:
                    case Connecting:
                        return false;
                    default: {
                        logInvalidTransition(newState);
                        return false;
                    }
                }
            // Disconnecting only moves on to Disconnected; Disconnecting to Disconnecting is
            // logged as invalid.
            case Disconnecting:
                switch (newState) {
                    case Connected:
                    case Connecting:
                    case FullyConnected:
                    case PrinterNotResponding:
                        return false;
                    case Disconnected:
                        break;
                    default: {
                        logInvalidTransition(newState);
                        return false;
                    }
                }
                break;
            default:
                // A state not matched above is logged, and the new state is still applied.
                Log.e(PiclSession.class.getName(), "unexpected state");
        }

        sessionState = newState;
        return true;
    }

    public final void logInvalidTransition(PICLSessionState newState)
    {
        Log.w(PiclSession.class.getName(), String.format("Cannot Transition from %s to %s", this.sessionState.toString(), newState.toString()));
    }

    public final boolean disconnect(String reason, Exception error, boolean wait)
    {
        CountDownLatch waitForLatch = null;
        boolean waitResult = false;
        boolean isWaiting = false;

        Log.d(PiclSession.class.getName(), String.format("Entering {nameof(DisconnectAsync)}() %s", reason));
        try
        {
            try
            {
                stateLock.lock();

                // A caller that finds neither Disconnecting nor Disconnected moves the state to
                // Disconnecting and does the teardown; once the state is Disconnected, callers
                // return true at once.
                switch (sessionState) {
                    case Disconnected:
                        return true;
                    case Disconnecting:
                        waitForLatch = disconnectLatch;
                        break;
                    default:
                        Log.i(PiclSession.class.getName(), String.format("Starting Disconnection Process -  %s", reason));
                        tryTransition(PICLSessionState.Disconnecting);
                        break;
                }
            } finally {
                stateLock.unlock();
            }

            if (waitForLatch != null) {

                if (error == null)
                    Log.w(PiclSession.class.getName(), String.format("Disconnection Triggered By Exception - %s", reason));
                else
                    Log.i(PiclSession.class.getName(), String.format("Waiting For Disconnection Process To Finish - %s [%s]", reason, error.getMessage()));

                // With wait set, the caller blocks until the teardown finishes and returns its
                // result.
                if (wait)
                {
                    waitForLatch.await();
                    waitResult = this.disconnectSucceeded;
                    isWaiting = true;
                }
                else
                {
                    CountDownLatch waitLatch = waitForLatch;

                    ExecutorServiceInstance.instance().submit(() -> {
                        waitLatch.await();
                        return this.disconnectSucceeded;
                    });
                }
            }

            if (isWaiting)
                return waitResult;

            // Announces Disconnecting before the client is closed.
            notifyStateChanged(PICLSessionState.Disconnecting);

            if (error != null)
            {
                Log.w(PiclSession.class.getName(), String.format("Disconnection Triggered By Exception - %s [%s]", reason, error.getMessage()));
            }

            try
            {
                // Read once so that the null check and the call see the same client; a session
                // torn down before connect created a client skips this.
                IConnectionClient currentClient = this.client;
                if (currentClient != null)
                    currentClient.Disconnect();
            }
            catch (Exception er)
            {
                // A close failure is only logged, so the state still reaches Disconnected.
                Log.e(PiclSession.class.getName(), "Client Connection Disconnect error", er);
            }

            PICLSessionState disconnectedState = PICLSessionState.Disconnected;

            boolean stateChangeResult;
            try
            {
                stateLock.lock();
                stateChangeResult = this.tryTransition(disconnectedState);
            }
            finally
            {
                stateLock.unlock();
            }

            // Wakes anyone still waiting on the connection with a false result.
            connectResult = false;
            this.connectLatch.countDown();

            // Set before the count-down so waiters read true; the count-down also releases the
            // writer and makes later ad hoc requests fail at once.
            this.disconnectSucceeded = true;
            this.disconnectLatch.countDown();

            this.notifyStateChanged(disconnectedState);

            return true;
        }
        catch (InterruptedException e) {
            // An interrupted wait prints the trace and falls through to return true.
            e.printStackTrace();
        }
        finally
        {
            Log.d(PiclSession.class.getName(), String.format("Exiting {nameof(DisconnectAsync)}() [%s]", reason));
        }
        return true;
    }

    public final boolean sendPrintJob(byte[] data, boolean connect)
    {
        Log.i(PiclSession.class.getName(), "Entering {nameof(SendPrintData)}");
        try {

            boolean bytesWrittenSuccessfully = false;
            boolean fullyConnected;

            try {
                stateLock.lock();

                // Only FullyConnected allows printing; PrinterNotResponding and every other state
                // refuse.
                fullyConnected = this.sessionState == PICLSessionState.FullyConnected;
                if (!fullyConnected) {
                    Log.i(PiclSession.class.getName(), "Unable to send print data - The PICL Service Session is not fully connected");
                }
            } finally {
                stateLock.unlock();
            }

            if (fullyConnected) {
                // The write runs outside stateLock, so a disconnect can start while data is being
                // sent.
                bytesWrittenSuccessfully = client.SendPrintData(this.context, data);

                if (!connect)
                    return bytesWrittenSuccessfully;
            }

        } finally {
            Log.i(PiclSession.class.getName(), "Exiting {nameof(SendPrintData)}");
        }
        return false;
    }

    public final void notifyStateChanged(PICLSessionState state) {
        synchronized (this.statusMonitor) {
            // A notification whose state is no longer the current one is dropped.
            if (this.sessionState == state) {
                try {
                    this.callbacks.sessionStateHandler.accept(state);
                } catch (Exception e) {
                    // Callback failures, including a null sessionStateHandler, are logged and do
                    // not reach the caller.
                    Log.e(PiclSession.class.getName(), "ServiceStatusChanged error", e);
                }
            }
        }
    }

    public final void notifyPropertiesChanged(List<PropertyGetResponse> changedProperties) {
        // Fed by the protocol's all-responses handler.
        if (this.callbacks != null)
            this.callbacks.subscribeResponseHandler.accept((ArrayList<PropertyGetResponse>) changedProperties);
    }

    /**
     * Fed by the protocol's bidi handler.
     */
    public final void notifyPropertiesReceived(List<PropertyGetResponse> receivedCoreProperties) {
        if (this.callbacks != null)
            this.callbacks.getResponseHandler.accept((ArrayList<PropertyGetResponse>) receivedCoreProperties);
    }

    public final void notifyPropertyEvents(List<PropertyGetResponse> printerEvents) {
        // Fed by the protocol's handler for the fixed component.
        if (this.callbacks != null)
            this.callbacks.eventResponseHandler.accept((ArrayList<PropertyGetResponse>) printerEvents);
    }

    /**
     * A Disconnecting or Disconnected state prints a stack trace and throws
     * IllegalStateException, so callers stop.
     */
    public final void checkNotAborted() {
        try {
            if (this.sessionState == PICLSessionState.Disconnected || this.sessionState == PICLSessionState.Disconnecting)
                throw new Exception("Connection Aborted Due To Disconnect");
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Queues a request packet for the write worker; its responses are dispatched like any other.
     */
    public final void sendRequest(byte[] request)
    {
        this.packetProtocol.enqueueResponse(request);
    }

    public final void subscribeProperties(ArrayList<PICLProperty> listOfSettings)
    {
        // cache every property that is not known yet
        for (PICLProperty property : listOfSettings) {
            // propertyCache must already exist, so this works only after buildSubscribeRequest has
            // run in the handshake; a null cache throws NullPointerException.
            if (!this.packetProtocol.propertyCache.containsKey(property.getGroupAndPropertyIdentifier())) {
                this.packetProtocol.propertyCache.put(property.getGroupAndPropertyIdentifier(), property);
            }
        }

        JSONPICLObject subData = new JSONPICLObject();
        // The subscription lists every given property, including those already cached.
        subData.PropertySubscribeRequests = PiclPacketProtocol.toGetRequests(listOfSettings);

        byte[] subRequest = PiclPacketProtocol.serializePacket(subData);

        // Queued for the writer like any other request; replies are routed through the updated
        // cache.
        this.packetProtocol.enqueueResponse(subRequest);
    }

    public final Pair<Boolean, List<PropertyGetResponse>> sendPropertyRequest(List<PropertyGetRequest> listOf)
    {
        PICLProperty piclProperty;
        Byte[] requestData;
        List<PropertyGetResponse> receivedProperties = new ArrayList<>();
        boolean result = false;

        try
        {
            // Held for the whole call, so concurrent requests queue behind one another.
            this.requestLock.lock();

            PICLSessionState tState;

            AtomicReference<List<PropertyGetResponse>> results = new AtomicReference<>();

            try
            {
                this.stateLock.lock();
                // The state is sampled once; a later disconnect is caught by the latch check
                // below.
                tState = this.sessionState;
            }
            finally
            {
                this.stateLock.unlock();
            }

            switch (tState)
            {
                case PrinterNotResponding:
                case FullyConnected:
                    break;
                default:
                    // results has not been set yet, so the list in this pair is null.
                    return new Pair<>(false, results.get()); //noop
            }

            Semaphore signal = new Semaphore(0);

            try
            {
                Pair<Byte[], PICLProperty> packetize = this.packetProtocol.buildAdHocRequest(listOf);

                requestData = packetize.first;
                piclProperty = packetize.second;

                // Installed before the packet is queued, so an early reply is not missed. The
                // handler receives a whole packet's responses and keeps them only if the marker
                // property is among them.
                this.packetProtocol.adHocResponseHandler = x ->
                {
                    for (PropertyGetResponse p : x) {
                        if (p.EqualTo(piclProperty)) {
                            results.set(x);
                            signal.release();
                            break;
                        }
                    }
                };

                //get the byte array
                int requestSize = requestData.length;
                // Unboxes the request back into a byte array for the queue.
                byte[] dataCopy = new byte[requestSize];
                for (int i = 0; i < requestData.length; i++)
                    dataCopy[i] = requestData[i];

                this.packetProtocol.enqueueResponse(dataCopy);

                // Fails at once after a disconnect, else waits up to 10 s for the response.
                Duration time = Duration.ofSeconds(10);

                // The latch is checked once, before waiting; a disconnect during the wait ends in
                // the timeout.
                if (this.disconnectLatch.getCount() == 0)
                    return new Pair<>(false, new ArrayList<>());

                // Waits up to 10000 ms for the handler's release; when it comes in time, results
                // holds the reply batch.
                if (signal.tryAcquire(time.toMillis(), TimeUnit.MILLISECONDS))
                {
                    result = true;
                    receivedProperties = results.get();
                }

                if (!result)
                    return new Pair<>(false, new ArrayList<>());
                else
                    return new Pair<>(true, receivedProperties);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                return new Pair<>(false, new ArrayList<>());
            }
            finally
            {
                // Cleared on every exit path, including the early returns above.
                this.packetProtocol.adHocResponseHandler = null;
                // signal is local to this call, so the extra permit has no effect after return.
                signal.release();
            }
        }
        finally
        {
            this.requestLock.unlock();
        }
    }

    public final PropertyGetResponse[] getAllProperties()
    {
        PropertyGetResponse[] test = new PropertyGetResponse[0];

        // Requests the 45 substrate properties as one ad hoc batch.
        ArrayList<PropertyGetRequest> requests = PiclPacketProtocol.buildSubstrateRequests();

        Pair<Boolean, List<PropertyGetResponse>> executed = this.executeRequest(requests);

        // A null list, as from a session that is not connected, gives an empty array; otherwise
        // toArray sizes a new array to fit.
        return executed.second == null ? test : executed.second.toArray(test);
    }

    public final Pair<Boolean, List<PropertyGetResponse>> executeRequest(ArrayList<PropertyGetRequest> requests)
    {
        // The outer task submits sendPropertyRequest as a second task and blocks on it, so each
        // call holds two executor threads while it waits.
        Callable<Pair<Boolean, List<PropertyGetResponse>>> piclRequestTask = () -> {
            try {
                return ExecutorServiceInstance.instance().submit(() -> sendPropertyRequest(requests)).get();

            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                Log.e(PiclSession.class.getName(), "PiclRequestTask error", e);
                // sendPropertyRequest threw; the type of the returned list tells this path apart
                // from the others.
                return new Pair<>(false, new ExecutionFailureList());
            } catch (Exception e) {
                Log.e(PiclSession.class.getName(), "PiclRequestTask error", e);
                // Any other failure, such as an interrupted wait.
                return new Pair<>(false, new RequestFailureList());
            }
        };

        try {
            return ExecutorServiceInstance.instance()
                    .submit(() -> piclRequestTask.call())
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the outer task itself failed or its wait was interrupted.
        return new Pair<>(false, new PropertyResponseList());
    }

}
