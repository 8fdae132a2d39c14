package com.garderio.printengine.ble;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The compact property protocol of the BLE printers without PICL. A packet is the UTF-8 text of
 * one JSON object, with no header. Requests are written by BleDeviceConnection:
 * {"PropertySubscribeRequests":[{"ID":"0006"},...]} and {"PropertySetRequests":[{"ID":"0004",
 * "Value":"True"}]}. The printer answers with {"PropertyGetResponses":[{"ID":"0006","Status":
 * "Successful","Value":"False"},...]}, Status being Successful, Property Not Found or Property No
 * Longer Available and Value the property's text.
 */
public class JSONApolloPICLObject {
    public final List<CompactPropertyGetResponse> propertyGetResponses = new ArrayList<>();

    public static byte[] encode(String json) {
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Throws an unchecked exception for a packet that is not such a response.
     */
    public static JSONApolloPICLObject parse(byte[] packet) {
        var result = new JSONApolloPICLObject();
        try {
            var responses = new JSONObject(new String(packet, StandardCharsets.UTF_8)).getJSONArray("PropertyGetResponses");
            for (int i = 0; i < responses.length(); i++) {
                JSONObject response = responses.getJSONObject(i);
                result.propertyGetResponses.add(new CompactPropertyGetResponse(
                        response.getString("ID"),
                        response.getString("Status"),
                        response.isNull("Value") ? null : response.getString("Value")));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }

        return result;
    }

    public List<CompactPropertyGetResponse> getPropertyGetResponses() {
        return propertyGetResponses;
    }

    public static class CompactPropertyGetResponse {
        public final String identifier;
        public final String status;
        public final String value;

        public CompactPropertyGetResponse(String identifier, String status, String value) {
            this.identifier = identifier;
            this.status = status;
            this.value = value;
        }
    }
}
