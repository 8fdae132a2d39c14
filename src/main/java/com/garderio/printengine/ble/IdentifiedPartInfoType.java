package com.garderio.printengine.ble;

/**
 * Whether a part description names a known part or only carries what the printer reported.
 */
public enum IdentifiedPartInfoType {
    PartFound,
    PartNotFound
}
