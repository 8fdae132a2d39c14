package com.garderio.printengine.barcodelibrary.renderers;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.renderers.Brush;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.Pen;

/**
 * Draws and measures one kind of barcode model.
 */
public interface IBarcodeRenderer {
    /**
     * Offset of the symbol inside its measured size, e.g. past a quiet zone.
     */
    Point calculatePosition();

    void draw(DrawingContext drawingContext, Brush brush, Pen pen, BarcodeModel model);

    Size measureSize(BarcodeModel model);
}
