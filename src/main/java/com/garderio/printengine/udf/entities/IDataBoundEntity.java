package com.garderio.printengine.udf.entities;

import com.garderio.printengine.udf.richtextdocument.RichTextDocument;

import java.util.UUID;

/**
 * An entity whose value can come from a cell (column, row) of a data scheme's table. The zero
 * scheme id with column and row -1 is the unbound state.
 */
public interface IDataBoundEntity {

    boolean isDataBound();

    boolean supportsDataBinding();

    UUID getDataSchemeId();

    void setDataSchemeId(UUID value);

    int getDataColumn();

    void setDataColumn(int value);

    int getDataRow();

    void setDataRow(int value);

    /**
     * Writes the entity's value into the bound record.
     */
    void setValueToData();

    /**
     * Takes the entity's value from the bound record.
     */
    void setValueFromData(RichTextDocument value);

    /**
     * Restores the unbound state.
     */
    default void unbind() {
        setDataSchemeId(new UUID(0, 0));
        setDataColumn(-1);
        setDataRow(-1);
    }
}
