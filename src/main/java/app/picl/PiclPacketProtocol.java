/*
 * Builds outgoing PICL packets (boot get requests, subscription requests and ad hoc get requests)
 * and parses incoming ones, routing their property responses to three fixed handlers and an
 * optional ad hoc one. The expected order is buildBootRequest, then convertResponsesToRequest on
 * the boot reply, which loads the bidi list and builds propertiesByKey, and only then
 * handlePacket, whose dispatch reads that map. Outgoing packets pass from enqueueResponse to
 * awaitResponse through responseQueue and the responseAvailable semaphore. The boot and bidi
 * property lists are static and so are shared by every instance.
 */
package app.picl;

import android.util.Log;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.garderio.printengine.monitoringengine.PICLProperty;
import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.JSONPICLObject;
import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetRequest;
import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetResponse;
import com.garderio.printengine.monitoringengine.constants.PICLProperties;
import com.garderio.printengine.monitoringengine.constants.PacketIdentiferGUID;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Builds and parses PICL JSON packets for a printer session
 */
public final class PiclPacketProtocol
{
    /**
     * Ad hoc marker properties awaiting a reply, keyed by "group:key"; buildAdHocRequest adds
     * entries and dispatchResponses removes them, both while synchronized on this map.
     */
    public final HashMap adHocProperties;

    /**
     * Held while the boot property resource is read into bootProperties.
     */
    public static final Object bootLock = new Object();

    /**
     * Held while the bidi property resource is read into bidiProperties.
     */
    public static final Object bidiLock = new Object();

    /**
     * Boot property list shared by every instance; loaded on the first buildBootRequest and left
     * null if loading fails.
     */
    public static volatile List<PICLProperty> bootProperties;

    /**
     * Bidi property list shared by every instance; it stays null after a failed load, so the next
     * loadBidiProperties call reads the resource again.
     */
    public static List<PICLProperty> bidiProperties;

    /**
     * Counts the packets in responseQueue: enqueueResponse releases one permit per packet and
     * awaitResponse takes one before polling.
     */
    public final Semaphore responseAvailable = new Semaphore(0);

    /**
     * Outgoing packets waiting for the writer worker: boot, subscription and ad hoc requests are
     * queued here. Accessed only while synchronized on itself.
     */
    public final PacketQueue responseQueue = new PacketQueue();

    /**
     * Receives the full response list of every dispatched packet, even when it is empty.
     */
    public final Consumer<List<PropertyGetResponse>> allResponseHandler;

    /**
     * Receives the responses whose getGuid() is a key of propertiesByKey, and only when there is
     * at least one.
     */
    public final Consumer<List<PropertyGetResponse>> bidiResponseHandler;

    /**
     * Receives the responses whose component equals the fixed component identifier tested in
     * dispatchResponses, and only when there is at least one.
     */
    public final Consumer<List<PropertyGetResponse>> componentResponseHandler;

    /**
     * Null outside PiclSession.sendPropertyRequest, which sets it for one request and clears it
     * afterwards; dispatchResponses reads it once into a local.
     */
    public Consumer<List<PropertyGetResponse>> adHocResponseHandler;

    /**
     * Once true it stays true for this instance; it makes buildSubscribeRequest list properties
     * one by one instead of subscribing to all of them.
     */
    public boolean subscribeByProperty = false;

    /**
     * Bidi properties keyed by group-and-property identifier; null until buildSubscribeRequest
     * builds it, and dispatchResponses needs it to be set.
     */
    public HashMap propertiesByKey;

    /**
     * The same map as propertiesByKey, set with it by buildSubscribeRequest. Properties subscribed
     * later are added here, so their responses are routed like the subscribed bidi properties.
     */
    public HashMap propertyCache;

    /**
     * Boot get requests, built on the first buildBootRequest and reused by each later call.
     */
    public ArrayList<PropertyGetRequest> requests;

