package com.garderio.printengine.printing;

import com.garderio.printengine.Types.ColorType;
import com.garderio.printengine.common.EndOfJobCutOption;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.printerservices.IPrinter;
import com.garderio.printengine.printing.enums.CopiesToPrint;
import com.garderio.printengine.printing.enums.LabelsToPrint;
import com.garderio.printengine.printing.enums.Side2PrintType;
import com.garderio.printengine.printing.enums.SideToPrint;
import com.garderio.printengine.renderers.DrawMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies are made by Clone(), which builds a new instance and copies selected fields. Object.clone
 * is not overridden here.
 */
public class PrintOptions implements Cloneable{
    public IPrinter selectedPrinter = null;
    public DrawMode drawMode = DrawMode.Print;
    public ColorType colorType = ColorType.Monochrome;
    public int colorQuality = 0;
    public EndOfJobCutOption endOfJobCutOption = EndOfJobCutOption.EndOfLabel;
    public LabelPartInfo labelPartInfo = null;
    public double printZoomFactor = 1;
    public boolean printToFile = false;
    public String printFileName;
    public double printAdjustmentHorizontal = 0.0;
    public double printAdjustmentVertical = 0;
    public LabelsToPrint labelsToPrint = LabelsToPrint.AllLabels;

    public CopiesToPrint copiesToPrint = CopiesToPrint.UdfLabelCopies;
    public boolean printLabelsInReverse;
    public int labelCopies = 1;
    public int udfLabelCopies = 1;
    public int udfLastPrintableLabelNbr = 1;
    public int selectedLabelsCopies = 1;
    public SideToPrint sideToPrint = SideToPrint.Side1;
    public Side2PrintType printSide2As;
    public boolean duplicateDataOnSecondSide;
    /**
     * Boxed and unset by default, so getCenterXAdjustment returns null until a value is set.
     */
    public Double centerXAdjustment;
    public int labelSaverRow = 1;
    public int labelSaverCol = 1;
    /**
     * This is a raw list whose elements are cast to PrintRange wherever it is read, so any other
     * element type throws ClassCastException. The reference is final, but getPrintRanges returns
     * this same list, so callers edit it in place.
     */
    public final ArrayList printRanges = new ArrayList();
    public int selectedLabelCount = 1;
    /**
     * Boxed and unset by default, so readers must handle null as well as true and false.
     */
    public Boolean dontPrintTrailer;

    /// <summary>
    /// The list of selected labels, by position starting from the origin
    /// (at offset zero in/mm).
    /// </summary>
    public ArrayList selectedLabels = new ArrayList();

    public int totalLabelCount = 1;
    public boolean mirrorPrint;
    public String documentName = "Brady Print Document";
    public boolean useRowCopies;
    public boolean collate;

    private String printJobCreator;

    public void setPrintJobCreator(String printJobCreator){
        this.printJobCreator = printJobCreator;
    }

    public String getPrintJobCreator(){
        return this.printJobCreator;
    }

    /// <summary>
    /// An object of any type.
    /// </summary>
    public Object tag;

