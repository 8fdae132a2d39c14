package com.garderio.printengine.renderers;

import java.util.Optional;

/**
 * The render overrides renderers use when the caller gives none. Overrides stay null (not set),
 * except the ones renderers read with isPresent() unguarded, which start empty.
 */
public class RenderOverride extends IRenderOverrides {
    /**
     * Print offsets in inches, added to entity positions in Print mode. Shared by every render.
     */
    public static double printOffsetX;
    public static double printOffsetY;
    public static double previewPrintOffsetX;
    public static double previewPrintOffsetY;

    public RenderOverride() {
        grayTemplateObjects = Optional.empty();
        overrideErrorBorderColor = Optional.empty();
        overrideErrorBorderWidth = Optional.empty();
    }

    public static double getPrintOffsetX() {
        return printOffsetX;
    }

    public static double getPrintOffsetY() {
        return printOffsetY;
    }

    public static double getPreviewPrintOffsetX() {
        return previewPrintOffsetX;
    }

    public static double getPreviewPrintOffsetY() {
        return previewPrintOffsetY;
    }
}