    /**
     * Filled from the PrinterSerialNumber response seen by buildSubscribeRequest; empty until
     * then.
     */
    public String serialNumber = "";

    /**
     * Loads and caches the bidi property list from resources
     */
    public static List<PICLProperty> loadBidiProperties()
    {
        // The unlocked null check lets the cached path skip the lock.
        if (bidiProperties == null)
        {
            synchronized (bidiLock)
            {
                // try-with-resources closes the resource stream whether parsing succeeds or fails.
                try (InputStream is = PiclPacketProtocol.class.getResourceAsStream("/propertyDBs/PICLBidiProperties.json"))
                {
                    bidiProperties = new ObjectMapper().readValue(is, new TypeReference<List<PICLProperty>>(){});
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // A failed read leaves the cache null and returns null, so
                    // buildSubscribeRequest then produces no packet.
                    return null;
                }
            }
        }

        return bidiProperties;
    }

    /**
     * Converts a list of properties to get requests
     */
    public static ArrayList<PropertyGetRequest> toGetRequests(List<PICLProperty> properties)
    {
        // One get request per property, in list order, built from its component identifier and
        // group-and-property identifier; an empty list gives an empty result, while a null list
        // throws NullPointerException in the loop.
        ArrayList<PropertyGetRequest> getRequests = new ArrayList<>();

        for (PICLProperty prop : properties)
        {
            getRequests.add(new PropertyGetRequest(prop.getComponentIdentifier(), prop.getGroupAndPropertyIdentifier()));
        }

        return getRequests;
    }

    /**
     * Builds the packet that gets the given properties
     */
    public static byte[] buildGetRequest(List<PICLProperty> properties)
    {
        JSONPICLObject getObject = new JSONPICLObject();
        getObject.PropertyGetRequests = toGetRequests(properties);

        // Returns null if serialization fails.
        return serializePacket(getObject);
    }

    /**
     * Serializes and builds the transport packet given a JSONPICLObject request
     */
    public static byte[] serializePacket(JSONPICLObject requestObject)
    {
        // A new ObjectMapper per call, so the method keeps no shared state.
        ObjectMapper objectMapper = new ObjectMapper();

        byte[] serializedObject = new byte[0];

        try
        {
            serializedObject = objectMapper.writeValueAsBytes(requestObject);
            Log.i("serializedObject", new String(serializedObject, StandardCharsets.UTF_8));
        }
        catch (JsonProcessingException e)
        {
            e.printStackTrace();
        }

        // The array is still empty only when writing threw, so that failure is reported as a null
        // packet rather than a header with no body.
        if (serializedObject.length == 0)
            return null;

        // Packet layout: identifier GUID, 4-byte little-endian length at offset 16, JSON from offset 20
        byte[] packet = new byte[serializedObject.length + 20];
        // Encodes the JSON length low byte first: a 300-byte body gives 2C 01 00 00 at offsets 16
        // to 19.
        byte[] sizeInBytes = ByteBuffer.allocate(Integer.BYTES).order(ByteOrder.LITTLE_ENDIAN).putInt(serializedObject.length).array();

        // The GUID is copied from offset 0 and is expected to be 16 bytes long, so that the length
        // field at offset 16 follows it directly.
        System.arraycopy(PacketIdentiferGUID.JSONIdentifierGUID, 0, packet, 0, PacketIdentiferGUID.JSONIdentifierGUID.length);
        System.arraycopy(sizeInBytes, 0, packet, 16, sizeInBytes.length);
        System.arraycopy(serializedObject, 0, packet, 20, serializedObject.length);

        return packet;
    }

