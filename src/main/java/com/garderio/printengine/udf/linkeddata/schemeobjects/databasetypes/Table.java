/*
 * Names a database table within a schema and holds its ColumnInfo list. The two-argument
 * constructor starts with an empty list, while the three-argument one keeps the given list, which
 * may be null. clone is shallow: the copy shares the same columns list, so adding or removing
 * columns on either one is seen by both.
 */
package com.garderio.printengine.udf.linkeddata.schemeobjects.databasetypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Table implements Serializable, Cloneable {
    public List<ColumnInfo> columns;
    public String name;
    public String schema;


    public Table(String name, String schema) {
        this(name, schema, null);

        this.columns = new ArrayList<ColumnInfo>();
    }

    public Table(String name, String schema, List<ColumnInfo> columns) {
        this.columns = columns;
        this.name = name;
        this.schema = schema;
    }

    @Override
    public Table clone() {
        Table clone ;
        try {
            clone = (Table) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new InternalError();
        }

        return clone;
    }

    /**
     * Collects names in column order. A null columns list throws NullPointerException here.
     */
    public List<String> getColumnNames() {
        List<String> columnNames = new ArrayList<String>();
        for (ColumnInfo column : columns) {
            columnNames.add(column.getColumnName());
        }

        return columnNames;
    }

    public List<ColumnInfo> getColumns() {
        return columns;
    }

    public String getName() {
        return name;
    }

    public String getSchema() {
        return schema;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }
}
