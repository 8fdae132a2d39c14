package com.garderio.api.templates;

/**
 * Kind of a template object.
 */
public enum TemplateObjectType {
    Text,
    StaticText,
    Barcode,
    Rectangle,
    PolyPolyLine,
    Image,
    Other
}
