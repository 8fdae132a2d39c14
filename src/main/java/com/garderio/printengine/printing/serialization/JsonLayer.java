package com.garderio.printengine.printing.serialization;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One layer of a page: its colour as "R:G:B" (null prints in the printer's own colour) and its
 * image, a base64 LZ4 block of a one-bit bitmap.
 */
public class JsonLayer {
    public static final String COLOR = "Color";
    public static final String DATA = "Data";
    public static final String NAME = "Name";

    @JsonProperty(COLOR)
    public final String color;
    @JsonProperty(DATA)
    public final String data;
    @JsonProperty(NAME)
    public final String name;

    public JsonLayer(String color, String data, String name) {
        this.color = color;
        this.data = data;
        this.name = name;
    }
}
