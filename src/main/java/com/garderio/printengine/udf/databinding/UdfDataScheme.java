/*
 * Joins a data adapter, a chosen source table and a layout manager to turn bound data into design
 * entities. refreshData asks the adapter for a fresh UdfDataTable and narrows it to the selected
 * row indices. getRecordValue and setRecordValue then read and edit that table, and
 * createNewEntities passes it, with the column formats and placement, to the layout manager. The
 * adapter, selected records, table, formats and placement are saved and restored as one binary
 * record under the scheme id.
 */
package com.garderio.printengine.udf.databinding;

import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.databinding.database.DataBindingFactory;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Scheme.
 */
public class UdfDataScheme implements IUdfSerializable {

    public final ArrayList<ColumnFormat> columnFormats = new ArrayList<>();

    public List<ColumnFormat> getColumnFormats() {
        return this.columnFormats;
    }

    public DataPlacementInfo dataPlacement = new DataPlacementInfo();

    public DataPlacementInfo getDataPlacement() {
        return this.dataPlacement;
    }

    public void setDataPlacement(DataPlacementInfo value) {
        this.dataPlacement = value;
    }

    public IUdfDataAdapter dataAdapter;

    public IUdfDataAdapter getDataAdapter() {
        return this.dataAdapter;
    }

    public void setDataAdapter(IUdfDataAdapter value) {
        this.dataAdapter = value;
    }

    /**
     * Fixed per instance: the no-argument constructor supplies a fixed default, and deserialize
     * neither reads nor changes it.
     */
    public final UUID typeId;

    public UUID getTypeId() {
        return this.typeId;
    }


    /**
     * Random on construction and replaced by the stored id on deserialize; createNewEntities looks
     * the scheme up in the design by this id.
     */
    public UUID schemeId;

    public UUID getSchemeId() {
        return this.schemeId;
    }

    public void setSchemeId(UUID id) {
        this.schemeId = id;
    }

    public UdfDataTable resultTable;

    public UdfDataTable getResultTable() {
        return this.resultTable;
    }

    public void setResultsTable(UdfDataTable value) {
        this.resultTable = value;
    }

    public UdfDataTableInfo tableToUse;

    public UdfDataTableInfo getTableToUse() {
        return this.tableToUse;
    }

    public void setTableToUse(UdfDataTableInfo value) {
        this.tableToUse = value;
    }

    public boolean useAllRecords;

    public boolean isUseAllRecords() {
        return this.useAllRecords;
    }

    public void setUseAllRecords(boolean value) {
        this.useAllRecords = value;
    }

    public final ArrayList<Integer> selectedRecords = new ArrayList<>();

    public List<Integer> getSelectedRecords() {
        return this.selectedRecords;
    }

    public IUdfDataLayoutManager layoutManager;

    public IUdfDataLayoutManager getLayoutManager() {
        return this.layoutManager;
    }

    public void setLayoutManager(IUdfDataLayoutManager value) {
        this.layoutManager = value;
    }

    /**
     * Delegates to the adapter and passes this scheme, so the adapter must be set first.
     */
    public List<UdfDataTableInfo> getTablesInformation() {
        return this.dataAdapter.getTablesInformation(this);
    }

    /**
     * Constructor.
     */
    public UdfDataScheme() {
        this.typeId = UUID.fromString("0CEAA74E-D42F-4D8D-99B2-35C2456E7A43");
        this.schemeId = UUID.randomUUID();
    }

    /**
     * Constructor.
     *
     * @param typeId The data scheme typeId.
     */
    public UdfDataScheme(UUID typeId) {
        this.typeId = typeId;
        this.schemeId = UUID.randomUUID();
    }

    /**
     * Returns null until a table is loaded; otherwise the indices go straight to the table, which
     * throws for an out-of-range row or column.
     */
    public RichTextDocument getRecordValue(int columnIndex, int rowIndex) {
        if (this.resultTable == null) {
            return null;
        }

        return this.resultTable.getRecord(columnIndex, rowIndex);
    }

    /**
     * Does nothing until a table is loaded.
     */
    public void setRecordValue(int columnIndex, int rowIndex, RichTextDocument recordValue) {
        if (this.resultTable == null) {
            return;
        }

        this.resultTable.setRecord(columnIndex, rowIndex, recordValue);
    }

    /**
     * Replaces the result table and returns the one it replaced, which is null on the first call.
     */
    public UdfDataTable refreshData() {
        final UdfDataTable previous = this.resultTable;
        this.resultTable = this.dataAdapter.getDataTable(this.tableToUse, this);

        // Selected records are zero-based row indices, and an empty list keeps every row. For
        // example, with five rows and selection [1, 3], rows 1 and 3 remain, now at indices 0 and
        // 1.
        if (this.getSelectedRecords() != null && this.getSelectedRecords().size() > 0)
            this.resultTable.applyRowRangesFilter(this.getSelectedRecords());

        return previous;
    }

    /**
     * creates new table rows
     *
     * @param design the design
     */
    public void createNewEntities(Design design) {
        // The scheme is added to the design only when the design does not already hold it, so
        // repeated calls add no duplicates before the layout manager builds entities.
        if (design.getDataScheme(this.schemeId) == null) {
            design.addDataScheme(this);
        }

        this.layoutManager.createNewEntities(
                                             design, this.schemeId, this.getResultTable(), this.dataPlacement,
                                             this.columnFormats
                                            );
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        // The read order must match serialize: scheme id, adapter type id, adapter data, selected
        // records, result table, column formats, placement.
        this.schemeId = reader.readUdfGuid();
        // The stored adapter type id picks the adapter from the factory before that adapter reads
        // its own data.
        this.dataAdapter = DataBindingFactory.getAdapter(reader.readUdfGuid());
        this.dataAdapter.deserialize(reader, context);
        // Cleared first so that reading into a reused scheme does not append to old entries.
        this.selectedRecords.clear();
        int count = reader.readUdfInt();
        for (int i = 0; i < count; i++) {
            int selectedRecord = reader.readUdfInt();
            this.selectedRecords.add(selectedRecord);
        }

        this.resultTable = new UdfDataTable();
        this.resultTable.deserialize(reader, context);

        this.columnFormats.clear();
        count = reader.readUdfInt();
        for (int i = 0; i < count; i++) {
            ColumnFormat columnFormat = new ColumnFormat();
            columnFormat.deserialize(reader, context);
            this.columnFormats.add(columnFormat);
        }

        this.dataPlacement.deserialize(reader, context);
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfGuid(this.schemeId);
        // The adapter type id is written ahead of the adapter's data so that deserialize can
        // create the right adapter before reading it.
        writer.writeUdfGuid(this.dataAdapter.getTypeId());
        this.dataAdapter.serialize(writer, context);
        writer.writeUdfInt(this.selectedRecords.size());
        for (Integer selectedRecord : this.selectedRecords) {
            writer.writeUdfInt(selectedRecord);
        }

        // A scheme never refreshed has no result table; an empty one is written in its place.
        UdfDataTable table = this.resultTable;
        if (table == null) {
            table = new UdfDataTable();
            table.setTableInfo(new UdfDataTableInfo("", ""));
        }
        table.serialize(writer, context);
        writer.writeUdfInt(this.columnFormats.size());
        for (ColumnFormat columnFormat : this.columnFormats) {
            columnFormat.serialize(writer, context);
        }

        this.dataPlacement.serialize(writer, context);
    }
}
