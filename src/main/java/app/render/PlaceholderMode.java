/*
 * Selects what a renderer draws in place of an image that has no bitmap.
 */
package app.render;

public enum PlaceholderMode {
    Empty, DrawX, DrawImage, DrawHintText
}
