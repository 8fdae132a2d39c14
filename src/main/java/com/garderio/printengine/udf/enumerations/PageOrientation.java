/*
 * Lists the page orientation choices, with Default alongside explicit portrait and landscape.
 */
package com.garderio.printengine.udf.enumerations;

public enum PageOrientation {
    Default,
    Portrait,
    Landscape;
}
