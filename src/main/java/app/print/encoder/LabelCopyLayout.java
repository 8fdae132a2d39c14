package app.print.encoder;

import com.garderio.printengine.printing.PrintOptions;
import com.garderio.printengine.printing.PrintRange;
import com.garderio.printengine.printing.enums.CopiesToPrint;
import com.garderio.printengine.printing.enums.SideToPrint;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.LabelLocation;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.enumerations.LabelProcessingDirection;
import com.garderio.printengine.udf.enumerations.PageOrientation;
import com.garderio.printengine.udf.enumerations.StartLabelPos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public final class LabelCopyLayout {

    /**
     * Builds the list of labels to print, handling copy and slit options
     *
     * @param selectedLabelList List of label indexes that could include duplicates and gaps
     * @param region            UDF region
     * @param printOptions      Print options for job control
     * @param copies            # of copies requested in the given range
     * @param rowCopies         # of row copies specified for the range
     * @return List of ints that represent all labels to print for the range
     */
    public static ArrayList buildCopyLists(List<Integer> selectedLabelList, Region region, PrintOptions printOptions, int copies, int rowCopies) {
        ArrayList labels = new ArrayList();
        // With UDF copies, each label's own copy count multiplies the requested copies.
        boolean udfCopies = printOptions.getCopiesToPrint() == CopiesToPrint.UdfLabelCopies;

        if (printOptions.getLabelPartInfo().isSlitSleeve() && printOptions.getUseRowCopies()) {
            // Copy the whole row with slit sleeves
            int columns = printOptions.getLabelPartInfo().getColumnsPerSheet();
            // Slit sleeves copy whole rows, so each label index is taken only once here, in
            // first-seen order.
            Integer[] uniqueLabelIndices = selectedLabelList.stream().distinct().collect(Collectors.toList()).toArray(new Integer[]{});
            int nCopies = copies;

            for (int label : uniqueLabelIndices) {
                if (udfCopies) {
                    LabelContent content = region.getLabelContents().find(label);

                    // If the label has no content, the print options' label copies are used
                    // instead of the row copies.
                    nCopies = content != null ? (copies * content.getRowCopies()) : printOptions.getLabelCopies();
                }

                for (int i = 0; i < nCopies; i++) {
                    labels.add(IntStream.range(label, label + columns).boxed().collect(Collectors.toList()));
                }
            }
        } else {
            // Non-slit sleeve and non-row copies
            for (int label : selectedLabelList) {
                // Example: copies 2 and a highest label copy count of 3 across regions gives 6
                // entries of the label.
                int nCopies = udfCopies ? (copies * maxLabelCopies(region, label)) : copies;
                ArrayList lcopies = new ArrayList();

                for (int i = 0; i < nCopies; i++) {
                    lcopies.add(label);
                }

                labels.add(lcopies);
            }
        }

        // Printers that handle copies and collating themselves get each label once
        int printCopies = printOptions.getSelectedPrinter().getPrinterInfo().getSupportsCopiesAndCollating() ? 1 : rowCopies;
        boolean collate = printOptions.getCollate();
        ArrayList labelOrder = new ArrayList();

        // Collated: the whole label sequence repeats, e.g. A,B,A,B. Uncollated: each label repeats
        // in place, e.g. A,A,B,B.
        if (collate) {
            for (int i = 0; i < printCopies; i++) {
                for (List label : (ArrayList<List>) labels) {
                    labelOrder.addAll(label);
                }
            }
        } else {
            for (List label : (ArrayList<List>) labels) {
                for (int i = 0; i < printCopies; i++) {
                    labelOrder.addAll(label);
                }
            }
        }

        return labelOrder;
    }

    /**
     * Creates list of page lists for each page and label for printing job
     *
     * @param region       UDF region
     * @param printOptions job print options
     * @return Page list for each page
     */
    public static ArrayList expandLabels(Region region, PrintOptions printOptions) {
        switch (printOptions.getLabelsToPrint()) {
            case AllLabels: {
                ArrayList labels = new ArrayList();

                // Label indexes are 0-based up to the label count the job counted, the count the
                // page count is made from, so a count of 5 gives 0..4.
                for (int i = 0; i < printOptions.getTotalLabelCount(); i++) {
                    labels.add(i);
                }

                ArrayList labelCopies = buildCopyLists(labels, region, printOptions, 1, printOptions.getLabelCopies());
                return paginate(labelCopies, region, printOptions);
            }
            case SelectedLabels:
                // The selected labels are sorted so they print in index order, whatever order they
                // were picked in.
                List<Integer> selectedLabels = printOptions.getSelectedLabels().stream().sorted().collect(Collectors.toList());
                ArrayList labelCopies = buildCopyLists(selectedLabels, region, printOptions, 1, printOptions.getLabelCopies());
                return paginate(labelCopies, region, printOptions);
            // Each range is expanded with its own copies and row copies. All ranges are then
            // joined and paginated together, so a page can hold labels from more than one range.
            case Ranges: {
                int copies;
                ArrayList retList = new ArrayList();

                for (PrintRange range : printOptions.getPrintRanges()) {
                    // Ranges are 1-based and inclusive: start 3, end 5 gives indexes 2, 3 and 4.
                    int startLabel = range.getStartLabel() - 1;
                    int count = range.getEndLabel() - range.getStartLabel() + 1;
                    List<Integer> rangeList = IntStream.range(startLabel, startLabel + count).boxed().collect(Collectors.toList());
                    copies = range.getCopies();
                    int rowcopies = range.getLabelCopies();
                    ArrayList rangeCopies = buildCopyLists(rangeList, region, printOptions, copies, rowcopies);
                    retList.addAll(rangeCopies);
                }

                return paginate(retList, region, printOptions);
            }
        }

        // Reached only when labelsToPrint is none of the three cases above.
        return null;
    }

    /**
     * Paginate the label contents to fill the gaps on the sheet
     *
     * @param contents     The label contents to paginate
     * @param region       UDF Region
     * @param printOptions The print options
     * @return The list of the pages to be printed
     */
    public static ArrayList paginate(ArrayList contents, Region region, PrintOptions printOptions) {
        // The flattened list is reversed in place before any page is filled.
        if (printOptions.getPrintLabelsInReverse()) {
            Collections.reverse(contents);
        }

        int labelSaverCol = printOptions.getLabelSaverCol();
        int labelSaverRow = printOptions.getLabelSaverRow();
        int labelsPerRow = region.getPageProperties().getPageOrientation() == PageOrientation.Portrait ? region.getPageProperties().getHorizontalQty() : region.getPageProperties().getVerticalQty();
        int[] paddingArray = labelSaverCol == 1 && labelSaverRow == 1 ? new int[]{} : new int[((labelSaverRow - 1) * labelsPerRow) + ((labelSaverCol > labelsPerRow ? labelsPerRow : labelSaverCol) - 1)];
        contents.addAll(0, Collections.nCopies(paddingArray.length, -1));
        int labelsPerPage = region.getPageProperties().getLabelsPerPage();
        int horizontalQty = region.getPageProperties().getHorizontalQty();
        int verticalQty = region.getPageProperties().getVerticalQty();
        int nLabels = contents.size();
        StartLabelPos startLabelPos = region.getPageProperties().getLabelStartFlags();
        LabelProcessingDirection direction = region.getPageProperties().getProcessingDirection();
        boolean mirror = printOptions.getSideToPrint() == SideToPrint.Side2;

        // Printing side 2 mirrors the sheet left to right, so the starting corner swaps sides and
        // keeps its top or bottom edge.
        if (mirror) {
            switch (startLabelPos) {
                case BottomLeft:
                    startLabelPos = StartLabelPos.BottomRight;
                    break;
                case BottomRight:
                    startLabelPos = StartLabelPos.BottomLeft;
                    break;
                case TopLeft:
                    startLabelPos = StartLabelPos.TopRight;
                    break;
                case TopRight:
                    startLabelPos = StartLabelPos.TopLeft;
                    break;
            }
        }

        // Example: 10 labels at 4 per page gives 3 pages; the last page has 2 labels.
        int pages = (int) Math.ceil((double) nLabels / labelsPerPage);
        ArrayList pageList = new ArrayList();

        for (int page = 0; page < pages; page++) {
            ArrayList currentPage = new ArrayList();

            for (int i = 0; i < labelsPerPage; i++) {
                int position = i % horizontalQty;
                int row = i / horizontalQty;
                // The slot index on the page is mapped through the start corner and processing
                // direction, so contents fill the sheet in that order.
                int nbr = LabelLocation.getLabelNbr(position, row, horizontalQty, verticalQty, startLabelPos, direction);
                int labelNumber = (page * labelsPerPage) + nbr;
                // Slots past the end of the contents get -1, which renderLabels treats as an empty
                // position.
                currentPage.add(labelNumber < nLabels ? (Integer) contents.get(labelNumber) : -1);
            }

            pageList.add(currentPage);
        }

        return pageList;
    }

    /**
     * Get max maxLabelCopies in all regions
     *
     * @param region Region that owns the contents currently being printed
     * @param i      Label number of the current contents
     * @return Returns max maxLabelCopies
     */
    public static int maxLabelCopies(Region region, int i) {
        // Picks the region whose content at index i has the most label copies and returns that
        // count. get() throws NoSuchElementException when the owner design has no regions.
        return region.getOwnerDesign().getRegions().stream().max(Comparator.comparingInt(o -> o.getLabelContents().CreateLabelContent(i).getLabelCopies())).get().getLabelContents().CreateLabelContent(i).getLabelCopies();
    }
}
