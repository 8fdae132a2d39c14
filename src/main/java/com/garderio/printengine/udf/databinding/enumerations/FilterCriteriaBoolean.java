/*
 * Logical connective between filter criteria: none, AND or OR.
 */
package com.garderio.printengine.udf.databinding.enumerations;

public enum FilterCriteriaBoolean
{
    NONE,
    AND,
    OR
}
