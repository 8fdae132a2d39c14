package com.garderio.printengine.barcodelibrary.datamartrix;

import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.DataMatrixModel;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.renderers.IBarcodeRenderer;
import com.garderio.printengine.renderers.Brush;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.Pen;

/**
 * Sizes are in blocks; quietZone counts blocks on each side.
 */
public class DataMatrixBarcodeRenderer implements IBarcodeRenderer {
    public DataMatrixBarcodeRenderer(double blockWidth, double blockHeight, int quietZone)
    {
        this.setBlockWidth(blockWidth);
        this.setBlockHeight(blockHeight);
        this.setQuietZoneSize(quietZone);
    }

    /**
     * Gets or sets the width of the data matrix block.
     */
    public double getBlockWidth(){
        return this.blockWidth;
    }
    public void setBlockWidth(double value){
        this.blockWidth = value;
    }
    public double blockWidth = 0f;

    /**
     * Gets or sets the height of the data matrix block.
     */
    public double getBlockHeight(){
        return this.blockHeight;
    }
    public void setBlockHeight(double value){
        this.blockHeight = value;
    }
    public double blockHeight = 0f;

    /**
     * Gets or sets the quiet zone size for the data matrix.
     */
    public double getQuietZoneSize(){
        return this.quietZoneSize;
    }
    public void setQuietZoneSize(double value){
        this.quietZoneSize = value;
    }
    public double quietZoneSize = 0f;

    /**
     * Renders the data matrix barcode using the provided graphics device.
     * @param drawingContext The object used to draw the data matrix.
     * @param backgroundBrush The brush object used to fill the data matrix blocks.
     * @param penObject The pen object used to draw the data matrix.
     * @param barcodeModel The data matrix barcode model that will be used to draw the data matrix.
     */
    @Override
    public void draw(DrawingContext drawingContext, Brush backgroundBrush, Pen penObject, BarcodeModel barcodeModel){
        // barcodeModel must be a DataMatrixModel; each true module draws one filled block.
        DataMatrixModel dataMatrixBarcodeModel = (DataMatrixModel)barcodeModel;

        double blockTop = 0f;

        for(int row = 0; row < dataMatrixBarcodeModel.dataMatrixValue.size(); row++)
        {
            // Blocks start at (0,0) with no quiet-zone margin; calculatePosition gives that margin
            // separately.
            double blockLeft = 0f;

            // Iterating to length() stops at the row's last set bit; later bits are clear and
            // would draw nothing.
            for(int col = 0; col < dataMatrixBarcodeModel.dataMatrixValue.get(row).length(); col++)
            {
                if(dataMatrixBarcodeModel.dataMatrixValue.get(row).get(col))
                {
                    drawingContext.DrawRectangle(backgroundBrush,
                                                 penObject,
                                                 new Rect(blockLeft,
                                                         blockTop,
                                                         this.getBlockWidth(),
                                                         this.getBlockHeight()));
                }

                blockLeft += this.getBlockWidth();
            }

            blockTop += this.getBlockHeight();
        }
    }

    /**
     * Measures the height and width of this barcode using the provided parameters.
     */
    @Override
    public Size measureSize(BarcodeModel barcodeModel){
        DataMatrixModel dataMatrixBarcodeModel = (DataMatrixModel) barcodeModel;

        // Width comes from row 0, so at least one row is needed. Example: length 10, quiet zone 1
        // and block width 2 give (10+1+2)*2=26; 10 rows with block height 2 give (10+2)*2=24.
        double dmWidth = (double) (dataMatrixBarcodeModel.dataMatrixValue.get(0).length() + 1) + (this.getQuietZoneSize() * 2);
        double dmHeight = (double) (dataMatrixBarcodeModel.dataMatrixValue.size()) + (this.getQuietZoneSize() * 2);

        dmWidth *= this.getBlockWidth();
        dmHeight *= this.getBlockHeight();

        return new Size(dmWidth, dmHeight);
    }

    @Override
    public Point calculatePosition(){
        // The quiet-zone offset in drawing units, e.g. blocks 2 by 3 with quiet zone 1 give (2,
        // 3).
        return new Point(this.getBlockWidth() * this.getQuietZoneSize(), this.getBlockHeight() * this.getQuietZoneSize());
    }
}
