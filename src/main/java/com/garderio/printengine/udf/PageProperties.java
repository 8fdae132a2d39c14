/*
 * Holds the layout of a page of labels: sub-label size, margins, gaps, a grid of horizontalQty
 * columns by verticalQty rows, and enum settings for processing direction, start position and
 * orientation. Values are reached through plain getters and setters or directly through the public
 * fields. The object writes and reads itself with the UDF binary writer and reader as six doubles
 * followed by five ints, and clone returns an independent copy whose enum fields share the same
 * constants.
 */
package com.garderio.printengine.udf;

import com.garderio.printengine.udf.enumerations.LabelProcessingDirection;
import com.garderio.printengine.udf.enumerations.PageOrientation;
import com.garderio.printengine.udf.enumerations.StartLabelPos;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

public class PageProperties implements IUdfSerializable, Cloneable
{
    /**
     * Defaults describe one 4.0 by 6.0 sub-label with no margins or gaps on a one-by-one grid, so
     * getLabelsPerPage starts at 1.
     */
    public double subLabelWidth = 4.0;
    public double subLabelHeight = 6.0;
    public double leftMargin = 0;
    public double topMargin = 0;
    public double horizontalGap = 0;
    public double verticalGap = 0;
    public int horizontalQty = 1;
    public int verticalQty = 1;
    public LabelProcessingDirection processingDirection = LabelProcessingDirection.HORIZONTAL;
    public StartLabelPos labelStartFlags = StartLabelPos.TopLeft;
    public PageOrientation pageOrientation = PageOrientation.Default;

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException
    {
        // Fields are read in exactly the order serialize writes them; changing a read here without
        // the same change in serialize shifts every later value.
        this.subLabelWidth = reader.readUdfDouble();
        this.subLabelHeight = reader.readUdfDouble();
        this.leftMargin = reader.readUdfDouble();
        this.topMargin = reader.readUdfDouble();
        this.horizontalGap = reader.readUdfDouble();
        this.verticalGap = reader.readUdfDouble();
        this.horizontalQty = reader.readUdfInt();
        this.verticalQty = reader.readUdfInt();
        // Enums come back by ordinal index into values(), so an int outside the constant count
        // throws ArrayIndexOutOfBoundsException, and reordering any of these enums' constants
        // changes what stored data decodes to.
        this.processingDirection = LabelProcessingDirection.values()[reader.readUdfInt()];
        this.labelStartFlags = StartLabelPos.values()[reader.readUdfInt()];
        this.pageOrientation = PageOrientation.values()[reader.readUdfInt()];
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException
    {
        // Order is six doubles (width, height, left and top margin, horizontal and vertical gap),
        // then the two grid counts, then three enum ordinals; deserialize depends on this exact
        // sequence.
        writer.writeUdfDouble(this.subLabelWidth);
        writer.writeUdfDouble(this.subLabelHeight);
        writer.writeUdfDouble(this.leftMargin);
        writer.writeUdfDouble(this.topMargin);
        writer.writeUdfDouble(this.horizontalGap);
        writer.writeUdfDouble(this.verticalGap);
        writer.writeUdfInt(this.horizontalQty);
        writer.writeUdfInt(this.verticalQty);
        // Writing the ordinal rather than the name ties the stored format to each enum's
        // declaration order.
        writer.writeUdfInt(this.processingDirection.ordinal());
        writer.writeUdfInt(this.labelStartFlags.ordinal());
        writer.writeUdfInt(this.pageOrientation.ordinal());
    }

    public double getHorizontalGap()
    {
        return this.horizontalGap;
    }

    public int getHorizontalQty()
    {
        return this.horizontalQty;
    }

    public StartLabelPos getLabelStartFlags()
    {
        return this.labelStartFlags;
    }

    public int getLabelsPerPage()
    {
        // Grid cells per page, e.g. 3 columns by 4 rows gives 12; the counts are not checked, so
        // zero or negative values pass straight through.
        return this.horizontalQty * this.verticalQty;
    }

    public double getLeftMargin()
    {
        return this.leftMargin;
    }


    public PageOrientation getPageOrientation()
    {
        return this.pageOrientation;
    }

    public LabelProcessingDirection getProcessingDirection()
    {
        return this.processingDirection;
    }

    public double getSubLabelHeight()
    {
        return this.subLabelHeight;
    }

    public double getSubLabelWidth()
    {
        return this.subLabelWidth;
    }

    public double getTopMargin()
    {
        return this.topMargin;
    }

    public double getVerticalGap()
    {
        return this.verticalGap;
    }

    public int getVerticalQty()
    {
        return this.verticalQty;
    }

    public void setHorizontalGap(double horizontalGap)
    {
        this.horizontalGap = horizontalGap;
    }

    public void setHorizontalQty(int horizontalQty)
    {
        this.horizontalQty = horizontalQty;
    }

    public void setLabelStartFlags(StartLabelPos labelStartFlags)
    {
        this.labelStartFlags = labelStartFlags;
    }

    public void setLeftMargin(double leftMargin)
    {
        this.leftMargin = leftMargin;
    }

    public void setPageOrientation(PageOrientation pageOrientation)
    {
        this.pageOrientation = pageOrientation;
    }

    public void setProcessingDirection(LabelProcessingDirection processingDirection)
    {
        this.processingDirection = processingDirection;
    }

    public void setSubLabelHeight(double subLabelHeight)
    {
        this.subLabelHeight = subLabelHeight;
    }

    public void setSubLabelWidth(double subLabelWidth)
    {
        this.subLabelWidth = subLabelWidth;
    }

    public void setTopMargin(double topMargin)
    {
        this.topMargin = topMargin;
    }

    public void setVerticalGap(double verticalGap)
    {
        this.verticalGap = verticalGap;
    }

    public void setVerticalQty(int verticalQty)
    {
        this.verticalQty = verticalQty;
    }

    @Override
    public PageProperties clone() // deep clone
    {
        PageProperties pageProperties;

        try
        {
            // super.clone already copies every field; as all fields are primitives or enum
            // constants, the copy shares nothing mutable with this object.
            pageProperties = (PageProperties)super.clone();

            // Each setter copies a value from this object through its getter, giving the same
            // values super.clone produced.
            pageProperties.setSubLabelWidth(this.getSubLabelWidth());
            pageProperties.setSubLabelHeight(this.getSubLabelHeight());
            pageProperties.setLeftMargin(this.getLeftMargin());
            pageProperties.setTopMargin(this.getTopMargin());
            pageProperties.setHorizontalGap(this.getHorizontalGap());
            pageProperties.setVerticalGap(this.getVerticalGap());
            pageProperties.setHorizontalQty(this.getHorizontalQty());
            pageProperties.setVerticalQty(this.getVerticalQty());
            pageProperties.setProcessingDirection(this.getProcessingDirection());
            pageProperties.setLabelStartFlags(this.getLabelStartFlags());
            pageProperties.setPageOrientation(this.getPageOrientation());
        }
        catch (CloneNotSupportedException e)
        {
            // Object.clone throws this only for classes that do not implement Cloneable, and this
            // one does, so null is returned only in theory.
            return null;
        }

        return pageProperties;
    }
}
