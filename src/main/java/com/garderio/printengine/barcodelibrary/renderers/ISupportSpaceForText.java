package com.garderio.printengine.barcodelibrary.renderers;

import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.renderers.Brush;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.udf.enumerations.PositionPoint;

/**
 * A renderer that leaves gaps in its bars for human-readable text, as EAN and UPC symbols do.
 */
public interface ISupportSpaceForText extends IBarcodeRenderer {
    void DrawWithSpaceForText(DrawingContext drawingContext, Brush brush, Pen pen, BarcodeModel model,
                              double segmentHeight, double textHeight, PositionPoint textPosition);

    /**
     * The rectangles the text goes in, left to right.
     */
    Rect[] MeasureSpaceForText(BarcodeModel model, double segmentHeight, double textHeight, PositionPoint textPosition);
}
