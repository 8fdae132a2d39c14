package app.print.encoder;

import com.garderio.printengine.Types.PointF;

import java.util.ArrayList;

/**
 * Class to keep the settings of a sheet label list/index
 */
@SuppressWarnings("CloneableDoesntDeclareCloneMethod")
public final class SheetSettings implements Cloneable {

    /**
     * The width of a label found on the sheet
     */
    public double labelWidth;
    /**
     * The height of a label found on the sheet
     */
    public double labelHeight;
    /**
     * Content flags of the sheet's page: 1 for print entities, 2 for cut entities
     */
    public int contentFlags;

    /**
     * List of label index values found on this sheet
     */
    public ArrayList<PageLabels> labelList;

    /**
     * List of page list arrays representing the pages on the sheet
     */
    public ArrayList<PointF> pageList;
}