    /**
     * Only the fields assigned below are carried over. Fields such as printZoomFactor,
     * udfLastPrintableLabelNbr, centerXAdjustment and tag keep the defaults of a new instance.
     */
    public PrintOptions Clone() {
        PrintOptions po = new PrintOptions();

        // Use the clone method of the LabelPartInfo
        if (this.getLabelPartInfo() != null) {
            po.setLabelPartInfo(this.getLabelPartInfo().clone());
        }
        po.setColorType(this.getColorType());
        po.setColorQuality(this.getColorQuality());
        po.printToFile = this.printToFile;
        po.printFileName = this.printFileName;
        po.drawMode = this.drawMode;
        po.printAdjustmentHorizontal = this.printAdjustmentHorizontal;
        po.printAdjustmentVertical = this.printAdjustmentVertical;
        po.labelsToPrint = this.labelsToPrint;
        po.setPrintLabelsInReverse(this.getPrintLabelsInReverse());
        po.copiesToPrint = this.copiesToPrint;
        po.labelCopies = this.labelCopies;
        po.udfLabelCopies = this.udfLabelCopies;
        po.selectedLabelsCopies = this.selectedLabelsCopies;
        po.sideToPrint = this.sideToPrint;
        po.printSide2As = this.printSide2As;
        po.duplicateDataOnSecondSide = this.duplicateDataOnSecondSide;
        po.labelSaverRow = this.labelSaverRow;
        po.labelSaverCol = this.labelSaverCol;

        // Each range is cloned, so editing the clone's ranges leaves this object's ranges
        // unchanged.
        for (Object pr : printRanges) {
            po.printRanges.add(((PrintRange)pr).Clone());
        }
        po.selectedLabelCount = this.selectedLabelCount;
        // The clone gets its own list. The Integer elements are shared, which is harmless because
        // Integer is immutable.
        po.selectedLabels.addAll(this.selectedLabels);
        po.totalLabelCount = this.totalLabelCount;
        po.selectedPrinter = this.selectedPrinter;

        po.documentName = this.documentName;
        po.setPrintJobCreator(this.getPrintJobCreator());
        po.setCollate(this.collate);
        po.setUseRowCopies(this.getUseRowCopies());

        po.endOfJobCutOption = this.endOfJobCutOption;
        po.setMirrorPrint(this.mirrorPrint);
        // Passes the boxed value through, so null is kept as null.
        po.setDontPrintTrailer(this.dontPrintTrailer);
        // The tag is read but not copied to the clone
        this.getTag();

        return po;
    }

    /// <summary>
    /// Adjustment to the default horizontal centering of the label region within
    /// a printed cell. Expressed in either inches or millimeters depending on
    /// the selected print unit.
    /// </summary>
    public Double getCenterXAdjustment() {
        return centerXAdjustment;
    }

    /// <summary>
    /// If the same copy will be printed in a sequential manner.
    /// </summary>
    public boolean getCollate() {
        return this.collate;
    }

    /// <summary>
    /// Determines the print quality.
    /// </summary>
    public int getColorQuality() {
        return this.colorQuality;
    }

    /// <summary>
    /// Determines the color options.
    /// </summary>

    public ColorType getColorType() {
        return colorType;
    }

    /// <summary>
    /// Determines the copies to print.
    /// </summary>

    public CopiesToPrint getCopiesToPrint() {
        return this.copiesToPrint;
    }

    /// <summary>
    /// Name of the print document.
    /// </summary>
    public String getDocumentName() {
        return this.documentName;
    }

    public Boolean getDontPrintTrailer() {
        return this.dontPrintTrailer;
    }

    /// <summary>
    /// Gets the draw mode.
    /// </summary>
    public DrawMode getDrawMode() {
        return this.drawMode;
    }

    /// <summary>
    /// Determines if data on the first side should be duplicated on the second side.
    /// </summary>
    public boolean getDuplicateDataOnSecondSide() {
        return this.duplicateDataOnSecondSide;
    }

    /// <summary>
    /// Gets the EndOfJobCutOption for the outgoing print job.
    /// </summary>

    public EndOfJobCutOption getEndOfJobCutOption() {
        return this.endOfJobCutOption;
    }

    /// <summary>
    /// Determines the number of copies of each label to print.
    /// </summary>
    public int getLabelCopies() {
        return this.labelCopies;
    }

    /// <summary>
    /// The label part information.
    /// </summary>
    public LabelPartInfo getLabelPartInfo() {
        return this.labelPartInfo;
    }

    /// <summary>
    /// Determines which column to use label saver mode.
    /// </summary>
    public int getLabelSaverCol() {
        return this.labelSaverCol;
    }

