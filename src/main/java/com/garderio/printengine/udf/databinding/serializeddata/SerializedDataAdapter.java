/*
 * Generates label text from counters. It exposes a fixed one-table, one-column schema, and
 * getDataTable produces numberOfLabels rows. Each row is the prefix, every counter's current value
 * in insertion order, then the suffix, and the counters are stepped in priority order after each
 * row. The placement's start label, step and copies limit how many rows fit under label 9999.
 * State is serialized as label count, prefix, suffix, then counters.
 */
package com.garderio.printengine.udf.databinding.serializeddata;

import com.garderio.printengine.udf.databinding.DataBindingConstants;
import com.garderio.printengine.udf.databinding.IUdfDataAdapter;
import com.garderio.printengine.udf.databinding.UdfDataColumnInfo;
import com.garderio.printengine.udf.databinding.UdfDataScheme;
import com.garderio.printengine.udf.databinding.UdfDataTable;
import com.garderio.printengine.udf.databinding.UdfDataTableInfo;
import com.garderio.printengine.udf.databinding.UdfRowData;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SerializedDataAdapter implements IUdfDataAdapter
{
    public final UUID typeId = DataBindingConstants.SerializedDataAdapterTypeId;
    public final ArrayList<UdfDataTableInfo> tablesInformation;
    public int numberOfLabels;
    public String prefix;
    public String suffix;
    public SerializedCounters counters;

    /**
     * Builds the single template table T1 with one String column C1, plus an empty counter set.
     */
    public SerializedDataAdapter()
    {
        UdfDataColumnInfo printDataColumn1 = new UdfDataColumnInfo();
        printDataColumn1.setName("C1");
        printDataColumn1.setDataType(String.class.getSimpleName());

        ArrayList<UdfDataColumnInfo> printDataColumnInfos = new ArrayList<>();
        printDataColumnInfos.add(printDataColumn1);

        UdfDataTableInfo printDataTableInfo = new UdfDataTableInfo("T1", EMPTY
                , printDataColumnInfos);

        tablesInformation = new ArrayList<>();
        tablesInformation.add(printDataTableInfo);

        counters = new SerializedCounters();
    }

    private static final String EMPTY = "";

    @Override
    public SerializedDataAdapter clone()
    {
        SerializedDataAdapter clonedObject = null;
        try
        {
            clonedObject = (SerializedDataAdapter) super.clone();
            clonedObject.setPrefix(this.getPrefix());
            clonedObject.setSuffix(this.getSuffix());
            // Counters are deep-copied; tablesInformation and typeId stay shared with the
            // original.
            clonedObject.counters = (this.getCounters().clone());
        } catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return clonedObject;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException
    {
        // Order matches serialize; counters are read last and replace the existing ones.
        this.numberOfLabels = reader.readUdfInt();
        this.prefix = reader.readUdfString();
        this.suffix = reader.readUdfString();
        counters.deserialize(reader, context);
    }

    public SerializedCounters getCounters()
    {
        return counters;
    }

    @Override
    public UdfDataTable getDataTable(UdfDataTableInfo tableInfo
            , UdfDataScheme udfDataScheme)
    {
        UdfDataTable dataTable = new UdfDataTable();
        ArrayList<UdfDataColumnInfo> dataColumns = new ArrayList<>();
        // Column infos are cloned from the template, so the returned table does not hold the
        // template's column objects.
        for (UdfDataColumnInfo info : tablesInformation.get(0).getColumns())
        {
            dataColumns.add(info.clone());
        }
        dataTable.setTableInfo(new UdfDataTableInfo(tablesInformation.get(0).getName()
                , tablesInformation.get(0).getSchema(), dataColumns));

        // After each row this is start - 1 + (row + 1) × step × copies. With start 1, step 1 and 2
        // copies, row 4999 reaches 10000, so 4999 rows are produced.
        int labelNumber = udfDataScheme.getDataPlacement().getStartLabelNumber() - 1;

        List<SerializedCounter> counterListByOrder = counters.getCountersByOrder();
        List<SerializedCounter> counterListByPriority = counters.getCountersByPriority();

        // Rewinds counters so every call starts from the start values; the two lists above hold
        // the same counter objects and see the reset.
        counters.resetCounterValues();

        for (int row = 0; row < numberOfLabels; row++)
        {
            labelNumber += udfDataScheme.getDataPlacement().getLabelStep()
                * udfDataScheme.getDataPlacement().getNumberOfCopies();
            if (labelNumber > 9999)
            {
                // Also lowers the stored numberOfLabels, which later calls and serialize then use.
                numberOfLabels = row;
                break;
            }

            StringBuilder labelText = new StringBuilder();
            labelText.append(prefix);
            // Text uses insertion order, while stepping below uses priority order.
            for (SerializedCounter counter : counterListByOrder)
            {
                labelText.append(counter.getCurrentValue());
            }
            labelText.append(suffix);

            UdfRowData rowData = dataTable.addNewRow();

            RichTextDocument richWrapper = new RichTextDocument();
            richWrapper.setText(labelText.toString());
            // Column 0 is the table's only column.
            rowData.setData(0, richWrapper);
            // One step per row; carries pass between dependent counters.
            CounterHelper.increment(counterListByPriority, 1);
        }

        return dataTable;
    }

    public int getNumberOfLabels()
    {
        return numberOfLabels;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public String getSuffix()
    {
        return suffix;
    }

    @Override
    public List<UdfDataTableInfo> getTablesInformation(UdfDataScheme udfDataScheme)
    {
        // Returns the live template list, whatever the scheme.
        return tablesInformation;
    }

    public UUID getTypeId()
    {
        return typeId;
    }


    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException
    {
        writer.writeUdfInt(numberOfLabels);
        writer.writeUdfString(prefix);
        writer.writeUdfString(suffix);
        counters.serialize(writer, context);
    }

    public void setNumberOfLabels(int value) { numberOfLabels = value; }

    public void setPrefix(String value)
    {
        prefix = value;
    }

    public void setSuffix(String value)
    {
        suffix = value;
    }

}
