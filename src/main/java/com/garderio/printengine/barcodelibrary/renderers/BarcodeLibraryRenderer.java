/*
 * Lays out a barcode together with its human-readable text. measureSize and draw choose among the
 * same three layouts by the same test, so the size reported matches what is drawn. With position
 * None only the symbol is placed, at the renderer's own position. HR positions on a renderer that
 * implements ISupportSpaceForText, other than Postnet and IntelligentMail, let the renderer
 * reserve the text rectangles itself. Every other position stacks the text above or below the
 * symbol through calculateBarcodePositionAndTextSpace. Both entry points first fill an empty text
 * mask and store it on ht, so the mask persists for later calls.
 */
package com.garderio.printengine.barcodelibrary.renderers;

import android.text.TextUtils;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.datamartrix.DataMatrixBarcodeRenderer;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.LinearBarcodeModel;
import com.garderio.printengine.renderers.Brush;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.renderers.TranslateTransform;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.PositionPoint;

public class BarcodeLibraryRenderer {
    public static Size measureSize(BarcodeModel barcode, IBarcodeRenderer barcodeRenderer, TextRenderer ht) {
        // HR positions take the symbology's fixed mask from getDefaultMask, which stays empty for
        // types it does not list. Other positions get one '*' per text character plus 'C' when
        // there is a check digit.
        if ("".equals(ht.getTextMask()) &&
                (ht.getTextPosition() == PositionPoint.HRBaseMiddle
                        || ht.getTextPosition() == PositionPoint.HRTopMiddle)) {
            String mask = getDefaultMask(barcode);
            ht.setTextMask(mask);
        } else if ("".equals(ht.getTextMask())) {
            String mask = createDefaultMask(barcode.getHumanReadableText(), barcode.getCheckDigit());
            ht.setTextMask(mask);
        }

        Size barcodeSize = barcodeRenderer.measureSize(barcode);
        // With no text, the size is the symbol's own size.
        if (ht.getTextPosition() == PositionPoint.None) {
            return barcodeSize;
        } else if ((ht.getTextPosition() != PositionPoint.HRBaseMiddle
                && ht.getTextPosition() != PositionPoint.HRTopMiddle)
                || !(barcodeRenderer instanceof ISupportSpaceForText)
                || barcode.getBarcodeType() == BarcodeType.Postnet
                || barcode.getBarcodeType() == BarcodeType.IntelligentMail) {
            // Stacked layout: the height is symbol height plus offset plus text height, and the
            // width is the larger of text and symbol. For example, a 100x50 symbol, offset 2 and
            // 120x10 text at a middle position give a size of 120x62.
            Point p = new Point(0.0, 0.0);
            Rect r = new Rect(0.0, 0.0, 0.0, 0.0);
            calculateBarcodePositionAndTextSpace(barcode, barcodeRenderer, ht, p, r);
            return new Size(Math.max(r.getWidth(), barcodeSize.getWidth()),
                    barcodeSize.getHeight() + ht.getTextOffset() + r.getHeight());
        } else {
            // Split layout: the width runs from the first rectangle's left edge to the last one's
            // right edge, and the first rectangle's height is added to the symbol height.
            ISupportSpaceForText b = (ISupportSpaceForText) barcodeRenderer;
            double textHeight = ht.MeasureHeight(barcode);
            Rect[] rects = b.MeasureSpaceForText(barcode, ht.getTextOffset(), textHeight, ht.getTextPosition());
            // An empty array leaves the symbol size unchanged. For example, rectangles spanning
            // 10-40 and 50-90 with height 12 give a width of 80, or the symbol width if that is
            // larger.
            if (rects.length > 0) {
                double width = rects[rects.length - 1].getRight() - rects[0].getLeft();
                double height = rects[0].getHeight();
                barcodeSize = new Size(Math.max(width, barcodeSize.getWidth()), barcodeSize.getHeight() + height);
            }
            return barcodeSize;
        }
    }