    /**
     * Deserializes a response transport packet and dispatches its responses
     */
    public void handlePacket(byte[] value)
    {
        // The first 20 bytes are the GUID and length header; a packet shorter than 20 bytes makes
        // System.arraycopy throw IndexOutOfBoundsException.
        byte[] guidWithSize = new byte[20];
        System.arraycopy(value, 0, guidWithSize, 0, guidWithSize.length);

        byte[] guid = new byte[16];
        System.arraycopy(guidWithSize, 0, guid, 0, 16);

        // The body is everything after the header; the stored length field is not checked against
        // it.
        byte[] jsonObjectData = new byte[value.length - guidWithSize.length];
        System.arraycopy(value, guidWithSize.length, jsonObjectData, 0, jsonObjectData.length);

        Pair<byte[], byte[]> packetValues = new Pair<>(guid, jsonObjectData);

        byte[] responseGuid = packetValues.first;
        byte[] responseData = packetValues.second;

        ObjectMapper objectMapper = new ObjectMapper();

        try
        {
            // Parses the body after the 20-byte header first.
            dispatchResponses(objectMapper.readValue(responseData, new PiclObjectTypeRef()));
        }
        catch (IOException e)
        {
            try
            {
                // If that fails, the whole value is parsed again as bare JSON, which accepts a
                // packet sent with no header; if both attempts fail, the error is printed and
                // nothing is dispatched.
                dispatchResponses(objectMapper.readValue(value, new PiclObjectTypeRef()));
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Splits the responses into lists and hands off to the appropriate handler
     */
    public void dispatchResponses(JSONPICLObject responseObject)
    {
        List<PropertyGetResponse> responses = responseObject.PropertyGetResponses;

        // The bidi, substrate and ad hoc tests are independent, so one response can land in more
        // than one list.
        List<PropertyGetResponse> bidiResponses = new ArrayList<>();
        List<PropertyGetResponse> substrateResponses = new ArrayList<>();
        List<PropertyGetResponse> adHocResponses = new ArrayList<>();

        for (PropertyGetResponse response : responses)
        {
            // Requires propertiesByKey to have been built by buildSubscribeRequest; a null map
            // throws NullPointerException here.
            if (propertiesByKey.containsKey(response.getGuid()))
            {
                PICLProperty property = (PICLProperty)propertiesByKey.get(response.getGuid());
                bidiResponses.add(response);
            }

            // Responses from this one fixed component are the ones passed to
            // componentResponseHandler.
            if (response.getComponent().equals("90AF7DE7-6DB1-45AF-A46F-C66605612E61"))
                substrateResponses.add(response);

            // Locked because buildAdHocRequest adds to this map from the thread that sends the
            // request.
            synchronized (adHocProperties)
            {
                if (adHocProperties.containsKey(response.getGuid()))
                {
                    PICLProperty property = (PICLProperty) propertiesByKey.get(response.getGuid());
                    // Removing the marker means only the first packet carrying it is routed to the
                    // ad hoc handler.
                    adHocProperties.remove(response.getGuid());
                    // Adds the whole packet's response list, not just the marker, so the handler
                    // also gets the replies to the properties requested alongside it.
                    adHocResponses.addAll(responses);
                }
            }
        }

        List[] allLists = new List[]{ bidiResponses, substrateResponses, adHocResponses };

        List<PropertyGetResponse> bidiRequests = allLists[0];
        List<PropertyGetResponse> subsrateRequests = allLists[1];
        List<PropertyGetResponse> adhocRequests = allLists[2];

        // Runs before the filtered handlers, and even when the packet has no responses.
        allResponseHandler.accept(responseObject.PropertyGetResponses);

        if (bidiRequests.size() > 0)
            bidiResponseHandler.accept(bidiRequests);

        if (subsrateRequests.size() > 0)
            componentResponseHandler.accept(subsrateRequests);

        // This handler is set only while an ad hoc request waits; a reply arriving after that is
        // dropped.
        Consumer<List<PropertyGetResponse>> adHocHandler = adHocResponseHandler;
        if (adhocRequests.size() > 0 && adHocHandler != null)
            adHocHandler.accept(adhocRequests);
    }

    /**
     * Builds and serializes a subscription request packet based on the printer's firmware version
     */
    public byte[] buildSubscribeRequest(ArrayList<PropertyGetResponse> responses)
    {
        // Stays null unless a FirmwareDriverName response is present.
        List<PICLProperty> properties = null;
        Boolean isXfer = null;

        for (PropertyGetResponse response : responses)
        {
            if (response.EqualTo(PICLProperties.FirmwareDriverName))
            {
                // Every driver name, M611 included, loads the same bidi property list.
                switch (response.getValue())
                {
                    case "M611":
                    default:
                    {
                        properties = loadBidiProperties();
                        break;
                    }
                }
            }

            if (response.EqualTo(PICLProperties.FirmwareVersion))
            {
                // Takes the part after the last dot as a number: "3.1.106500" gives ".106500",
                // then 106500, which is at least 106434, so isXfer becomes true. A version with no
                // dot makes substring(-1) throw StringIndexOutOfBoundsException, and a non-numeric
                // tail throws NumberFormatException.
                int versionIndexBaseFour = response.getValue().lastIndexOf('.');
                int versionNumberBaseFour = Integer.valueOf(response.getValue().substring(versionIndexBaseFour).replace(".","" ));

                if (versionNumberBaseFour >= 106434)
                {
                    isXfer = true;
                }
            }

            // The last PrinterSerialNumber response in the list wins.
            if (response.EqualTo(PICLProperties.PrinterSerialNumber))
                serialNumber = response.getValue();
        }

        // isXfer is only ever set to true, so non-null means the firmware met the threshold;
        // subscribeByProperty is never cleared here.
        if (isXfer != null)
            subscribeByProperty = true;

        // No driver name response, or the bidi list failed to load, so no subscription can be built.
        if (properties == null)
            return null;

        // Only properties flagged as bidi are kept for routing responses.
        List<PICLProperty> finalProperties = properties.stream().filter(p -> p.getIsBidiProperty()).collect(Collectors.toList());

        // A fresh map on each call, so earlier entries, including those added through
        // propertyCache, are dropped.
        propertiesByKey = new HashMap();
        propertyCache = propertiesByKey;
        for (PICLProperty property : finalProperties)
        {
            // Keyed by group-and-property identifier, the value that dispatchResponses compares
            // with response.getGuid().
            propertiesByKey.put(property.getGroupAndPropertyIdentifier(), property);
        }

        JSONPICLObject subscribeObject = new JSONPICLObject();
        // By-property mode lists every loaded property, not only the bidi ones kept in
        // propertiesByKey; otherwise a single flag asks for all current and new properties.
        if (subscribeByProperty)
            subscribeObject.PropertySubscribeRequests = toGetRequests(properties);
        else
            subscribeObject.SubscribeAllCurrentAndNewProperties = true;

        return serializePacket(subscribeObject);
    }

    /**
     * Builds the boot packet that requests the boot properties, loading them on first use
     */
    public byte[] buildBootRequest()
    {
        // Requests are built only once; later calls, including the reader's retries, resend the
        // same list.
        if (requests == null || requests.size() == 0)
        {
            // bootProperties is static, so after a successful load the resource is not read again
            // by any session.
            if (bootProperties == null)
            {
                synchronized (bootLock)
                {
                    try (InputStream is = PiclPacketProtocol.class.getResourceAsStream("/propertyDBs/PICLBootProperties.json"))
                    {
                        bootProperties = new ObjectMapper().readValue(is, new PropertyListTypeRef());
                    }

                    catch (IOException e)
                    {
                        // On failure bootProperties stays null, and the toGetRequests call below
                        // then throws NullPointerException.
                        e.printStackTrace();
                    }
                }
            }

            requests = toGetRequests(bootProperties);
        }

        JSONPICLObject obj = new JSONPICLObject();
        obj.setPropertyGetRequests(requests);

        return serializePacket(obj);
    }

    /**
     * Deserializes a boot response packet and builds the subscription request from its responses
     */
    public byte[] convertResponsesToRequest(byte[] value)
    {
        // Uses the same header split and bare-JSON fallback as handlePacket, but the parsed
        // responses feed the subscription request instead of the handlers.
        byte[] guidWithSize = new byte[20];
        System.arraycopy(value, 0, guidWithSize, 0, guidWithSize.length);

        byte[] guid = new byte[16];
        System.arraycopy(guidWithSize, 0, guid, 0, 16);

        byte[] jsonObjectData = new byte[value.length - guidWithSize.length];
        System.arraycopy(value, guidWithSize.length, jsonObjectData, 0, jsonObjectData.length);

        Pair<byte[], byte[]> packetValues = new Pair<>(guid, jsonObjectData);

        byte[] responseGuid = packetValues.first;
        byte[] responseData = packetValues.second;

        ObjectMapper objectMapper = new ObjectMapper();

        JSONPICLObject responseObject = null;

        try
        {
            responseObject = objectMapper.readValue(responseData, new PiclObjectTypeRef());
        }
        catch (IOException e)
        {
            try
            {
                responseObject = objectMapper.readValue(value, new PiclObjectTypeRef());
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                responseObject = null;
            }
        }

        // A packet that parses neither way yields no subscription packet.
        if (responseObject == null)
            return null;

        // Also returns null when the responses carry no FirmwareDriverName.
        return buildSubscribeRequest(responseObject.PropertyGetResponses);
    }

    /**
     * Pre-packages a request that contains a guid and property key for the property being requested
     */
    public Pair<Byte[], PICLProperty> buildAdHocRequest(List<PropertyGetRequest> additionalRequests)
    {
        // Three fresh random UUIDs, lower-cased, form a marker property unique to this call.
        String guid = UUID.randomUUID().toString().toLowerCase(Locale.ROOT);
        String group = UUID.randomUUID().toString().toLowerCase(Locale.ROOT);
        String key = UUID.randomUUID().toString().toLowerCase(Locale.ROOT);

        PICLProperty property = new PICLProperty("ad hoc property", guid, group, key);        //Creating a PICLProperty instance so that we have the group and property Guids on hand

        synchronized (adHocProperties)
        {
            // dispatchResponses finds this entry when a response's getGuid() equals the same
            // "group:key" string.
            adHocProperties.put(group + ":" + key, property);
        }

        PropertyGetRequest adHocProperty = new PropertyGetRequest(guid, group + ":" + key);                 //Internal request for the ad hoc property
        ArrayList<PropertyGetRequest> mixedRequests = new ArrayList<>();

        // The marker goes first, ahead of the caller's requests.
        mixedRequests.add(adHocProperty);

        try
        {
            //handling case where additionalRequests is null
            if (additionalRequests != null)
                mixedRequests.addAll(additionalRequests);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            e.getMessage();
        }

        JSONPICLObject picObject = new JSONPICLObject();
        picObject.PropertyGetRequests = mixedRequests;

        // A failed serialization returns null, and the length read below then throws
        // NullPointerException.
        byte[] packetDataBytes = serializePacket(picObject);

        // Boxed into Byte[] for the returned pair; PiclSession unboxes it again before queueing.
        Byte[] packetData = new Byte[packetDataBytes.length];
        for (int i = 0; i < packetDataBytes.length; i++)
        {
            packetData[i] = packetDataBytes[i];
        }

        // The property is returned so the caller can recognise the marker among the replies with
        // EqualTo.
        return new Pair<>(packetData, property);
    }

    /**
     * Adds the response to the incoming responses queue
     */
    public void enqueueResponse(byte[] value)
    {
        // Adding and releasing under the same lock keeps the permit count equal to the queue size,
        // so a thread holding a permit always finds a packet.
        synchronized (responseQueue)
        {
            responseQueue.add(value);
            responseAvailable.release();
        }
    }

    /**
     * Waits for a response to be received up to the timeout period
     */
    public byte[] awaitResponse(CountDownLatch waitHandle)
    {
        try
        {
            // Returns null once the latch has reached zero. Otherwise it takes the next packet as
            // soon as one is queued, waiting up to 250 ms for it.
            if (waitHandle.getCount() == 0)
                return null;
            else if (responseAvailable.tryAcquire(250, TimeUnit.MILLISECONDS))
            {
                // Each permit stands for one queued packet, so this poll gets a packet.
                synchronized (responseQueue)
                {
                    return responseQueue.poll();
                }
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            return null;
        }

        // Timed out with nothing queued; the writer loop calls again.
        return null;
    }

    /**
     * Builds a list of requests for each substrate property
     */
    public static ArrayList buildSubstrateRequests()
    {
        // 45 substrate properties in a fixed order: part and Y numbers, custom and pre-printed
        // flags, size, offset and gaps, cut and sensing flags, area count and validity, then the
        // same seven fields for each of areas 0 to 3.
        return toGetRequests(Arrays.asList(new PICLProperty[] {

                PICLProperties.SubstratePartNumber,
                PICLProperties.SubstrateYNumber,

                PICLProperties.SubstrateIsCustom,
                PICLProperties.SubstrateIsPrePrinted,

                PICLProperties.SubstrateHeight,
                PICLProperties.SubstrateWidth,
                PICLProperties.SubstrateLabelLinerLeftOffset,
                PICLProperties.SubstratePartsAcross,
                PICLProperties.SubstrateVerticalGap,
                PICLProperties.SubstrateHorizontalGap,
                PICLProperties.SubstrateLinerWidth,

                PICLProperties.SubstrateIsDieCut,
                PICLProperties.SubstrateIsContinuous,
                PICLProperties.SubstrateIsGapSensed,
                PICLProperties.SubstrateIsEdgeNotched,

                PICLProperties.SubstrateNumberOfAreas,
                PICLProperties.SubstrateIsInvalid,

                PICLProperties.SubstrateArea0Width,
                PICLProperties.SubstrateArea0Height,
                PICLProperties.SubstrateArea0HorizontalOffset,
                PICLProperties.SubstrateArea0IsPrintable,
                PICLProperties.SubstrateArea0Rotation,
                PICLProperties.SubstrateArea0VerticalOffset,
                PICLProperties.SubstrateArea0Shape,

                PICLProperties.SubstrateArea1Width,
                PICLProperties.SubstrateArea1Height,
                PICLProperties.SubstrateArea1HorizontalOffset,
                PICLProperties.SubstrateArea1IsPrintable,
                PICLProperties.SubstrateArea1Rotation,
                PICLProperties.SubstrateArea1VerticalOffset,
                PICLProperties.SubstrateArea1Shape,

                PICLProperties.SubstrateArea2Width,
                PICLProperties.SubstrateArea2Height,
                PICLProperties.SubstrateArea2HorizontalOffset,
                PICLProperties.SubstrateArea2IsPrintable,
                PICLProperties.SubstrateArea2Rotation,
                PICLProperties.SubstrateArea2VerticalOffset,
                PICLProperties.SubstrateArea2Shape,

                PICLProperties.SubstrateArea3Width,
                PICLProperties.SubstrateArea3Height,
                PICLProperties.SubstrateArea3HorizontalOffset,
                PICLProperties.SubstrateArea3IsPrintable,
                PICLProperties.SubstrateArea3Rotation,
                PICLProperties.SubstrateArea3VerticalOffset,
                PICLProperties.SubstrateArea3Shape,
        }));
    }

    public PiclPacketProtocol(
            Consumer<List<PropertyGetResponse>> allResponseHandler,
            Consumer<List<PropertyGetResponse>> bidiResponseHandler,
            Consumer<List<PropertyGetResponse>> componentResponseHandler)
    {
        this.allResponseHandler = allResponseHandler;
        this.bidiResponseHandler = bidiResponseHandler;
        this.componentResponseHandler = componentResponseHandler;

        // Created here; adHocResponseHandler stays null until a request sets it.
        adHocProperties = new HashMap();
    }
}
