package com.garderio.api.templates;

/**
 * One object of a template, whose value can be read and set by name.
 */
public interface TemplateObjectData {
    String getName();
    TemplateObjectType getTemplateObjectType();
    String getValue();

    /**
     * Sets the object's value; a barcode value the symbology cannot encode throws InvalidBarcodeData.
     */
    void setValue(String value);
}
