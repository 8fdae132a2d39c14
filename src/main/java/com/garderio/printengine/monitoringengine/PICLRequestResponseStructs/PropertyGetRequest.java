/*
 * Holds one property request as a component string and a GUID string, written under the keys
 * Component and GUID.
 */
package com.garderio.printengine.monitoringengine.PICLRequestResponseStructs;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PropertyGetRequest {

    @JsonProperty("Component")
    public String component;
    @JsonProperty("GUID")
    public String guid;

    /**
     * Both values go through the setters, so a change to setter behaviour also applies at
     * construction.
     */
    public PropertyGetRequest(String component, String guid) {
        setComponent(component);
        setGuid(guid);
    }

    @JsonProperty("Component")
    public String getComponent() {
        return component;
    }

    @JsonProperty("Component")
    public void setComponent(String component) {
        this.component = component;
    }

    @JsonProperty("GUID")
    public String getGuid() {
        return guid;
    }

    @JsonProperty("GUID")
    public void setGuid(String guid) {
        this.guid = guid;
    }

}
