package app.print.encoder;

/**
 * The offsets are multiplied by the render context scales in renderLabels and added to every label
 * position.
 */
public final class TagPosition {

    /**
     * Gets or sets the horizontal position offset
     */
    public double offsetX;

    /**
     * Gets or sets the vertical position offset
     */
    public double offsetY;
}
