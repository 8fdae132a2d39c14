/*
 * Builds three shared dash styles on first use and caches them in static fields, so each getter
 * returns the same DashStyle instance afterwards, and changing its list affects every caller.
 */
package com.garderio.printengine.renderers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Defines common dashed line styles.
 */

public class DashStyles {
    public static DashStyle dash;
    public static DashStyle getDash() {
        if (DashStyles.dash == null)
        {
            // Pattern of a 2.0 dash followed by a 2.0 gap, repeating.
            List<Double> dashes= Arrays.asList(2.0,2.0);
            ArrayList<Double> mydoubleArray = new ArrayList<Double>(dashes);
            DashStyle st=new DashStyle(mydoubleArray);
            DashStyles.dash = st;
        }

        return dash;
    }

    public static DashStyle dot;
    public static DashStyle getDot() {
        if (dot == null)
        {
            // A zero-length dash before each 2.0 gap.
            List<Double> dashes= Arrays.asList(0.0,2.0);
            ArrayList<Double> mydoubleArray = new ArrayList<Double>(dashes);
            DashStyle st=new DashStyle(mydoubleArray);
            DashStyles.dot = st;
        }

        return dot;
    }
    
    public static DashStyle solid;

    public static DashStyle getSolid() {
        if (DashStyles.solid == null) {
            // Solid uses the no-argument constructor, so its Dashes list stays null.
            DashStyles.solid = new DashStyle();
        }
        return solid;
    }
}
