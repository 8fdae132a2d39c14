package app.print.encoder;

import com.garderio.printengine.Types.PointF;
import com.garderio.printengine.printing.ColorPanel;
import com.garderio.printengine.printing.PrintOptions;
import com.garderio.printengine.renderers.DrawingContext;
import com.garderio.printengine.renderers.RenderTargetBitmap;
import com.garderio.printengine.udf.Region;

import java.io.OutputStream;

/**
 * Holds shared state for one render. renderLabels overwrites offset for each label. currentBand is
 * 1-based, because the first band gets no band-length shift.
 */
public final class RenderContext implements Cloneable {
    public int pageCount;
    public int currentPage;
    public String jobName;
    public OutputStream outputStream;
    public int scanMode;
    public boolean collate;
    public int bandCount;
    public double bandLength;
    public boolean landscape;
    public double labelWidth;
    public double labelHeight;

    // Horizontal image scaling
    public int scaleX;
    // Vertical image scaling
    public int scaleY;
    public PointF offset;
    public double lastBandLength;
    public int currentBand;
    public PrintOptions options;
    public Region region;
    public RenderTargetBitmap bitmap;
    // Skips rendering of the label contents
    public boolean skipRendering;
    public PrintEncoder encoder;
    public DrawingContext drawingContext;
    public int lineWidthPixels;
    public int contentFlags;
    // Page mode; at 3 endPage writes no page trailer
    public int pageMode;
    public int lineCount;
    public ColorPanel[] colorPanels;
    public boolean twoSided;
    public int rowStride;

    /**
     * The print options
     */
    public PrintOptions getOptions() {
        return options;
    }
}
