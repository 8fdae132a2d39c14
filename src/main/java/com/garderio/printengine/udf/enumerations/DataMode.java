/*
 * Names four data modes; no numeric codes are attached, only declaration order.
 */
package com.garderio.printengine.udf.enumerations;

public enum DataMode {
    Name,
    MaxLength,
    LiveData,
    InternalData
}
