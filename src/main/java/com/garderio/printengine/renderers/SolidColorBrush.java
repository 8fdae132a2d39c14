package com.garderio.printengine.renderers;

import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Colors;

/**
 * Paints an area with a solid color.
 */
public class SolidColorBrush extends Brush {
    public Color color;

    /**
     * A brush without a color paints transparent.
     */
    public SolidColorBrush() {
        this(Colors.TRANSPARENT);
    }

    public SolidColorBrush(Color color) {
        this.color = color;
    }

    /**
     * Gets the color of this brush.
     * @return the color
     */
    public Color getColor() {
        return color;
    }
}
