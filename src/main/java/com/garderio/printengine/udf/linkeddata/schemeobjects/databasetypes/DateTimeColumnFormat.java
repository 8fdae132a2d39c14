/*
 * Pairs a display caption with a date/time token format. ColumnInfo keeps a list of these as its
 * dateTimeFormats, and both fields can be replaced through setters.
 */
package com.garderio.printengine.udf.linkeddata.schemeobjects.databasetypes;

import com.garderio.printengine.udf.dataproviders.datetime.DateTimeTokensContainer;

import java.io.Serializable;

public class DateTimeColumnFormat implements Serializable {
    public String caption;
    public DateTimeTokensContainer format;

    public DateTimeColumnFormat(String caption, DateTimeTokensContainer format)
    {
        this.caption = caption;
        this.format = format;
    }

    public String getCaption() {
        return caption;
    }

    public DateTimeTokensContainer getFormat() {
        return format;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setFormat(DateTimeTokensContainer format) {
        this.format = format;
    }
}
