/*
 * One property write: component, GUID and new value as strings, written under the keys Component,
 * GUID and Value, with the constructor filling all three directly.
 */
package com.garderio.printengine.monitoringengine.PICLRequestResponseStructs;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PropertySetRequest {
    @JsonProperty("Component")
    public String Component;
    @JsonProperty("GUID")
    public String GUID;
    /**
     * Carries no annotation itself; its getter and setter bind it to the Value key.
     */
    public String Value;

    public PropertySetRequest(String component, String guid, String value) {
        Component = component;
        GUID = guid;
        Value = value;
    }

    @JsonProperty("Component")
    public String getComponent() {
        return Component;
    }

    @JsonProperty("GUID")
    public String getGUID() {
        return GUID;
    }

    @JsonProperty("Value")
    public String getValue() {
        return Value;
    }

    @JsonProperty("Component")
    public void setComponent(String component) {
        Component = component;
    }

    @JsonProperty("GUID")
    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    @JsonProperty("Value")
    public void setValue(String value) {
        Value = value;
    }
}
