/*
 * Whether a zone prints; names must match the Type attribute exactly.
 */
package com.garderio.printengine.labelpartsdb;

public enum ZoneType {
    Printable,
    Nonprintable
}
