package com.garderio.printengine.renderers;

import java.util.ArrayList;
import java.util.List;

/**
 *  Provides dash style properties for a specified pen.
 *  The dash style defines a repeating pattern of dashes and gaps that are used to draw a line.
 */

public class DashStyle {
    /**
     * Stays null after the no-argument constructor. DashStyles.getSolid uses that null list to
     * mean solid.
     */
    public ArrayList<Double> Dashes;

    /**
     * Gets the array of doubles that constitute a dash style.
     * @return the dashes
     */
    public ArrayList<Double> getDashes() {
        return this.Dashes;
    }

    /**
     * Sets the array of doubles that constitute a dash style.
     * @param value the dashes
     */
    public void setDashes(ArrayList<Double> value) {
        this.Dashes = value;
    }

    public DashStyle() {
    }

    public DashStyle(List<Double> dashes) {
        // The constructor copies the list, so later changes to the argument do not affect the
        // style. getDashes returns this live list.
        this.Dashes = new ArrayList<Double>(dashes);
    }
}
