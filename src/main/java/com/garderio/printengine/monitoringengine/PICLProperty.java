package com.garderio.printengine.monitoringengine;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A PICL property: the component it belongs to and its group and property identifiers, which a
 * request sends together as "group:property". The lists under /propertyDBs are read into it.
 */
public class PICLProperty {

    @JsonProperty("Name")
    public String name;
    @JsonProperty("Component")
    public String componentIdentifier;
    @JsonProperty("Group")
    public String groupIdentifier;
    @JsonProperty("Property")
    public String propertyIdentifier;
    /**
     * Responses to bidi properties go to the session's print queue handler.
     */
    @JsonProperty("IsBidi")
    public boolean isBidiProperty;

    public PICLProperty() {
    }

    public PICLProperty(String name, String componentIdentifier, String groupIdentifier, String propertyIdentifier) {
        this(name, componentIdentifier, groupIdentifier, propertyIdentifier, false);
    }

    public PICLProperty(String name, String componentIdentifier, String groupIdentifier, String propertyIdentifier, boolean isBidiProperty) {
        this.name = name;
        this.componentIdentifier = componentIdentifier;
        this.groupIdentifier = groupIdentifier;
        this.propertyIdentifier = propertyIdentifier;
        this.isBidiProperty = isBidiProperty;
    }

    public String getComponentIdentifier() {
        return componentIdentifier;
    }

    public String getGroupAndPropertyIdentifier() {
        return groupIdentifier + ":" + propertyIdentifier;
    }

    public boolean getIsBidiProperty() {
        return isBidiProperty;
    }
}