    /// <summary>
    /// Determines which row to use in label saver mode.
    /// </summary>
    public int getLabelSaverRow() {
        return this.labelSaverRow;
    }

    /// <summary>
    /// Determines what labels to print.
    /// </summary>

    public LabelsToPrint getLabelsToPrint() {
        return this.labelsToPrint;
    }

    /// <summary>
    /// When true, prints the layout mirrored for label stock which is fed in from
    /// the top.
    /// </summary>
    public boolean getMirrorPrint() {
        return this.mirrorPrint;
    }

    /// <summary>
    /// Adjustment to the default horizontal centering of the label region within
    /// a printed cell. Expressed in either inches or millimeters depending on
    /// the selected print unit.
    /// </summary>
    public double getPrintAdjustmentHorizontal() {
        return this.printAdjustmentHorizontal;
    }

    /// <summary>
    /// Adjustment to the default vertical centering of the label region within
    /// a printed cell. Expressed in either inches or millimeters depending on
    /// the selected print unit.
    /// </summary>
    public double getPrintAdjustmentVertical() {
        return this.printAdjustmentVertical;
    }

    /// <summary>
    /// If printing to file, the printed filename.
    /// </summary>
    public String getPrintFileName() {
        return this.printFileName;
    }

    /// <summary>
    /// Indicates whether the labels should print rows or columns in reverse to support stock fed in
    /// from the outside of the roll.
    /// </summary>
    public boolean getPrintLabelsInReverse() {
        return printLabelsInReverse;
    }

    /// <summary>
    /// Array of range values.
    /// </summary>
    public List<PrintRange> getPrintRanges() {
        return this.printRanges;
    }

    /// <summary>
    /// Gets the PrintSide2As as specified in  the outgoing print job.
    /// </summary>

    public Side2PrintType getPrintSide2As() {
        return printSide2As;
    }

    /**
     * If print to file enabled
     */
    public boolean getPrintToFile() {
        return this.printToFile;
    }

    /// <summary>
    /// The print zoom factor.
    /// </summary>
    public double getPrintZoomFactor() {
        return this.printZoomFactor;
    }

    /**
     * Sums PrintRange.getSubtotal over all ranges. An empty list gives 0. For example, subtotals
     * of 30 and 6 give 36. The int sum can overflow on very large ranges.
     */
    public int getRangeTotals() {
        int rangeTotal = 0;
        for (Object pr : printRanges) {
            rangeTotal += ((PrintRange)pr).getSubtotal();
        }
        return rangeTotal;
    }


    /// <summary>
    /// Number of unique labels to print. When the
    /// printMode is SelectedLabels.
    /// </summary>
    public int getSelectedLabelCount() {
        return this.selectedLabelCount;
    }

    /// <summary>
    /// The list of selected labels, by position starting from the origin
    /// (at offset zero in/mm).
    /// </summary>
    public List<Integer> getSelectedLabels() {
        return this.selectedLabels;
    }

    /// <summary>
    /// Number of each selected label to print. When the
    /// printMode is SelectedLabels.
    /// </summary>
    public int getSelectedLabelsCopies() {
        return this.selectedLabelsCopies;
    }

    /// <summary>
    /// Gets a reference to the selected printer device, or null if none is set.
    /// </summary>
    public IPrinter getSelectedPrinter() {
        return this.selectedPrinter;
    }

    /// <summary>
    /// Determines how doubled sided labels are printed.
    /// </summary>
    public SideToPrint getSideToPrint() {
        return this.sideToPrint;
    }

    public Object getTag() {
        return this.tag;
    }

    /// <summary>
    /// Total number of labels.
    /// </summary>
    public int getTotalLabelCount() {
        return this.totalLabelCount;
    }

