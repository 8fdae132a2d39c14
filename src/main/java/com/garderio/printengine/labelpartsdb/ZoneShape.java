/*
 * Zone outlines; names must match LabelZoneInfo's Shape attribute exactly.
 */
package com.garderio.printengine.labelpartsdb;

public enum ZoneShape {
    Rectangle,
    Circle,
    RoundedRectangle
}
