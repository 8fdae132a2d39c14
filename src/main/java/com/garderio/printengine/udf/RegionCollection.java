/*
 * Keeps the regions of one design in a Vector and adds a second monitor, lock. The overridden
 * clear, insert, remove and set methods take lock inside the Vector's own synchronization.
 * clone(assignNewIDs) builds a new collection holding a clone of each region, and setOwnerDesign
 * stores the design and pushes it to every region.
 */
package com.garderio.printengine.udf;

import java.util.Vector;

/// Collection of Regions belonging to a Design
public class RegionCollection extends Vector<Region> {
    public RegionCollection() {
    }

    public final Object lock = new Object();

    /**
     * Synchronized overrides take the Vector's monitor first and then lock; clone and
     * setOwnerDesign take only lock.
     */
    @Override
    public synchronized void clear() {
        synchronized (lock) {
            super.clear();
        }
    }

    @Override
    public RegionCollection clone() {
        return clone(false);
    }

    /**
     * The flag is passed on to each region's clone. The new collection's own ownerDesign stays
     * null, while each cloned region keeps the original's design.
     */
    public RegionCollection clone(boolean assignNewIDs) {
        synchronized (lock) {
            RegionCollection newCollection = new RegionCollection();

            for (Region region : this) {
                newCollection.add(region.clone(assignNewIDs));
            }

            return newCollection;
        }
    }

    public Design ownerDesign;

    public Design getOwnerDesign() {
        synchronized (lock) {
            return ownerDesign;
        }
    }

    @Override
    public synchronized void insertElementAt(Region obj, int index) {
        synchronized (lock) {
            super.insertElementAt(obj, index);
        }
    }

    @Override
    public synchronized void removeElementAt(int index) {
        synchronized (lock) {
            super.removeElementAt(index);
        }
    }

    @Override
    public synchronized void setElementAt(Region obj, int index) {
        synchronized (lock) {
            super.setElementAt(obj, index);
        }
    }

    public void setOwnerDesign(Design design) {

        synchronized (lock) {
            ownerDesign = design;
            for (Region region : this) {
                region.setOwnerDesign(design);
            }
        }
    }
}