    /**
     * Gets the total number of labels being printed
     */
    public int getTotalPrintedLabelCount() {
        // Returns 0 for any labelsToPrint value not handled in the switch. A null labelsToPrint
        // throws NullPointerException.
        int labelsPrintedTotal = 0;

        switch (this.labelsToPrint) {
            case Ranges:
                labelsPrintedTotal = this.getRangeTotals();
                // Requires a selected printer; a null printer or null printer info throws
                // NullPointerException.
                if (this.getSelectedPrinter().getPrinterInfo().getSupportsCopiesAndCollating()) {
                    // Integer division by labelCopies. With range totals of 12 and labelCopies 3
                    // the result is 4, and 13 / 3 truncates to 4. A labelCopies of 0 throws
                    // ArithmeticException.
                    labelsPrintedTotal = labelsPrintedTotal / this.labelCopies;
                }
                break;
            case SelectedLabels:
                if (this.getCopiesToPrint() == CopiesToPrint.UserLabelCopies) {
                    // Requires labelPartInfo in UserLabelCopies mode; null throws
                    // NullPointerException.
                    if (this.getLabelPartInfo().isSlitSleeve()) {
                        if (this.getUseRowCopies()) {
                            int columnsPerSheet = this.getLabelPartInfo().getColumnsPerSheet();

                            labelsPrintedTotal = (int)Math.ceil((double)this.totalLabelCount / (double)columnsPerSheet);
                            // Count each selected row once, with all of its columns
                            labelsPrintedTotal = 0;
                            ArrayList rowList = new ArrayList();
                            for (Integer label : this.getSelectedLabels()) {
                                // Positions start at 0, so with 4 columns per sheet labels 0 to 3
                                // fall in row 0 and label 5 in row 1. A columnsPerSheet of 0
                                // throws ArithmeticException.
                                int row = label / columnsPerSheet;
                                // A row is counted once however many of its labels are selected.
                                // For example, labels 1, 2 and 5 with 4 columns give rows 0 and 1;
                                // with labelCopies 2 that is 2 × 2 × 4 = 16.
                                if (rowList.contains(row)) {
                                    continue;
                                }
                                rowList.add(row);
                                labelsPrintedTotal += (this.labelCopies * columnsPerSheet);
                            }
                        }
                        else {
                            labelsPrintedTotal = (this.getSelectedLabels().size() * this.labelCopies);
                        }
                    }
                    else {
                        labelsPrintedTotal = (this.getSelectedLabels().size() * this.labelCopies);
                    }
                }
                else {
                    // In this branch the copies setting is itself the total; it is not multiplied
                    // by the selection size.
                    labelsPrintedTotal = this.getSelectedLabelsCopies();
                }
                break;
            case AllLabels:
                // If UserLabelCopies mode, total number of labels * number of copies
                if (this.getCopiesToPrint() == CopiesToPrint.UserLabelCopies) {
                    // Copies are only counted when the printer does not handle them itself
                    int copies = 1;
                    // Requires a selected printer; null throws NullPointerException.
                    if (!this.getSelectedPrinter().getPrinterInfo().getSupportsCopiesAndCollating()) {
                        copies = this.labelCopies;
                    }
                    // Requires labelPartInfo; null throws NullPointerException.
                    if (this.getLabelPartInfo().isSlitSleeve() && this.getUseRowCopies()) {
                        int columnsPerSheet = this.getLabelPartInfo().getColumnsPerSheet();
                        // Rounds the label count up to whole rows, then counts every column of
                        // each row. For example, 10 labels with 4 columns gives ceil(2.5) = 3
                        // rows, so 3 × copies × 4 = 12 × copies.
                        labelsPrintedTotal = (int) (Math.ceil((double) this.totalLabelCount / (double) columnsPerSheet)) * copies * columnsPerSheet;
                    }
                    else {
                        // For example, 10 labels with copies 3 gives 30. With copies 1, used when
                        // the printer handles copies itself, it gives 10.
                        labelsPrintedTotal = this.totalLabelCount * copies;
                    }
                }
                else {
                    // In this branch the UDF copies value is itself the total; totalLabelCount is
                    // not used.
                    labelsPrintedTotal = this.getUdfLabelCopies();
                }
                break;
        }
        return labelsPrintedTotal;
    }

