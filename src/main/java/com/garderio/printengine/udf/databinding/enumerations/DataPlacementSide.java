/*
 * Selects which design region gets data-bound entities: first, second, or both.
 */
package com.garderio.printengine.udf.databinding.enumerations;

public enum DataPlacementSide {
    Side1,
    Side2,
    Both
}
