/*
 * Jackson-bound message body carrying lists of property requests and responses plus two
 * all-properties flags. Each list and flag is written under the JSON key named in its annotation.
 * The public field and its getter/setter pair are both bound to that same key. Unknown keys in
 * incoming JSON are skipped rather than failing the read. Under NON_DEFAULT, a null or empty list
 * or a false flag is left out of the written JSON, so a batch carries only the parts that were
 * set.
 */
package com.garderio.printengine.monitoringengine.PICLRequestResponseStructs;

import com.garderio.printengine.common.JsonDataContractBase;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Batch of PICL property get, set and subscribe requests and get responses.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JSONPICLObject extends JsonDataContractBase<JSONPICLObject> {
    /**
     * Null until assigned, so it is omitted from the written JSON unless a caller sets a non-empty
     * list.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("PropertyGetRequests")
    public ArrayList<PropertyGetRequest> PropertyGetRequests;
    /**
     * Subscription requests reuse the get-request shape of component plus GUID, so the same
     * PropertyGetRequest type fits either list.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("PropertySubscribeRequests")
    public ArrayList<PropertyGetRequest> PropertySubscribeRequests;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("PropertySetRequests")
    public ArrayList<PropertySetRequest> PropertySetRequests;

    /**
     * Filled when reading incoming JSON; stays null when the key is absent, so callers must check
     * for null before iterating.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("PropertyGetResponses")
    public ArrayList<PropertyGetResponse> PropertyGetResponses;

    /**
     * Defaults to false; only a true value is written.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("GetAllProperties")
    public boolean GetAllProperties;

    /**
     * Same rule as GetAllProperties: omitted from the output unless set to true.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("SubscribeAllCurrentAndNewProperties")
    public boolean SubscribeAllCurrentAndNewProperties;

    /**
     * Each accessor repeats its field's key and inclusion rule, so field and accessor describe one
     * JSON property with the same omission behaviour.
     */
    @JsonProperty("PropertyGetRequests")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public ArrayList<PropertyGetRequest> getPropertyGetRequests() {
        return PropertyGetRequests;
    }

    @JsonProperty("PropertyGetResponses")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public ArrayList<PropertyGetResponse> getPropertyGetResponses() {
        return PropertyGetResponses;
    }

    @JsonProperty("PropertySetRequests")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public ArrayList<PropertySetRequest> getPropertySetRequests() {
        return PropertySetRequests;
    }

    @JsonProperty("PropertySubscribeRequests")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public ArrayList<PropertyGetRequest> getPropertySubscribeRequests() {
        return PropertySubscribeRequests;
    }

    @JsonProperty("GetAllProperties")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public boolean isGetAllProperties() {
        return GetAllProperties;
    }

    @JsonProperty("SubscribeAllCurrentAndNewProperties")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public boolean isSubscribeAllCurrentAndNewProperties() {
        return SubscribeAllCurrentAndNewProperties;
    }

    @JsonProperty("PropertyGetRequests")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public void setPropertyGetRequests(ArrayList<PropertyGetRequest> propertyGetRequests) {
        this.PropertyGetRequests = propertyGetRequests;
    }

    @JsonProperty("PropertyGetResponses")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public void setPropertyGetResponses(ArrayList<PropertyGetResponse> propertyGetResponses) {
        this.PropertyGetResponses = propertyGetResponses;
    }

    @JsonProperty("PropertySetRequests")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public void setPropertySetRequests(ArrayList<PropertySetRequest> propertySetRequests) {
        this.PropertySetRequests = propertySetRequests;
    }

    @JsonProperty("PropertySubscribeRequests")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public void setPropertySubscribeRequests(ArrayList<PropertyGetRequest> propertySubscribeRequests) {
        this.PropertySubscribeRequests = propertySubscribeRequests;
    }

    @JsonProperty("GetAllProperties")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public void setGetAllProperties(boolean getAllProperties) {
        this.GetAllProperties = getAllProperties;
    }

    @JsonProperty("SubscribeAllCurrentAndNewProperties")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public void setSubscribeAllCurrentAndNewProperties(boolean subscribeAllCurrentAndNewProperties) {
        this.SubscribeAllCurrentAndNewProperties = subscribeAllCurrentAndNewProperties;
    }
}