    /// <summary>
    /// Number of each label in the UDF to print. (CopiesToPrint = UdfLabelCopies)
    /// </summary>
    public int getUdfLabelCopies() {
        return this.udfLabelCopies;
    }

    /// <summary>
    /// Last label to print in the UDF
    /// </summary>
    public int getUdfLastPrintableLabelNbr() {
        return this.udfLastPrintableLabelNbr;
    }

    /// <summary>
    /// Determines if row or column copies are used
    /// </summary>
    public boolean getUseRowCopies() {
        return this.useRowCopies;
    }

    /// <summary>
    /// Adjustment to the default horizontal centering of the label region within
    /// a printed cell. Expressed in either inches or millimeters depending on
    /// the selected print unit.
    /// </summary>
    public void setCenterXAdjustment(Double centerXAdjustment) {
        this.centerXAdjustment = centerXAdjustment;
    }

    /// <summary>
    /// If the same copy will be printed in a sequential manner.
    /// </summary>
    public void setCollate(boolean collate) {
        if (this.collate != collate) {
            this.collate = collate;
        }
    }

    /// <summary>
    /// Determines the print quality.
    /// </summary>
    public void setColorQuality(int value) {
        this.colorQuality = value;
    }

    /// <summary>
    /// Determines the color options.
    /// </summary>
    public void setColorType(ColorType colorType) {
        this.colorType = colorType;
    }

    /// <summary>
    /// Determines the copies to print.
    /// </summary>
    public void setCopiesToPrint(CopiesToPrint copiesToPrint) {
        this.copiesToPrint = copiesToPrint;
    }

    /// <summary>
    /// Name of the print document.
    /// </summary>
    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public void setDontPrintTrailer(Boolean value) {
            this.dontPrintTrailer = value;
    }

    /// <summary>
    /// Sets the draw mode.
    /// </summary>
    public void setDrawMode(DrawMode drawMode) {
        this.drawMode = drawMode;
    }

    /// <summary>
    /// Determines if data on the first side should be duplicated on the second side.
    /// </summary>
    public void setDuplicateDataOnSecondSide(boolean v) {
        this.duplicateDataOnSecondSide = v;
    }

    /// <summary>
    /// Sets the EndOfJobCutOption for the outgoing print job.
    /// </summary>
    public void setEndOfJobCutOption(EndOfJobCutOption endOfJobCutOption) {
        this.endOfJobCutOption = endOfJobCutOption;
    }

    /// <summary>
    /// Determines the number of copies of each label to print.
    /// </summary>
    public void setLabelCopies(int value) {
        this.labelCopies = value;
    }

    /// <summary>
    /// The label part information.
    /// </summary>
    public void setLabelPartInfo(LabelPartInfo value) {
        this.labelPartInfo = value;
    }

    /// <summary>
    /// Determines which column to use label saver mode.
    /// </summary>
    public void setLabelSaverCol(int labelSaverCol) {
        this.labelSaverCol = labelSaverCol;
    }

    /// <summary>
    /// Determines which row to use in label saver mode.
    /// </summary>
    public void setLabelSaverRow(int labelSaverRow) {
        this.labelSaverRow = labelSaverRow;
    }

    /// <summary>
    /// Determines what labels to print.
    /// </summary>
    public void setLabelsToPrint(LabelsToPrint labelsToPrint) {
        this.labelsToPrint = labelsToPrint;
    }

    /// <summary>
    /// When true, prints the layout mirrored for label stock which is fed in from
    /// the top.
    /// </summary>
    public void setMirrorPrint(boolean value) {
        this.mirrorPrint = value;
    }

