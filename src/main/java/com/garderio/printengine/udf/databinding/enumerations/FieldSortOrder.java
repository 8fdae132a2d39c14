/*
 * Direction for ordering field values: ascending or descending.
 */
package com.garderio.printengine.udf.databinding.enumerations;

public enum FieldSortOrder
{
    ASCENDING,
    DESCENDING
}
