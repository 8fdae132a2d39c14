package com.garderio.printengine.udf.databinding;

import com.garderio.printengine.udf.Design;

import java.util.List;
import java.util.UUID;

/**
 * Places the entities that show a data table's rows on the labels of a design.
 */
public interface IUdfDataLayoutManager {

    void createNewEntities(Design design, UUID tableTypeId, UdfDataTable table, DataPlacementInfo placementInfo,
                           List<ColumnFormat> columnFormats);
}
