/*
 * Describes one data column and where it is bound on a label. It holds the column's name, its
 * value type as a class name, an optional date/time format expression and list of named formats,
 * the visual element that shows it, its layout position (rectangle, line number, side index, zone)
 * and an optional label entity. clone gives a copy with its own format expression and label
 * entity, while the other references stay shared. getHasFormatsVisibility decides from the type
 * name whether date formats apply.
 */
package com.garderio.printengine.udf.linkeddata.schemeobjects.databasetypes;

import com.garderio.printengine.common.RectDouble;
import com.garderio.printengine.udf.databinding.VisualElementType;
import com.garderio.printengine.udf.dataproviders.datetime.DateTimeTokensContainer;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.enumerations.Visibility;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ColumnInfo implements Serializable, Cloneable {
    public String columnName;
    /**
     * Stored as a canonical class name string and defaults to java.lang.String.
     * getHasFormatsVisibility compares it against java.util.Date's canonical name.
     */
    public String columnDataType = String.class.getCanonicalName();
    public DateTimeTokensContainer columnDataFormatExpression;
    public VisualElementType elementType = VisualElementType.TEXT;
    public List<DateTimeColumnFormat> dateTimeFormats;

    public RectDouble shapeRectangle;
    public Integer lineNumber;
    public int sideIndex;
    public UUID zoneId;
    public EntityBase labelEntity;

    public boolean hidden = false;
    public int columnOffset = -1;

    @Override
    public final Object clone() {
        ColumnInfo clone = null;
        try {
            // super.clone copies every field shallowly, and the assignments below repeat those
            // same values, so only the two nested clones change anything. dateTimeFormats is never
            // reassigned, so the clone shares the original's list.
            clone = (ColumnInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable, so it is rethrown as an error
            // instead of being declared.
            throw new AssertionError(e);
        }

        if (this.columnDataFormatExpression != null)
            clone.columnDataFormatExpression = this.columnDataFormatExpression.clone();

        clone.columnDataType = this.columnDataType;
        clone.columnName = this.columnName;
        clone.elementType = this.elementType;
        clone.hidden = this.hidden;
        clone.columnOffset = this.columnOffset;

        // EntityBase.clone declares CloneNotSupportedException, so it is caught and rethrown
        // unchecked to keep this clone's signature free of checked exceptions.
        if (this.labelEntity != null) {
            try {
                clone.labelEntity = this.labelEntity.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        clone.lineNumber = this.lineNumber;
        // The rectangle and zone id are shared references, not copies, so any change made inside
        // the shared rectangle shows in both objects.
        clone.shapeRectangle = this.shapeRectangle;
        clone.sideIndex = this.sideIndex;
        clone.zoneId = this.zoneId;

        return clone;
    }

    public DateTimeTokensContainer getColumnDataFormatExpression() {
        return columnDataFormatExpression;
    }

    public String getColumnDataType() {
        return columnDataType;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnOffset() {
        return columnOffset;
    }

    public List<DateTimeColumnFormat> getDateTimeFormats() {
        return dateTimeFormats;
    }

    public VisualElementType getElementType() {
        return elementType;
    }

    /**
     * Visible only for the exact java.util.Date type name, so a name such as java.sql.Date gives
     * Hidden. columnDataType must not be null, because equals is called on it.
     */
    public Visibility getHasFormatsVisibility() {
        return columnDataType.equals(Date.class.getCanonicalName()) ? Visibility.Visible : Visibility.Hidden;
    }

    public EntityBase getLabelEntity() {
        return labelEntity;
    }

    public Integer getLineNumber() {
        return lineNumber;
    }

    public RectDouble getShapeRectangle() {
        return shapeRectangle;
    }

    public int getSideIndex() {
        return sideIndex;
    }

    public UUID getZoneId() {
        return zoneId;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setColumnDataFormatExpression(DateTimeTokensContainer columnDataFormatExpression) {
        this.columnDataFormatExpression = columnDataFormatExpression;
    }

    public void setColumnDataType(String columnDataType) {
        this.columnDataType = columnDataType;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setColumnOffset(int columnOffset) {
        this.columnOffset = columnOffset;
    }

    public void setDateTimeFormats(List<DateTimeColumnFormat> dateTimeFormats) {
        this.dateTimeFormats = dateTimeFormats;
    }

    public void setElementType(VisualElementType elementType) {
        this.elementType = elementType;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setLabelEntity(EntityBase labelEntity) {
        this.labelEntity = labelEntity;
    }

    public void setLineNumber(Integer lineNumber) {
        this.lineNumber = lineNumber;
    }

    public void setShapeRectangle(RectDouble shapeRectangle) {
        this.shapeRectangle = shapeRectangle;
    }

    public void setSideIndex(int sideIndex) {
        this.sideIndex = sideIndex;
    }

    public void setZoneId(UUID zoneId) {
        this.zoneId = zoneId;
    }


}
