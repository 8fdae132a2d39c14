package com.garderio.printengine.labelpartsdb;

/**
 * Names must match the OutputOrientation element text exactly, since loading uses valueOf.
 */
public enum LabelOutputOrientation {
    Portrait,
    Landscape
}
