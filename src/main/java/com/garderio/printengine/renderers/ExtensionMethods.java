package com.garderio.printengine.renderers;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Defines extension methods used across the library.
 */
public class ExtensionMethods
{

    /**
     * Read once when the class loads. Later changes to the display metrics are not picked up.
     */
    public static final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

    /**
     * Converts a length in dots to a length in inches.
     * @param length The length (specified in dots) to convert.
     * @return The length converted to inches.
     */
    public static double DotsToInches(double length){
        return DotsToInches(length, 96.0);
    }

    /**
     * Converts a length in dots to a length in inches.
     * @param length The length (specified in dots) to convert.
     * @param dpi The DPI setting can be any value. 96.0 is a common the default value.
     * @return The length converted to inches.
     */
    public static double DotsToInches(double length, double dpi)
    {
        // A dpi of zero gives Infinity or NaN rather than an exception. For example, 192 dots at
        // 96 dpi gives 2 in.
        return length / (dpi);
    }

    /**
     * Converts a length in inches to a length in dots.
     * @param length The length (specified in inches) to convert.
     * @return The length converted to dots.
     */
    public static double InchesToDots(double length){
        return InchesToDots(length, 96.0);
    }

    /**
     * Converts a length in inches to a length in dots.
     * @param length The length (specified in inches) to convert.
     * @param dpi The DPI setting can be any value. 96.0 is a common default value.
     * @return The length converted to dots.
     */
    public static double InchesToDots(double length, double dpi)
    {
        // For example, 0.5 in at 96 dpi gives 48 dots.
        return length * (dpi);
    }

    /**
     * Converts a length in inches to a length in screen dots.
     * @param length The length (specified in inches) to convert.
     * @return The length converted to dots.
     */
    public static double InchesToScreenDots(double length){
        return InchesToScreenDots(length, true);
    }

    /**
     * Converts a length in inches to a length in screen dots.
     * @param length The length (specified in inches) to convert.
     * @param applyDensity Whether the display density is applied.
     * @return The length converted to dots.
     */
    public static double InchesToScreenDots(double length, boolean applyDensity)
    {
	    if(applyDensity){
            // Uses the horizontal dpi for any length. For example, 1 in at xdpi 320 and density 2
            // gives 320 / 2 = 160.
            return (length * displayMetrics.xdpi) / displayMetrics.density;
        }
	    return (length * displayMetrics.xdpi);
    }

    /**
     * Converts a length in points to a length in screen dots.
     * @param length The length (specified in points) to convert.
     * @return The length converted to dots.
     */
    public static double PointsToScreenDots(double length){
        return PointsToScreenDots(length, true);
    }

    /**
     * Converts a length in points to a length in screen dots.
     * @param length The length (specified in points) to convert.
     * @return The length converted to dots.
     */
    public static double PointsToScreenDots(double length, boolean applyDensity)
    {
	    if(applyDensity){
            // 96/72 turns points into 96-dpi dots, independent of xdpi. For example, 12 pt gives
            // 16, and 32 at density 2.
            return ((length*96.0/72)*displayMetrics.density);
        }
	    return ((length*96.0/72));
    }

    /**
     * Converts a length in screen dots to a length in inches.
     * @param length The length (specified in screen dots) to convert.
     * @return The length converted to inches.
     */
    public static double ScreenDotsToInches(double length){
        return ScreenDotsToInches(length, true);
    }

    /**
     * Converts a length in screen dots to a length in inches.
     * @param length The length (specified in screen dots) to convert.
     * @return The length converted to inches.
     */
    public static double ScreenDotsToInches(double length, boolean applyDensity){
        if(applyDensity){
            // Reverses InchesToScreenDots with the same metrics. For example, 160 at xdpi 320 and
            // density 2 gives 1 in.
            return (length / displayMetrics.xdpi) * displayMetrics.density;
        }
        return (length / displayMetrics.xdpi);
    }

    /**
     * Converts a length in part dimension (0.0001 inches) to a length in inches.
     * @param length The length (specified in part dimension) to convert.
     * @return The length converted to inches.
     */
    public static double PartDimensionToInches(double length)
    {
        // For example, 2500 gives 0.25 in and 10000 gives 1 in.
        return ((length / 10000.0));
    }

}
