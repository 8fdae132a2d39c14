package com.garderio.printengine.udf.databinding;

import com.garderio.printengine.udf.serialization.IUdfSerializable;

import java.util.List;
import java.util.UUID;

/**
 * A source of table data for a data scheme. Its type id is written before its payload, and
 * DataBindingFactory builds the adapter back from it.
 */
public interface IUdfDataAdapter extends IUdfSerializable, Cloneable {

    IUdfDataAdapter clone();

    UUID getTypeId();

    /**
     * A new table holding the adapter's rows for the given table.
     */
    UdfDataTable getDataTable(UdfDataTableInfo tableInfo, UdfDataScheme udfDataScheme);

    List<UdfDataTableInfo> getTablesInformation(UdfDataScheme udfDataScheme);
}
