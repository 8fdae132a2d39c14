package com.garderio.api.templates;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A loaded label template: its part, its editable objects and a preview of its labels.
 */
public interface Template {
    /**
     * The part the template was designed for.
     */
    String getPartInfo();

    /**
     * Draws one label of the template.
     *
     * @param labelNumber   zero-based label index
     * @param resolutionDpi resolution of the preview
     * @param desiredPowOf2 size in pixels of the longer side
     */
    Bitmap getPreview(int labelNumber, double resolutionDpi, double desiredPowOf2);

    TemplateObjectData[] getTemplateData();

    /**
     * Loads the given font resources so templates can use them.
     */
    void storeFonts(Context context, int[] fonts);
}
