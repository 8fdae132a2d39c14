package app.picl;

import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetResponse;
import com.garderio.printengine.monitoringengine.PICLSessionState;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Uses java.util.function.Consumer, a different type from the androidx Consumer PiclPacketProtocol takes.
 * Handlers stay null until assigned.
 */
public final class PiclSessionCallbacks
{
    public Consumer<PICLSessionState> sessionStateHandler;

    public Consumer<ArrayList<PropertyGetResponse>> getResponseHandler;

    public Consumer<ArrayList<PropertyGetResponse>> subscribeResponseHandler;

    public Consumer<ArrayList<PropertyGetResponse>> eventResponseHandler;
}
