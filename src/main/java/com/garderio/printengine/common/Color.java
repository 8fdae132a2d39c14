package com.garderio.printengine.common;

/**
 * Channels of a packed ARGB int, as android.graphics.Color gives them: 0xAARRGGBB.
 */
public final class Color {

    private Color() {
    }

    public static int alpha(int color) {
        return color >>> 24;
    }

    public static int red(int color) {
        return (color >> 16) & 0xFF;
    }

    public static int green(int color) {
        return (color >> 8) & 0xFF;
    }

    public static int blue(int color) {
        return color & 0xFF;
    }
}
