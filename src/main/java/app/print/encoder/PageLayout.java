package app.print.encoder;

import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.printing.PrintOptions;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are laid out once, in the constructor; later changes to the options need an explicit
 * layoutPages call.
 */
public final class PageLayout {
    // offset accounts for partially used sheets
    public int startOffset;
    public int totalPrinted;
    public PrintOptions options;
    public int pageCount;
    public Region region;
    /**
     * Sheet to be used
     */
    public BitmapImage image;
    /**
     * Sheet width
     */
    public double pageWidth;
    /**
     * Sheet height
     */
    public double pageHeight;
    public ArrayList pages = new ArrayList();

    /**
     * Create a page layout instance
     *
     * @param region   The UDF Region to use for the layout of the labels on pages
     * @param options  The print options to use
     * @param pageWidth  The page width, in sheet units
     * @param pageHeight The page height, in sheet units
     * @param image    The bitmap to use
     */
    public PageLayout(Region region, PrintOptions options, double pageWidth, double pageHeight, BitmapImage image) {
        this.region = region;
        this.options = options;
        this.totalPrinted = options.getTotalPrintedLabelCount();
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.image = image;
        //StartRow=1 and StartCol=2 means place labels starting at 2nd position in 1st row

        int StartCol = options.getLabelSaverCol();
        int StartRow = options.getLabelSaverRow();
        // The start column is capped at the column count. Example: StartCol 6 on a 4-column sheet
        // starts at 0-based column 3.
        int startCol = ((StartCol == 1 && StartRow == 1) || StartCol <= this.region.getPageProperties().getHorizontalQty() ? StartCol : this.region.getPageProperties().getHorizontalQty()) - 1;
        int startRow = StartRow - 1;

        // Example: StartRow 2 and StartCol 3 with 4 columns gives startOffset 1 * 4 + 2 = 6.
        this.startOffset = (startRow * this.region.getPageProperties().getHorizontalQty()) + startCol;

        // Call the calc engine
        layoutPages();
    }

    /**
     * Gets the number of pages
     */
    public int getPageCount() {
        return this.pageCount;
    }

    public PageLabels getPage(int pageNumber) {
        // Valid page numbers are 0 to pages.size() - 1; an empty layout rejects every number.
        if (pageNumber < 0 || pageNumber > pages.size() - 1) {
            throw new IllegalArgumentException("pageNumber");
        }

        return (PageLabels) pages.get(pageNumber);
    }

    /**
     * Calculates the pages to print
     */
    public void layoutPages() {
        // Example: 20 labels, offset 6 and 12 per page gives ceil(26 / 12) = 3.
        int pltCount = (int) Math.ceil((double) (totalPrinted + this.startOffset) / this.region.getPageProperties().getLabelsPerPage());
        pageCount = pltCount;
        pages.clear();

        ArrayList labelPages = LabelCopyLayout.expandLabels(region, options);

        // Process all pages
        for (List list : (ArrayList<List>) labelPages) {
            PageLabels page = new PageLabels(options, region, image);

            page.labelIds = list;
            page.pageWidth = pageWidth;
            page.pageHeight = pageHeight;

            // A page holding a single label may take its height from that label's override
            // length.
            if (list.size() == 1) {
                //UDF 2 coordinate logic for selective labels on press tool
                LabelContent lc = page.region.getLabelContents().find(page.labelIds.get(0));

                if (lc != null && lc.getOverrideLabelLength() != null) {
                    // The override length is divided by 10000, so 254000 gives a height of 25.4.
                    page.pageHeight = lc.getOverrideLabelLength().intValue() / 10000.0;
                }
            }

            boolean print = page.hasPrintEntities();
            boolean cut = page.hasCutEntities();

            // A bitmap is always printed, so its page counts as having print entities.
            if (image != null) {
                print = true;
            }

            // A bit flag: 1 means print, 2 means cut, 3 means both and 0 means neither.
            page.contentFlags = print ?
                    cut ? 3 : 1
                    : cut ? 2 : 0;

            pages.add(page);
        }
    }
}
