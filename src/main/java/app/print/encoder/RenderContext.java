package app.print.encoder;

import com.garderio.printengine.Types.PointF;
import com.garderio.printengine.printing.ColorPanel;
import com.garderio.printengine.printing.PrintOptions;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.RenderTargetBitmap;
import com.garderio.printengine.udf.Region;

import java.io.OutputStream;

/**
 * Holds shared state for one render. renderLabels overwrites offset for each label. pageNumber is
 * 1-based, because the first page gets no page-spacing shift.
 */
public final class RenderContext implements Cloneable {
    public int firstPage;
    public int maxPages;
    public String jobName;
    public OutputStream outputStream;
    public int copies;
    public boolean collate;
    public int dpi;
    public double pageSpacing;
    public boolean landscape;
    public double labelWidth;
    public double labelHeight;

    // Horizontal image scaling
    public int scaleX;
    // Vertical image scaling
    public int scaleY;
    public PointF offset;
    public double scaleFactor;
    public int pageNumber;
    public PrintOptions options;
    public Region region;
    public RenderTargetBitmap bitmap;
    // Skips rendering of the label contents
    public boolean skipRendering;
    public PrintEncoder settings;
    public DrawingContext drawingContext;
    public int topMargin;
    public int leftMargin;
    // Page mode; at 3 endPage writes no page trailer
    public int pageMode;
    public int colorMode;
    public ColorPanel[] colorPanels;
    public boolean twoSided;
    public int copyIndex;

    /**
     * The print options
     */
    public PrintOptions getOptions() {
        return options;
    }
}
