/*
 * Formats and draws the human-readable text of a barcode. A mask turns raw data into display text:
 * each '*' takes the next data character, each 'C' takes fill text, and '%' splits the result into
 * pieces. Each draw or measure call builds a rich text document in a clone of textFont, applies
 * that font to the document and to every paragraph and run, and hands it to the renderer
 * RendererFactory returns for a fixed key. DrawText and DrawSplittedText place the text into one
 * or several rectangles, with horizontal alignment taken from textPosition.
 */
package com.garderio.printengine.barcodelibrary.renderers;

import android.text.TextUtils;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.encoders.barcodemodel.BarcodeModel;
import com.garderio.printengine.renderers.Brush;
import com.garderio.printengine.renderers.DrawMode;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.IRenderOverrides;
import com.garderio.printengine.renderers.IRenderer;
import com.garderio.printengine.renderers.Pen;
import com.garderio.printengine.renderers.RenderOverride;
import com.garderio.printengine.renderers.RendererFactory;
import com.garderio.printengine.renderers.SolidColorBrush;
import com.garderio.printengine.udf.UdfFont;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.enumerations.PositionPoint;
import com.garderio.printengine.udf.enumerations.TextAlignment;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;
import com.garderio.printengine.udf.richtextdocument.RichTextRun;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class TextRenderer {
    public UdfFont textFont;
    /**
     * Mask applied to the display text; see MaskText and MaskAndSplitText for its symbols.
     */
    public String textMask;
    public double textOffset;
    public PositionPoint textPosition;
    public double fontSize;

    /**
     * Measures the text first to get its width, then places it inside dataRect. Left positions
     * align to the left edge, Middle positions center the text, and Right positions align to the
     * right edge; any other position leaves x at 0. Example: dataRect left 13, width 42 and text
     * width 20 give x 24 when centered and 35 when right aligned. The top is always dataRect's
     * top.
     */
    public void DrawMaskedText(DrawingContext drawingContext, Brush pFill, Pen pPen, String data, Rect dataRect) {
        RichTextDocument richTextDocument = new RichTextDocument();
        UdfFont udfFont = getTextFont().clone();
        richTextDocument.setFont(udfFont);
        richTextDocument.setText(data);
        richTextDocument.setTextAlignment(TextAlignment.Left);

        List<RichTextParagraph> rtps = richTextDocument.getParagraphs();
        for (RichTextParagraph rtp : rtps) {
            rtp.setFont(udfFont);
            for (RichTextRun rtr : rtp.getRuns()) {
                rtr.setFont(udfFont);
            }
        }

        RichTextEntity hriRtt = new RichTextEntity();
        hriRtt.setValue(richTextDocument);
        IRenderer renderer = RendererFactory.GetRenderer("CFBE4EB0-037B-11DE-8C30-0800200C9A66");
        Size size = renderer.Measure(hriRtt);
        Rect hriRectMeasured = new Rect(new Point(0, 0), size);
        Point p = new Point(0, 0);
        switch (getTextPosition()) {
            case TopLeft:
            case BottomLeft:
                p.setX(dataRect.getLeft());
                break;
            case TopMiddle:
            case BottomMiddle:
            case HRTopMiddle:
            case HRBaseMiddle:
                p.setX(dataRect.getLeft() + ((dataRect.getWidth() - hriRectMeasured.getWidth()) / 2));
                break;
            case TopRight:
            case BottomRight:
                p.setX(dataRect.getLeft() + (dataRect.getWidth() - hriRectMeasured.getWidth()));
                break;
        }

        richTextDocument = new RichTextDocument();
        UdfFont rFont = getTextFont().clone();
        richTextDocument.setFont(rFont);
        richTextDocument.setText(data);
        richTextDocument.setTextAlignment(TextAlignment.Left);

        List<RichTextParagraph> rtps2 = richTextDocument.getParagraphs();
        for (RichTextParagraph rtp : rtps2) {
            rtp.setFont(rFont);
            for (RichTextRun rtr : rtp.getRuns()) {
                rtr.setFont(rFont);
            }
        }

        RichTextEntity hriRtt2 = new RichTextEntity();
        hriRtt2.setValue(richTextDocument);

        // Only a SolidColorBrush supplies a text color; other brushes leave the entity's fore
        // color unset here.
        if (pFill instanceof SolidColorBrush) {
            hriRtt2.setForeColor(((SolidColorBrush) pFill).getColor());
        }

        IRenderer hriRenderer = RendererFactory.GetRenderer("CFBE4EB0-037B-11DE-8C30-0800200C9A66");
        // The position is stored divided by 96 and the override multiplies it back by 96, so the
        // render offset is (p.x, dataRect top). The measured rect's left is 0, so subtracting it
        // leaves x unchanged.
        hriRtt2.setPosition(new Point((p.getX() - hriRectMeasured.getLeft()) / 96.0, dataRect.getTop() / 96.0));
        IRenderOverrides renderOverrides = new RenderOverride();
        renderOverrides.setPositionOffset(Optional.of(new Point(hriRtt2.getPosition().getX() * 96.0, hriRtt2.getPosition().getY() * 96.0)));
        hriRenderer.Render(drawingContext, hriRtt2, DrawMode.Design, renderOverrides);
    }

    /**
     * Measures the masked human-readable text with empty fill text, so every 'C' in the mask
     * counts as '#'.
     */
    public double MeasureHeight(BarcodeModel pBarcodeModel) {
        String text;
        // An empty result is replaced by a single space so the measured document is never empty.
        if (TextUtils.isEmpty(MaskText(pBarcodeModel.getHumanReadableText(), ""))) {
            text = " ";
        } else {
            text = MaskText(pBarcodeModel.getHumanReadableText(), "");
        }
        RichTextDocument richTextDocument = new RichTextDocument();
        UdfFont udfFont = getTextFont().clone();
        richTextDocument.setFont(udfFont);
        richTextDocument.setText(String.valueOf(text));
        richTextDocument.setTextAlignment(TextAlignment.Left);

        List<RichTextParagraph> rtps = richTextDocument.getParagraphs();
        for (RichTextParagraph rtp : rtps) {
            rtp.setFont(udfFont);
            for (RichTextRun rtr : rtp.getRuns()) {
                rtr.setFont(udfFont);
            }
        }

        RichTextEntity hriRtt = new RichTextEntity();
        hriRtt.setValue(richTextDocument);
        IRenderer renderer = RendererFactory.GetRenderer("CFBE4EB0-037B-11DE-8C30-0800200C9A66");
        Size size = renderer.Measure(hriRtt);
        Rect hriRectMeasured = new Rect(new Point(0, 0), size);
        return hriRectMeasured.getHeight();
    }

    /**
     * Same measurement as MeasureHeight, but returns both width and height.
     */
    public Size MeasureSize(BarcodeModel pBarcodeModel) {
        String text;
        if (TextUtils.isEmpty(MaskText(pBarcodeModel.getHumanReadableText(), ""))) {
            text = " ";
        } else {
            text = MaskText(pBarcodeModel.getHumanReadableText(), "");
        }
        RichTextDocument richTextDocument = new RichTextDocument();
        UdfFont udfFont = getTextFont().clone();
        richTextDocument.setFont(udfFont);
        richTextDocument.setText(String.valueOf(text));
        richTextDocument.setTextAlignment(TextAlignment.Left);

        List<RichTextParagraph> rtps = richTextDocument.getParagraphs();
        for (RichTextParagraph rtp : rtps) {
            rtp.setFont(udfFont);
            for (RichTextRun rtr : rtp.getRuns()) {
                rtr.setFont(udfFont);
            }
        }

        RichTextEntity hriRtt = new RichTextEntity();
        hriRtt.setValue(richTextDocument);
        IRenderer renderer = RendererFactory.GetRenderer("CFBE4EB0-037B-11DE-8C30-0800200C9A66");
        Size size = renderer.Measure(hriRtt);
        Rect hriRectMeasured = new Rect(new Point(0, 0), size);
        return new Size(hriRectMeasured.getWidth(), hriRectMeasured.getHeight());
    }

    public TextRenderer(String textMask, UdfFont textFont, PositionPoint textPosition, double textOffset, double fontSize) {
        this.textFont = textFont;
        this.textPosition = textPosition;
        this.textOffset = textOffset;
        this.fontSize = fontSize;

        this.textMask = textMask;
    }

    /// <summary>
// Draws human readable text splitted into blocks.
// </summary>
// <param name="drawingContext">Current DrawingContext</param>
// <param name="pFill">Current Fill</param>
// <param name="pPen">Current Pen</param>
// <param name="data">Raw text</param>
// <param name="fillChar">Text substituted for the mask's C symbols.</param>
// <param name="dataRects">Coords where text will be drawn</param>
    public void DrawSplittedText(DrawingContext drawingContext, Brush pFill, Pen pPen, String data, String fillChar, Rect[] dataRects) {

        String[] splittedText = MaskAndSplitText(data, fillChar);
        // Pieces pair with rectangles by index, up to the shorter of the two arrays. Empty pieces
        // are skipped without shifting the later pairs.
        for (int i = 0; i < Math.min(splittedText.length, dataRects.length); i++) {
            if (splittedText[i] != null && !TextUtils.isEmpty(splittedText[i]))
                DrawMaskedText(drawingContext, pFill, pPen, splittedText[i], dataRects[i]);
        }
    }


    /// <summary>
// Draws human readable text with no splitting.
// </summary>
// <param name="drawingContext">Current DrawingContext</param>
// <param name="pFill">Current Fill</param>
// <param name="pPen">Current Pen</param>
// <param name="data">Raw text</param>
// <param name="fillChar">Text substituted for the mask's C symbols.</param>
// <param name="dataRect">Coords where text will be drawn</param>
    public void DrawText(DrawingContext drawingContext, Brush pFill, Pen pPen, String data, String fillChar, Rect dataRect) {
        // The whole data string is masked as one piece, so any '%' in the mask is copied as a
        // literal character.
        DrawMaskedText(drawingContext, pFill, pPen, MaskText(data, fillChar), dataRect);
    }


    /**
     * Splits the mask on '%' and masks each piece separately, carrying the data position across
     * pieces. Each '*' takes the next data character, or '#' once the data runs out; each 'C'
     * appends the whole fillChar; anything else is copied. Example: mask "*%***%C", data "12345"
     * and fillChar "X" give ["1", "234", "X"].
     */
    public String[] MaskAndSplitText(String data, String fillChar) {
        // String.split keeps a leading empty piece but drops trailing ones, so "%**" yields two
        // pieces and "**%" yields one.
        String[] splitted = getTextMask().split(String.valueOf("%".toCharArray()[0]));
        int nCurrentSymbol = 0;
        ArrayList<String> strSplitted = new ArrayList<String>(splitted.length);

        for (String pattern : splitted) {
            StringBuilder builder = new StringBuilder();

            for (char ch : pattern.toCharArray()) {
                if (String.valueOf(ch).equals("*")) {
                    if (nCurrentSymbol < data.length())
                        builder.append(data.toCharArray()[nCurrentSymbol]);
                    else
                        builder.append("#");
                    nCurrentSymbol++;

                } else if (String.valueOf(ch).equals("C")) {
                    builder.append(fillChar);
                } else {
                    builder.append(ch);
                }
            }

            strSplitted.add(builder.toString());
        }

        String[] returnedArray = new String[strSplitted.size()];
        strSplitted.toArray(returnedArray);
        return returnedArray;
    }

    /**
     * An empty mask returns data unchanged. Otherwise each '*' takes the next data character, or
     * '#' once the data runs out. With at most one 'C' in the mask, it gets the whole fillChar.
     * With several, they take fillChar's characters in turn and repeat its last one once all are
     * used. An empty fillChar makes every 'C' a '#'. Example: mask "**C-C" and data "7" give
     * "7#A-B" with fillChar "AB" and "7#A-A" with fillChar "A".
     */
    public String MaskText(String data, String fillChar) {
        if (TextUtils.isEmpty(getTextMask()))
            return data;

        StringBuilder builder = new StringBuilder();
        int currentSymbolPosition = 0;
        int fillincIndex = 0;
        boolean bOnlyOneC = true;
        char[] maskSymbols = getTextMask().toCharArray();
        int CCounter = 0;
        // Counting stops at the second 'C', which is enough to choose between whole-text fill and
        // per-character fill.
        for (char maskSymbol : maskSymbols) {
            if (String.valueOf(maskSymbol).equals("C"))
                CCounter++;

            if (CCounter > 1) {
                bOnlyOneC = false;
                break;
            }
        }

        for (int i = 0; i < getTextMask().length(); i++) {
            if (String.valueOf(getTextMask().toCharArray()[i]).equals("*")) {
                if (currentSymbolPosition < data.length()) {
                    builder.append(data.toCharArray()[currentSymbolPosition]);
                    currentSymbolPosition++;
                } else {
                    builder.append("#");
                }
            } else if (String.valueOf(getTextMask().toCharArray()[i]).equals("C")) {
                if (!"".equals(fillChar)) {
                    if (bOnlyOneC) {
                        builder.append(fillChar);
                    } else {
                        if (fillChar.length() > fillincIndex) {
                            builder.append(fillChar.toCharArray()[fillincIndex]);
                            fillincIndex++;
                        } else {
                            builder.append(fillChar.toCharArray()[fillChar.length() - 1]);
                        }
                    }
                } else {
                    builder.append("#");
                }
            } else {
                builder.append(getTextMask().toCharArray()[i]);
            }
        }

        return builder.toString();
    }

    public double getFontSize() {
        return fontSize;
    }

    public UdfFont getTextFont() {
        return textFont;
    }

    public String getTextMask() {
        return textMask;
    }

    public double getTextOffset() {
        return textOffset;
    }

    public PositionPoint getTextPosition() {
        return textPosition;
    }

    public void setFontSize(double fontSize) {
        this.fontSize = fontSize;
    }

    public void setTextFont(UdfFont textFont) {
        this.textFont = textFont;
    }

    public void setTextMask(String textMask) {
        this.textMask = textMask;
    }

    public void setTextOffset(double textOffset) {
        this.textOffset = textOffset;
    }

    public void setTextPosition(PositionPoint textPosition) {
        this.textPosition = textPosition;
    }
}
