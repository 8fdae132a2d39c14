/*
 * Holds rows of bound data as rich-text documents, with a UdfDataTableInfo giving the column names
 * and types. Rows are addressed by list index, and columns by array index within each row.
 * addNewRow and getColumnCount read the column list, so tableInfo must be set before either is
 * used. Serialization writes the id, then the table info, then the row count and each row.
 */
package com.garderio.printengine.udf.databinding;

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
 * Data Binding table.
 */
public class UdfDataTable implements IUdfSerializable {

    public final ArrayList<UdfRowData> rows = new ArrayList<>();

    /**
     * Random for a table built with the default constructor; deserialize overwrites it with the
     * stored id.
     */
    public UUID id;

    public UUID getId() {
        return this.id;
    }

    /**
     * Constructor.
     *
     * @param tableId The data table id.
     */
    public UdfDataTable(UUID tableId) {

        this.id = tableId;
    }

    /**
     * Default constructor.
     */
    public UdfDataTable() {
        this.id = UUID.randomUUID();
    }

    public UdfDataTableInfo tableInfo;

    public UdfDataTableInfo getTableInfo() {
        return this.tableInfo;
    }

    public void setTableInfo(UdfDataTableInfo value) {
        this.tableInfo = value;
    }

    public RichTextDocument getRecord(int columnIndex, int rowIndex) {
        return this.rows.get(rowIndex).getData(columnIndex);
    }

    public void setRecord(int columnIndex, int rowIndex, RichTextDocument value) {
        this.rows.get(rowIndex).setData(columnIndex, value);
    }

    /**
     * Keeps only the rows whose zero-based position appears in the list. Rows to drop are
     * collected first, because removing from the list during the loop would throw. Removal uses
     * equals, which UdfRowData does not override, so each collected row object is removed by
     * identity. For rows 0 to 3 and the list [0, 2], rows 1 and 3 are removed.
     */
    public void applyRowRangesFilter(List<Integer> rowRanges) {
        ArrayList<UdfRowData> rowsToRemove = new ArrayList<>();
        int i = 0;
        for (UdfRowData row : this.rows) {
            if (!rowRanges.contains(i)) {
                try {
                    rowsToRemove.add(row);
                } catch (Exception ignored) {
                }
            }
            i++;
        }

        for (UdfRowData row : rowsToRemove)
            try {
                this.rows.remove(row);
            } catch (Exception ignored) {

            }
    }

    public int getRowCount() {
        if (this.rows == null) {
            return 0;
        }

        return this.rows.size();
    }

    public UdfRowData getRow(int rowIndex) {
        return this.rows.get(rowIndex);
    }

    public int getColumnCount() {
        return this.tableInfo.getColumns().size();
    }

    public List<UdfRowData> getRowData() {
        return this.rows;
    }

    public UdfRowData addNewRow() {
        int columnCount = this.tableInfo.getColumns().size();
        UdfRowData rowData = new UdfRowData(columnCount);
        this.rows.add(rowData);
        return rowData;
    }

    /**
     * Returns -1 for null or for a row not in this table; the lookup is by identity, since
     * UdfRowData does not override equals.
     */
    public int getRowIndex(UdfRowData rowData) {
        if (rowData == null) {
            return -1;
        }

        return this.rows.indexOf(rowData);
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        this.id = reader.readUdfGuid();
        this.tableInfo = new UdfDataTableInfo("", "");
        this.tableInfo.deserialize(reader, context);
        int rowCount = reader.readUdfInt();
        this.rows.clear();
        for (int i = 0; i < rowCount; i++) {
            // The zero-length row is only a starting point; its deserialize replaces the array
            // with one sized by the stored column count.
            UdfRowData newRow = new UdfRowData(0);
            newRow.deserialize(reader, context);
            this.rows.add(newRow);
        }
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfGuid(this.id);
        this.tableInfo.serialize(writer, context);
        writer.writeUdfInt(this.rows.size());
        for (UdfRowData row : this.rows) {
            row.serialize(writer, context);
        }
    }
}