    /// <summary>
    /// Adjustment to the default horizontal centering of the label region within
    /// a printed cell. Expressed in either inches or millimeters depending on
    /// the selected print unit.
    /// </summary>
    public void setPrintAdjustmentHorizontal(double printAdjustmentHorizontal) {
        this.printAdjustmentHorizontal = printAdjustmentHorizontal;
    }

    /// <summary>
    /// Adjustment to the default vertical centering of the label region within
    /// a printed cell. Expressed in either inches or millimeters depending on
    /// the selected print unit.
    /// </summary>
    public void setPrintAdjustmentVertical(double printAdjustmentVertical) {
        this.printAdjustmentVertical = printAdjustmentVertical;
    }

    /// <summary>
    /// Sets the printFileName to the printFileName
    /// </summary>
    public void setPrintFileName(String printFileName) {
        this.printFileName = printFileName;
    }

    /// <summary>
    /// Sets indicator specifying whether the labels should print rows or columns in reverse to support stock fed in
    /// from the outside of the roll.
    /// </summary>
    public void setPrintLabelsInReverse(boolean blnPrintLabelsInReverse) {
        this.printLabelsInReverse = blnPrintLabelsInReverse;
    }

    /// <summary>
    /// Sets the PrintSide2As as specified in  the outgoing print job.
    /// </summary>
    public void setPrintSide2As(Side2PrintType value) {
        this.printSide2As = value;
    }

    /// <summary>
    /// Set if print to file
    /// </summary>
    public void setPrintToFile(boolean value) {
        this.printToFile = value;
    }

    /// <summary>
    /// The print zoom factor.
    /// </summary>
    public void setPrintZoomFactor(double value) {
        this.printZoomFactor = value;
    }

    /// <summary>
    /// Number of unique labels to print. When the
    /// printMode is SelectedLabels.
    /// </summary>
    public void setSelectedLabelCount(int selectedLabelCount) {
        this.selectedLabelCount = selectedLabelCount;
    }

    /// <summary>
    /// Number of each selected label to print. When the
    /// printMode is SelectedLabels.
    /// </summary>
    public void setSelectedLabelsCopies(int selectedLabelsCopies) {
        if (this.selectedLabelsCopies != selectedLabelsCopies) {
            this.selectedLabelsCopies = selectedLabelsCopies;
        }
    }

    /// <summary>
    /// Sets a reference to the selected printer device. Allows null.
    /// </summary>
    public void setSelectedPrinter(IPrinter ipdi) {
        this.selectedPrinter = ipdi;
    }

    /// <summary>
    /// Determines how doubled sided labels are printed.
    /// </summary>
    public void setSideToPrint(SideToPrint sideToPrint) {
        this.sideToPrint = sideToPrint;
    }

    /// <summary>
    /// Sets an object of any type.
    /// </summary>
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /// <summary>
    /// Total number of labels.
    /// </summary>
    public void setTotalLabelCount(int totalLabelCount) {
        this.totalLabelCount = totalLabelCount;
    }

    /// <summary>
    /// Number of each label in the UDF to print. (CopiesToPrint = UdfLabelCopies)
    /// </summary>
    public void setUdfLabelCopies(int udfLabelCopies) {
        if (this.udfLabelCopies != udfLabelCopies) {
            this.udfLabelCopies = udfLabelCopies;
        }
    }

    /// <summary>
    /// Last label to print in the UDF
    /// </summary>
    public void setUdfLastPrintableLabelNbr(int udfLastPrintableLabelNbr) {
        // Only set it if it is not equal to the earlier value
        if (this.udfLastPrintableLabelNbr != udfLastPrintableLabelNbr) {
            this.udfLastPrintableLabelNbr = udfLastPrintableLabelNbr;
        }
    }

    /// <summary>
    /// Determines if row or column copies are used
    /// </summary>
    public void setUseRowCopies(boolean useRowCopies) {
        this.useRowCopies = useRowCopies;
    }
}
