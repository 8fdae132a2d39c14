/*
 * Comparison operators for filter criteria, including set membership and pattern matching.
 */
package com.garderio.printengine.udf.databinding.enumerations;

public enum FilterOperator
{
    EQUAL,
    NOT_EQUAL,
    GREATER_THAN,
    LESS_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN_OR_EQUAL,
    IN,
    LIKE
}
