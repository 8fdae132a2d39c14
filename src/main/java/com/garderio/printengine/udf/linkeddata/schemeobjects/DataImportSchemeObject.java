/*
 * Describes a data import binding, made of a data source, a selected table with per-column display
 * settings, a query, optional row ranges and a row-mode flag, and converts it to and from the UDF
 * binary stream. Both serialize and deserialize first delegate to SchemeObjectBase for the shared
 * header, then handle these fields in one fixed order, so the two methods must change together.
 * Deserialize checks the schema version and skips fields that older files lack, while serialize
 * always writes the newest layout. clone copies the nested data source, table, query and row
 * ranges through their own clone methods.
 */
package com.garderio.printengine.udf.linkeddata.schemeobjects;

import com.garderio.printengine.udf.UdfSchemaVersion;
import com.garderio.printengine.udf.databinding.QueryDefinition;
import com.garderio.printengine.udf.databinding.VisualElementType;
import com.garderio.printengine.udf.databinding.datetimedata.CommandToken;
import com.garderio.printengine.udf.databinding.datetimedata.DateTimeToken;
import com.garderio.printengine.udf.databinding.datetimedata.LiteralToken;
import com.garderio.printengine.udf.dataproviders.DataRowRange;
import com.garderio.printengine.udf.dataproviders.datetime.DateTimeTokensContainer;
import com.garderio.printengine.udf.linkeddata.BoundDataType;
import com.garderio.printengine.udf.linkeddata.schemeobjects.databasetypes.ColumnInfo;
import com.garderio.printengine.udf.linkeddata.schemeobjects.databasetypes.Table;
import com.garderio.printengine.udf.serialization.InvalidFileFormatException;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DataImportSchemeObject extends SchemeObjectBase {
    public DataSourceInfo dataSource;
    public Table selectedTable;
    public QueryDefinition query;
    /**
     * May be null; serialize writes a count of 0 for null, and deserialize leaves the field
     * untouched when it reads a count of 0.
     */
    public List<DataRowRange> rowRanges;
    /**
     * Read only from schema versions after V_25, so on a freshly built object it stays false for
     * older files.
     */
    public boolean rowMode;

    @Override
    public DataImportSchemeObject clone() {
        DataImportSchemeObject result = null;
        try {
            result = (DataImportSchemeObject) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached in practice, because the superclass implements Cloneable; the
            // checked exception is turned into an error.
            throw new InternalError();
        }
        result.dataSource = this.dataSource.clone();
        result.selectedTable = this.selectedTable.clone();
        result.query = this.query.clone();
        // Ranges are cloned one by one; a null or empty list is left as the shallow copy made by
        // super.clone.
        if (this.rowRanges != null && this.rowRanges.size() > 0) {
            result.rowRanges = new ArrayList<DataRowRange>();
            for (DataRowRange r : this.rowRanges) {
                result.rowRanges.add(r.clone());
            }
        }
        return result;
    }


    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        super.deserialize(reader, context);

        this.setDataSource(new DataSourceInfo());
        this.getDataSource().deserialize(reader, context);

        // The schema name exists only in versions after V_15; for older files the table gets an
        // empty schema. It precedes the table name, matching serialize.
        String schema = context.getUdfSchemaVersion() > UdfSchemaVersion.V_15 ? reader.readUdfString() : "";

        this.setSelectedTable(new Table(reader.readUdfString(), schema));
        int cnt = reader.readUdfInt();
        for (int i = 0; i < cnt; i++) {
            ColumnInfo ci = new ColumnInfo();
            ci.setColumnName(reader.readUdfString());
            // The element type is stored as an ordinal, and enumAt rejects values outside the
            // enum.
            ci.setElementType(enumAt(VisualElementType.values(), reader.readUdfInt()));
            ci.setColumnDataType(reader.readUdfString());

            // A token count of 0 gives a null format expression, the same case in which serialize
            // writes 0.
            int tcnt = reader.readUdfInt();
            ci.setColumnDataFormatExpression(tcnt > 0 ? new DateTimeTokensContainer() : null);
            for (int j = 0; j < tcnt; j++) {
                UUID id = reader.readUdfGuid();
                DateTimeToken dt = null;
                // The new token's start index is the sum of the lengths of the tokens already
                // added. For example, after tokens of lengths 4 and 1, the next token gets index
                // 5.
                int index = 0;
                for (DateTimeToken t : ci.getColumnDataFormatExpression().getTokens()) {
                    index += t.getLength();
                }
                // The stored GUID picks the token class. The token is built with empty contents
                // and filled by dt.deserialize, and an unknown GUID aborts with
                // InvalidFileFormatException.
                if (CommandToken.TOKEN_GUID.equals(id)) {
                    dt = new CommandToken("", false, index);
                } else if (LiteralToken.TOKEN_GUID.equals(id)) {
                    dt = new LiteralToken("", index);
                } else {
                    throw new InvalidFileFormatException("invalid command token id: " + id.toString());
                }

                dt.deserialize(reader, context);
                ci.getColumnDataFormatExpression().addToken(dt);
            }
            ci.setSideIndex(reader.readUdfInt());

            // The column offset exists only after V_25, though serialize always writes it.
            if (context.getUdfSchemaVersion() > UdfSchemaVersion.V_25)
                ci.setColumnOffset(reader.readUdfInt());

            this.getSelectedTable().getColumns().add(ci);
        }

        this.setQuery(new QueryDefinition());
        this.getQuery().deserialize(reader, context);

        // Each range is stored as a start row followed by an end row.
        int cntRanges = reader.readUdfInt();
        if (cntRanges > 0) {
            this.setRowRanges(new ArrayList<DataRowRange>());
            for (int i = 0; i < cntRanges; i++) {
                int startRow = reader.readUdfInt();
                int endRow = reader.readUdfInt();
                this.getRowRanges().add(new DataRowRange(startRow, endRow));
            }
        }
        // check for version that introduced RowMode support
        if (context.getUdfSchemaVersion() > UdfSchemaVersion.V_25) {
            this.setRowMode(reader.readUdfBoolean());
        }
    }

    /**
     * Maps a stored ordinal back to an enum constant. With four constants, ordinals 0 to 3
     * succeed, and 4 or -1 throw InvalidFileFormatException.
     */
    private static <T> T enumAt(T[] values, int ordinal) throws InvalidFileFormatException {
        if (ordinal < 0 || ordinal >= values.length) {
            throw new InvalidFileFormatException("invalid enum value: " + ordinal);
        }
        return values[ordinal];
    }

    public DataSourceInfo getDataSource() {
        return this.dataSource;
    }

    public QueryDefinition getQuery() {
        return this.query;
    }

    public List<DataRowRange> getRowRanges() {
        return this.rowRanges;
    }

    public Table getSelectedTable() {
        return this.selectedTable;
    }

    @Override
    public UUID getTypeId() {
        return BoundDataType.DataImportBoundDataType.getValue();
    }

    public boolean isRowMode() {
        return this.rowMode;
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        super.serialize(writer, context);

        this.getDataSource().serialize(writer, context);
        writer.writeUdfString(this.getSelectedTable().getSchema());
        writer.writeUdfString(this.getSelectedTable().getName());

        writer.writeUdfInt(this.getSelectedTable().getColumns().size());
        for (ColumnInfo c : this.getSelectedTable().getColumns()) {
            writer.writeUdfString(c.getColumnName());
            // Ordinals are written, so reordering the VisualElementType constants changes how
            // existing files are read.
            writer.writeUdfInt(c.getElementType().ordinal());
            writer.writeUdfString(c.getColumnDataType());
            writer.writeUdfInt(c.getColumnDataFormatExpression() == null ? 0 : c.getColumnDataFormatExpression().getTokens().size());
            if (c.getColumnDataFormatExpression() != null) {
                for (DateTimeToken token : c.getColumnDataFormatExpression().getTokens()) {
                    // The type GUID goes before each token so that deserialize can choose the
                    // token class before reading the token's body.
                    writer.writeUdfGuid(token.getTypeId());
                    token.serialize(writer, context);
                }
            }
            writer.writeUdfInt(c.getSideIndex());
            writer.writeUdfInt(c.getColumnOffset());
        }
        this.getQuery().serialize(writer, context);

        // A null list is written as a count of 0 with no pairs.
        writer.writeUdfInt(this.getRowRanges() == null ? 0 : this.getRowRanges().size());
        if (this.getRowRanges() != null) {
            for (DataRowRange r : this.getRowRanges()) {
                writer.writeUdfInt(r.getStartRow());
                writer.writeUdfInt(r.getEndRow());
            }
        }
        writer.writeUdfBoolean(isRowMode());
    }

    public void setDataSource(DataSourceInfo dataSource) {
        this.dataSource = dataSource;
    }

    public void setQuery(QueryDefinition query) {
        this.query = query;
    }

    public void setRowMode(boolean rowMode) {
        this.rowMode = rowMode;
    }

    public void setRowRanges(List<DataRowRange> rowRanges) {
        this.rowRanges = rowRanges;
    }

    public void setSelectedTable(Table selectedTable) {
        this.selectedTable = selectedTable;
    }

}
