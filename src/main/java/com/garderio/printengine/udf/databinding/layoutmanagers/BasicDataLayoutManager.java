/*
 * Turns a data table into label entities placed on a design's regions. createNewEntities picks
 * region 0, region 1 or both from the placement side and calls populateRegion for each.
 * populateRegion asks buildListOfLabelNumbers for label slots, then for each slot creates one
 * data-bound entity per table column, binds it to its row and column, and registers it on the
 * region under that slot's number. Each data row fills numberOfCopies consecutive slots, and no
 * slot numbered above MAX_NUMBER_OF_LABELS - 1 is ever filled.
 */
package com.garderio.printengine.udf.databinding.layoutmanagers;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.LabelLocation;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.databinding.ColumnFormat;
import com.garderio.printengine.udf.databinding.DataPlacementInfo;
import com.garderio.printengine.udf.databinding.IUdfDataLayoutManager;
import com.garderio.printengine.udf.databinding.UdfDataTable;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.EntityFactory;
import com.garderio.printengine.udf.entities.IDataBoundEntity;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.serialization.InvalidOperationException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BasicDataLayoutManager implements IUdfDataLayoutManager
{
    /**
     * Label numbers run up to this value minus one, that is 9999; both slot generation and
     * placement stop at that limit.
     */
    public static final int MAX_NUMBER_OF_LABELS = 10000;

    public final void populateRegion(Region region, UUID tableTypeId
            , UdfDataTable table, DataPlacementInfo placement
            , List<ColumnFormat> columnFormats)
    {
        int rowCount = table.getRowCount();
        int numberOfLabels = placement.getNumberOfCopies() * rowCount;
        int maxNumberOfLabels = Math.min(placement.getLabelStep() * numberOfLabels,
                MAX_NUMBER_OF_LABELS - 1);
        int nextLabelNumber = placement.getStartLabelNumber();
        // One slot per copy of each row; e.g. 3 rows and 2 copies request 6 slots, though fewer
        // come back if numbering passes 9999.
        List<Integer> labelNumbers = buildListOfLabelNumbers(region, placement,
                placement.getNumberOfCopies() * rowCount);
        int labelNumbersCount = labelNumbers.size();
        int columnCount = table.getColumnCount();
        // The outer loop walks data rows while the inner loop gives each row up to numberOfCopies
        // consecutive slots: with 6 slots and 2 copies, slots 0-1 show row 0, 2-3 row 1 and 4-5
        // row 2. Both loops stop once every slot is used, so a short slot list gives the last row
        // fewer copies.
        for (int labelIndex = 0, dataRowIndex = 0
             ; labelIndex < labelNumbersCount
                ; dataRowIndex += dataRowIndex < rowCount ? 1 : 0)
        {
            for (int copy = 0; copy < placement.getNumberOfCopies() && labelIndex < labelNumbersCount
                    ; labelIndex++, copy++)
            {
                int currentLabelNumber = labelNumbers.get(labelIndex);
                // Ends the whole population, not just this slot, as soon as a normalized number
                // passes the limit; later slots stay empty.
                if (currentLabelNumber > MAX_NUMBER_OF_LABELS - 1) return;
                // Restarts at the origin for every label, then is offset once per column below.
                Point labelEntityPosition = new Point(0.0, 0.0);

                for (int columnIndex = 0, row = dataRowIndex; columnIndex < columnCount; columnIndex++)
                {
                    RichTextDocument data = table.getRecord(columnIndex, row);
                    // An empty cell still gets an entity, holding a single space, so every label
                    // has one entity per column.
                    if (data == null)
                    {
                        data = new RichTextDocument();
                        data.setText(" ");
                    }

                    // columnFormats is indexed by column, so it needs at least columnCount
                    // entries.
                    ColumnFormat fieldFormat = columnFormats.get(columnIndex);
                    EntityBase labelEntity;
                    try
                    {
                        labelEntity = EntityFactory.getLabelObject(
                                fieldFormat.getEntityTypeId());
                    } catch (InvalidOperationException e)
                    {
                        // Factory failures surface as unchecked exceptions because populateRegion
                        // declares none.
                        throw new RuntimeException(e);
                    }

                    // Only data-bound entities can take the binding calls below; any other type
                    // aborts with a wrapped InvalidOperationException.
                    if (!(labelEntity instanceof IDataBoundEntity))
                        throw new RuntimeException(new InvalidOperationException());

                    IDataBoundEntity boundEntity = (IDataBoundEntity) labelEntity;

                    labelEntity.setParentRegion(region);
                    labelEntity.initialize();

                    // Each column's entity on the same label is placed after one more (0.1, 0.1)
                    // offset of this label's point.
                    labelEntityPosition.offset(0.1, 0.1);

                    labelEntity.setPosition(labelEntityPosition);
                    // Column defaults are applied after positioning and before data binding, so
                    // the bound value is set last.
                    if (fieldFormat.getDefaultProperties() != null)
                    {
                        fieldFormat.getDefaultProperties().ApplyTo(labelEntity);
                    }

                    // Binding records the scheme id, column and row before the value itself is
                    // loaded.
                    boundEntity.setDataSchemeId(tableTypeId);
                    boundEntity.setDataColumn(columnIndex);
                    boundEntity.setDataRow(row);
                    boundEntity.setValueFromData(data);

                    // The entity goes both to the region's entity list and to the content of its
                    // label slot.
                    region.getLabelEntities().add(labelEntity);
                    region.addLabelContent(labelEntity, currentLabelNumber);
                }
            }
        }
    }

    /**
     * Produces up to numberOfLabels slot numbers, starting at the start label and stepping by
     * labelStep, each mapped through LabelLocation for the region and processing direction; e.g.
     * start 3, step 2 and four labels give raw numbers 3, 5, 7, 9. Generation stops early once the
     * raw number would pass 9999.
     */
    public List<Integer> buildListOfLabelNumbers(Region region, DataPlacementInfo placementInfo, int numberOfLabels)
    {
        ArrayList<Integer> result = new ArrayList<>();
        int nextLabelNumber = placementInfo.getStartLabelNumber();
        for (int index = 0
             ; nextLabelNumber <= MAX_NUMBER_OF_LABELS - 1 && index < numberOfLabels
                ; nextLabelNumber += placementInfo.getLabelStep()
                , index++
                )
        {
            result.add(
                    LabelLocation.getNormalizedLabelNumber(region
                            , placementInfo.getProcessingDirection()
                            , nextLabelNumber
                            , placementInfo.getVerticalLabelsDown()
                            , placementInfo.getStartLabelNumber())
            );
        }
        return result;
    }


    @Override
    public void createNewEntities(Design design, UUID tableTypeId
            , UdfDataTable table, DataPlacementInfo placementInfo
            , List<ColumnFormat> columnFormats)
    {
        // An empty table adds nothing to any region.
        if (table.getRowCount() == 0)
        {
            return;
        }

        Region targetRegion;
        // Side1 fills region 0 and Side2 region 1; Both fills region 0 here and region 1 below,
        // with the same data.
        switch (placementInfo.getSide())
        {
            case Side1:
                targetRegion = design.getRegions().get(0);
                break;
            case Side2:
                targetRegion = design.getRegions().get(1);
                break;
            case Both:
                populateRegion(design.getRegions().get(0)
                        , tableTypeId
                        , table
                        , placementInfo
                        , columnFormats);
                targetRegion = design.getRegions().get(1);
                break;
            default:
                return; //bad enum value
        }


        populateRegion(targetRegion
                , tableTypeId
                , table
                , placementInfo
                , columnFormats);

    }
}
