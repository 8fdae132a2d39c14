package com.garderio.printengine.printing.serialization;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Something the printer does after a page, such as "shear" (cut).
 */
public class JsonPostPrintOperation {
    public static final String OPERATION = "Operation";

    @JsonProperty(OPERATION)
    public final String operation;

    public JsonPostPrintOperation(String operation) {
        this.operation = operation;
    }
}