    /**
     * Writes results into barcodePosition and textSpace. Positions outside the two switches, such
     * as None, leave them as the caller passed them.
     */
    public static void calculateBarcodePositionAndTextSpace(BarcodeModel barcode, IBarcodeRenderer barcodeRenderer, TextRenderer ht, Point barcodePosition, Rect textSpace) {
        // bp is the renderer's own placement offset. It is added to the symbol position, and for
        // most horizontal cases it also insets the text.
        Point bp = barcodeRenderer.calculatePosition();
        Size barcodeSize = barcodeRenderer.measureSize(barcode);
        Size textSize = ht.MeasureSize(barcode);

        // Top positions push the symbol down by text height plus offset and put the text at y 0.
        // Bottom positions keep the symbol at bp.y and put the text one offset below the symbol's
        // measured height.
        switch (ht.getTextPosition()) {
            case TopLeft:
            case TopRight:
            case TopMiddle:
            case HRTopMiddle:
                barcodePosition.setY(bp.getY() + ht.getTextOffset() + textSize.getHeight());
                textSpace.setY(0);
                textSpace.setHeight(textSize.getHeight());
                break;
            case BottomLeft:
            case BottomRight:
            case BottomMiddle:
            case HRBaseMiddle:
                barcodePosition.setY(bp.getY());
                textSpace.setY(barcodeSize.getHeight() + ht.getTextOffset());
                textSpace.setHeight(textSize.getHeight());
                break;
        }

        switch (ht.getTextPosition()) {
            case TopLeft:
            case BottomLeft:
                barcodePosition.setX(bp.getX());
                textSpace.setX(bp.getX());
                textSpace.setWidth(textSize.getWidth());
                break;
            case TopRight:
            case BottomRight:
                // When the text is wider than the symbol width less bp.x, the symbol shifts so
                // that its right side lines up with the text. For example, text 120, symbol 100
                // and bp.x 5: since 120 > 95, the symbol x is 120 - 100 + 10 = 30, and the text
                // starts at 0 with width 120. Otherwise the text spans the symbol, inset by bp.x
                // on each side.
                barcodePosition.setX(textSize.getWidth() > barcodeSize.getWidth() - bp.getX()
                        ? textSize.getWidth() - barcodeSize.getWidth() + bp.getX() * 2
                        : bp.getX());
                textSpace.setX(textSize.getWidth() > barcodeSize.getWidth() - bp.getX() ? 0 : bp.getX());
                textSpace.setWidth(textSize.getWidth() > barcodeSize.getWidth() - bp.getX()
                        ? textSize.getWidth()
                        : barcodeSize.getWidth() - bp.getX() * 2);
                break;
            case TopMiddle:
            case BottomMiddle:
            case HRTopMiddle:
            case HRBaseMiddle:
                // Wider text centres the symbol under it. For example, text 120, symbol 100 and
                // bp.x 0 give a symbol x of 10, with text running from 0 to 120. Otherwise the
                // text is inset by bp.x on each side across the symbol width.
                if (textSize.getWidth() > barcodeSize.getWidth()) {
                    barcodePosition.setX(bp.getX() + (textSize.getWidth() - barcodeSize.getWidth()) / 2);
                    textSpace.setX(0);
                    textSpace.setWidth(textSize.getWidth());
                } else {
                    barcodePosition.setX(bp.getX());
                    textSpace.setX(bp.getX());
                    textSpace.setWidth(barcodeSize.getWidth() - bp.getX() * 2);
                }
                break;
        }
    }

    /**
     * Builds one '*' per character of the text, plus a trailing 'C' when there is a check digit.
     * For example, "1234" with check digit "7" gives "****C".
     */
    public static String createDefaultMask(String humanReadableText, String checkDigit) {
        StringBuilder mask = new StringBuilder();
        for (int i = 0; i < humanReadableText.length(); i++) {
            mask.append("*");
        }
        // TextUtils.isEmpty treats null and "" alike, so a model without a check digit gets no
        // 'C'.
        if (!TextUtils.isEmpty(checkDigit)) {
            mask.append("C");
        }

        return mask.toString();
    }

    public static void draw(DrawingContext dc, Brush brush, Pen pen, BarcodeModel barcode, IBarcodeRenderer barcodeRenderer, TextRenderer ht) {
        // This overload always draws the check digit.
        draw(dc, brush, pen, barcode, barcodeRenderer, ht, true);
    }

