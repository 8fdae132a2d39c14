/*
 * Pairs a zone's UUID with its bounding Rect; the setters store the given objects directly, so
 * later changes to a passed Rect show through getBounds.
 */
package com.garderio.printengine.labelpartsdb;

import com.garderio.printengine.Types.Rect;

import java.util.UUID;

public class ZoneInfo {
    public UUID zoneID;
    public Rect bounds;

    public UUID getZoneID() {
        return zoneID;
    }

    public void setZoneID(UUID zoneID) {
        this.zoneID = zoneID;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }
}
