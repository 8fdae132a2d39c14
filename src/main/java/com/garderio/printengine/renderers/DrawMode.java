package com.garderio.printengine.renderers;

/**
 * Specifies if drawing occurs to a Designer, or a Printer.
 */
public enum DrawMode {
    /**
     * Draw for design mode.
     */
    Design,
    /**
     * Draw for preview mode.
     */
    Preview,
    /**
     * Draw with printing mode.
     */
    Print,
    /**
     * Draw with cut mode.
     */
    Cut,
    /**
     * Draw for previewing print offsets.
     */
    PreviewPrintOffsets

}