    /**
     * Uses the same mask filling and layout choice as measureSize. Each branch pushes a translate
     * transform for the symbol and pops it before drawing text, so the text rectangles are used
     * without that translation.
     */
    public static void draw(DrawingContext dc, Brush brush, Pen pen, BarcodeModel barcode, IBarcodeRenderer barcodeRenderer, TextRenderer ht, boolean drawCheckDigit) {
        if ("".equals(ht.getTextMask())
                && (ht.getTextPosition() == PositionPoint.HRBaseMiddle
                || ht.getTextPosition() == PositionPoint.HRTopMiddle)) {
            String mask = getDefaultMask(barcode);
            ht.setTextMask(mask);
        } else if ("".equals(ht.getTextMask())) {
            String mask = createDefaultMask(barcode.getHumanReadableText(), barcode.getCheckDigit());
            ht.setTextMask(mask);
        }

        if (ht.getTextPosition() == PositionPoint.None) {
            // With no text, only the renderer's own position is applied.
            Point p = barcodeRenderer.calculatePosition();
            dc.PushTransform(new TranslateTransform(p.getX(), p.getY()));
            barcodeRenderer.draw(dc, brush, pen, barcode);
            dc.Pop();
        } else if ((ht.getTextPosition() != PositionPoint.HRBaseMiddle
                && ht.getTextPosition() != PositionPoint.HRTopMiddle)
                || !(barcodeRenderer instanceof ISupportSpaceForText)
                || barcode.getBarcodeType() == BarcodeType.Postnet
                || barcode.getBarcodeType() == BarcodeType.IntelligentMail) {
            Point p = new Point(0.0, 0.0);
            Rect r = new Rect(0.0, 0.0, 0.0, 0.0);
            // These are the same symbol position and text rectangle that measureSize computed, so
            // the text lands in the measured space.
            calculateBarcodePositionAndTextSpace(barcode, barcodeRenderer, ht, p, r);

            dc.PushTransform(new TranslateTransform(p.getX(), p.getY()));
            barcodeRenderer.draw(dc, brush, pen, barcode);
            dc.Pop();

            // When drawCheckDigit is false, an empty string replaces the check digit.
            ht.DrawText(dc, brush, pen, barcode.getHumanReadableText(), (drawCheckDigit?barcode.getCheckDigit():""), r);
        } else {
            ISupportSpaceForText b = (ISupportSpaceForText) barcodeRenderer;
            double textHeight = ht.MeasureHeight(barcode);

            Point p = barcodeRenderer.calculatePosition();
            dc.PushTransform(new TranslateTransform(p.getX(), p.getY()));
            // The symbol is drawn with the same offset, text height and position that are then
            // passed to MeasureSpaceForText, so the drawing and the text rectangles are computed
            // from identical inputs.
            b.DrawWithSpaceForText(dc, brush, pen, barcode, ht.getTextOffset(), textHeight, ht.getTextPosition());
            dc.Pop();

            Rect[] textSpaces = b.MeasureSpaceForText(barcode, ht.getTextOffset(), textHeight, ht.getTextPosition());

            String text = barcode.getHumanReadableText();
            if (drawCheckDigit) {
                // The text and check digit are handed over separately, and ht spreads them across
                // the rectangles.
                ht.DrawSplittedText(dc, brush, pen, text, barcode.getCheckDigit(), textSpaces);
            } else {
                ht.DrawSplittedText(dc, brush, pen, text, "", textSpaces);
            }
        }
    }

    /**
     * Fixed masks for the UPC and EAN families, using createDefaultMask's '*' and 'C' plus '%',
     * which TextRenderer interprets. For example, UPCA has 11 '*' and one 'C', matching the 12
     * digits of a UPC-A. Unlisted types return "".
     */
    public static String getDefaultMask(BarcodeModel barcode) {
        switch (barcode.getBarcodeType()) {
            case UPCA:
                return "*%*****%*****%C";
            case EAN13:
                return "*%******%*****C%";
            case EAN8:
                return "%****%***C%";
            case EAN13Ext2:
                return "*%******%*****C%%**%";
            case EAN8Ext2:
                return "%****%***C%%**%";
            case EAN13Ext5:
                return "*%******%*****C%%*****%";
            case EAN8Ext5:
                return "%****%***C%%*****%";
            default:
                return "";
        }
    }

    /**
     * LinearBarcodeModel is tested by class first, so every linear model gets a
     * LinearBarcodeRenderer whatever its type. QR and DataMatrix are chosen by type, and any other
     * model throws IllegalArgumentException. LinearBarcodeRenderer takes minWidth before
     * moduleHeight, and QrBarcodeRenderer takes none of the size arguments.
     */
    public static IBarcodeRenderer getRenderer(BarcodeModel barcode, double moduleWidth, double moduleHeight, int quietModules, double minWidth) {
        if (barcode instanceof LinearBarcodeModel) {
            return new LinearBarcodeRenderer(moduleWidth, minWidth, moduleHeight, quietModules);
        } else if (barcode.getBarcodeType() == BarcodeType.QR) {
            return new QrBarcodeRenderer();
        } else if (barcode.getBarcodeType() == BarcodeType.DataMatrix) {
            return new DataMatrixBarcodeRenderer(moduleWidth, moduleHeight, quietModules);
        }

        throw new IllegalArgumentException("Unsupported barcodeModel type.");
    }
}
