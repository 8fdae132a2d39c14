/*
 * Jackson-read answer for one property: its component and GUID identifiers, a status string, the
 * value and display strings, with unknown keys skipped. The helpers compare the response against a
 * PICLProperty and split the GUID, read as group:name, into its two identifiers.
 */
package com.garderio.printengine.monitoringengine.PICLRequestResponseStructs;

import com.garderio.printengine.monitoringengine.PICLProperty;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PropertyGetResponse {
    /**
     * Known values of status, compared as exact strings, so case and spacing must match what the
     * sender writes.
     */
    public static final String Successful = "Successful";
    public static final String PropertyNotFound = "Property Not Found";
    public static final String PropertyNoLongerAvailable = "Property No Longer Available";

    @JsonProperty("GUID")
    public String guid;
    @JsonProperty("Status")
    public String status;
    @JsonProperty("Value")
    public String value;
    @JsonProperty("Component")
    public String component;
    @JsonProperty("ComponentString")
    public String componentString;
    @JsonProperty("GroupString")
    public String groupString;
    @JsonProperty("NameString")
    public String nameString;

    @JsonProperty("Component")
    public String getComponent() {
        return component;
    }

    @JsonProperty("Component")
    public void setComponent(String component) {
        this.component = component;
    }

    @JsonProperty("ComponentString")
    public String getComponentString() {
        return componentString;
    }

    @JsonProperty("ComponentString")
    public void setComponentString(String componentString) {
        this.componentString = componentString;
    }

    @JsonProperty("GroupString")
    public String getGroupString() {
        return groupString;
    }

    @JsonProperty("GroupString")
    public void setGroupString(String groupString) {
        this.groupString = groupString;
    }

    @JsonProperty("GUID")
    public String getGuid() {
        return guid;
    }

    @JsonProperty("GUID")
    public void setGuid(String guid) {
        this.guid = guid;
    }

    @JsonProperty("NameString")
    public String getNameString() {
        return nameString;
    }

    @JsonProperty("NameString")
    public void setNameString(String nameString) {
        this.nameString = nameString;
    }

    @JsonProperty("Status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("Status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("Value")
    public String getValue() {
        return value;
    }

    @JsonProperty("Value")
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Matches when the component equals the property's component identifier and the GUID equals
     * its combined group-and-property identifier, both ignoring case. A null component or GUID
     * here gives false, since equalsIgnoreCase(null) is false; a null property throws.
     */
    public boolean EqualTo(PICLProperty property) {
        return property.getComponentIdentifier().equalsIgnoreCase(getComponent()) &&
                property.getGroupAndPropertyIdentifier().equalsIgnoreCase(getGuid());
    }

    /**
     * Returns the text before the first colon: "12:34" gives "12", and a GUID with no colon is
     * returned whole. A null guid throws.
     */
    public String GetPropertyGroupId() {
        String propertyGroupId = guid.split(":")[0];
        return (propertyGroupId == null) ? "" : propertyGroupId;
    }

    /**
     * Returns the second colon-separated part: "12:34" gives "34", "12:34:56" gives "34", and "12"
     * or "12:" gives "", because split drops trailing empty strings.
     */
    public String GetPropertyNameId() {
        String[] propertyNameId = guid.split(":");
        return (propertyNameId != null && propertyNameId.length >= 2) ? propertyNameId[1] : "";
    }
}
