/*
 * Draws a QrBarcodeModel's grid of boolean modules as filled squares and reports the grid's size,
 * scaling each module by the model's density.
 */
package com.garderio.printengine.barcodelibrary.renderers;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.QrBarcodeModel;
import com.garderio.printengine.renderers.Brush;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.Pen;

public class QrBarcodeRenderer implements IBarcodeRenderer {

  @Override
  public Point calculatePosition() {
    return new Point(0, 0);
  }


  @Override
  public void draw(DrawingContext graphics, Brush currentFill, Pen pen,
                   BarcodeModel model) {
    QrBarcodeModel builtModel = (QrBarcodeModel) model;
    double density = builtModel.getDensity();
    // The first index is the column and the second the row. Each true cell becomes a density-sized
    // square at (x * density, y * density), and false cells draw nothing.
    for (int x = 0; x < builtModel.getPixels().length; x++) {
      for (int y = 0; y < builtModel.getPixels()[x].length; y++) {
        if (builtModel.getPixels()[x][y]) {
          graphics.DrawRectangle(currentFill, pen, new Rect(x * density, y
              * density, density, density));
        }
      }
    }
  }

  /**
   * Width is the column count times density, and height is the length of column 0 times density.
   * The grid therefore needs at least one column, and equal-length columns, for the size to match
   * what draw paints.
   */
  @Override
  public Size measureSize(BarcodeModel model) {
    QrBarcodeModel builtModel = (QrBarcodeModel) model;
    return new Size(builtModel.getDensity()
        * builtModel.getPixels().length,
        builtModel.getDensity()
            * builtModel.getPixels()[0].length);
  }
}
