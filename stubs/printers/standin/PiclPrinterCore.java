// Stand-in for the PICL core of a Wi-Fi or Bluetooth Classic label printer (M611): answers the
// engine's PICL packets (boot and ad hoc gets, subscriptions) from a small property state that a
// caller can change, pushes changes of subscribed properties, and keeps the print data it receives.
// It knows no transport: a link hands it what arrives and sends what it writes.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garderio.printengine.monitoringengine.PICLProperty;
import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.PropertyGetResponse;
import com.garderio.printengine.monitoringengine.constants.PICLProperties;
import com.garderio.printengine.monitoringengine.constants.PacketIdentiferGUID;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PiclPrinterCore {

    /**
     * One connection to the printer, as its transport sees it.
     */
    public interface Link {
        void send(byte[] packet) throws IOException;
    }

    private static final class Value {
        final String component;
        final String guid;
        String value;

        Value(String component, String guid, String value) {
            this.component = component;
            this.guid = guid;
            this.value = value;
        }
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Value> values = new LinkedHashMap<>();
    /**
     * Keys each link subscribed to; a null set means all current and new properties.
     */
    private final Map<Link, Set<String>> subscriptions = new HashMap<>();
    private final ByteArrayOutputStream printData = new ByteArrayOutputStream();
    private volatile boolean answering = true;

    /**
     * A printer with a loaded die-cut supply, a ribbon, a full battery on AC and no error. The
     * firmware version is new enough for per-property subscriptions. The supply is the M611 part
     * M6-1000x1000 of the parts catalogue (Y number 9611001, one printable 1 x 1 in area); sizes
     * are in thousandths of an inch.
     */
    public PiclPrinterCore() {
        set(PICLProperties.FirmwareDriverName, "M611");
        set(PICLProperties.FirmwareVersion, "1.0.2.106500");
        set(PICLProperties.PrinterSerialNumber, "SN611000001");
        set(PICLProperties.TotalJobsQueued, "0");
        set(PICLProperties.RibbonPartNumber, "R6010");
        set(PICLProperties.RibbonColor, "0");
        set(PICLProperties.RibbonRemainingPercent, "80");
        set(PICLProperties.RibbonIsInvalid, "false");
        set(PICLProperties.SubstratePartNumber, "M6-1000x1000");
        set(PICLProperties.SubstrateYNumber, "9611001");
        set(PICLProperties.SubstrateIsCustom, "false");
        set(PICLProperties.SubstrateIsPrePrinted, "false");
        set(PICLProperties.SubstrateWidth, "1000");
        set(PICLProperties.SubstrateHeight, "1000");
        set(PICLProperties.SubstrateLabelLinerLeftOffset, "0");
        set(PICLProperties.SubstratePartsAcross, "1");
        set(PICLProperties.SubstrateVerticalGap, "125");
        set(PICLProperties.SubstrateHorizontalGap, "0");
        set(PICLProperties.SubstrateLinerWidth, "1000");
        set(PICLProperties.SubstrateIsDieCut, "true");
        set(PICLProperties.SubstrateIsContinuous, "false");
        set(PICLProperties.SubstrateIsGapSensed, "true");
        set(PICLProperties.SubstrateIsEdgeNotched, "false");
        set(PICLProperties.SubstrateNumberOfAreas, "1");
        set(PICLProperties.SubstrateIsInvalid, "false");
        set(PICLProperties.SubstrateLabelColor, "16777215");
        set(PICLProperties.SubstrateRemainingPercent, "90");
        set(PICLProperties.SubstrateIsTearoff, "false");
        set(PICLProperties.SubstrateArea0Width, "1000");
        set(PICLProperties.SubstrateArea0Height, "1000");
        set(PICLProperties.SubstrateArea0HorizontalOffset, "0");
        set(PICLProperties.SubstrateArea0VerticalOffset, "0");
        set(PICLProperties.SubstrateArea0IsPrintable, "true");
        set(PICLProperties.SubstrateArea0Rotation, "0");
        set(PICLProperties.SubstrateArea0Shape, "Rectangle");
        set(PICLProperties.DisplayedErrorBody, "");
        set(PICLProperties.DisplayedErrorRemedy, "");
        set(PICLProperties.DisplayedErrorSeverity, "");
        set(PICLProperties.DisplayedErrorShortTitle, "");
        set(PICLProperties.DisplayedErrorTitle, "");
        set(PICLProperties.BatteryChargePercentage, "100");
        set(PICLProperties.AcConnected, "true");
    }

    private static String key(String component, String guid) {
        return (component + "|" + guid).toUpperCase(Locale.ROOT);
    }

    /**
     * Changes a property and sends the new value to every link subscribed to it.
     */
    public void set(PICLProperty property, String value) {
        String key = key(property.getComponentIdentifier(), property.getGroupAndPropertyIdentifier());
        Value entry;
        List<Link> subscribers = new ArrayList<>();
        synchronized (this) {
            entry = values.get(key);
            if (entry == null) {
                entry = new Value(property.getComponentIdentifier(), property.getGroupAndPropertyIdentifier(), value);
                values.put(key, entry);
            }
            entry.value = value;
            for (Map.Entry<Link, Set<String>> subscription : subscriptions.entrySet()) {
                if (subscription.getValue() == null || subscription.getValue().contains(key))
                    subscribers.add(subscription.getKey());
            }
        }
        if (!answering)
            return;
        for (Link link : subscribers) {
            try {
                link.send(packet(List.of(answer(entry.component, entry.guid))));
            } catch (IOException e) {
                closed(link);
            }
        }
    }

    public synchronized String get(PICLProperty property) {
        Value entry = values.get(key(property.getComponentIdentifier(), property.getGroupAndPropertyIdentifier()));
        return entry == null ? null : entry.value;
    }

    /**
     * A printer that is not answering drops what it receives and pushes nothing.
     */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public synchronized void opened(Link link) {
        subscriptions.put(link, new HashSet<>());
    }

    public synchronized void closed(Link link) {
        subscriptions.remove(link);
    }

    /**
     * Handles one whole PICL packet: identifier, little-endian length, JSON body.
     */
    public void receive(Link link, byte[] packet) throws IOException {
        if (!answering)
            return;
        JsonNode request = mapper.readTree(packet, 20, packet.length - 20);
        List<ObjectNode> responses = new ArrayList<>();
        synchronized (this) {
            for (JsonNode get : request.path("PropertyGetRequests"))
                responses.add(answer(get.path("Component").asText(), get.path("GUID").asText()));

            for (JsonNode subscribe : request.path("PropertySubscribeRequests")) {
                String component = subscribe.path("Component").asText();
                String guid = subscribe.path("GUID").asText();
                Set<String> keys = subscriptions.get(link);
                if (keys != null)
                    keys.add(key(component, guid));
                responses.add(answer(component, guid));
            }

            if (request.path("SubscribeAllCurrentAndNewProperties").asBoolean(false)) {
                subscriptions.put(link, null);
                for (Value entry : values.values())
                    responses.add(answer(entry.component, entry.guid));
            }
        }
        if (!responses.isEmpty())
            link.send(packet(responses));
    }

    /**
     * Keeps print data as it arrives.
     */
    public void receivePrintData(byte[] data, int offset, int length) {
        synchronized (printData) {
            printData.write(data, offset, length);
            printData.notifyAll();
        }
    }

    public byte[] printData() {
        synchronized (printData) {
            return printData.toByteArray();
        }
    }

    /**
     * Waits until at least the given number of print data bytes has arrived, and returns them all.
     */
    public byte[] awaitPrintData(int length, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (printData) {
            while (printData.size() < length && System.currentTimeMillis() < deadline)
                printData.wait(Math.max(1, deadline - System.currentTimeMillis()));
            return printData.toByteArray();
        }
    }

    private synchronized ObjectNode answer(String component, String guid) {
        Value entry = values.get(key(component, guid));
        ObjectNode response = mapper.createObjectNode();
        response.put("Component", component);
        response.put("GUID", guid);
        response.put("Status", entry == null ? PropertyGetResponse.PropertyNotFound : PropertyGetResponse.Successful);
        response.put("Value", entry == null ? "" : entry.value);
        return response;
    }

    private byte[] packet(List<ObjectNode> responses) throws IOException {
        ObjectNode body = mapper.createObjectNode();
        ArrayNode array = body.putArray("PropertyGetResponses");
        array.addAll(responses);
        byte[] json = mapper.writeValueAsBytes(body);
        ByteBuffer packet = ByteBuffer.allocate(20 + json.length).order(ByteOrder.LITTLE_ENDIAN);
        packet.put(PacketIdentiferGUID.JSONIdentifierGUID).putInt(json.length).put(json);
        return packet.array();
    }
}
