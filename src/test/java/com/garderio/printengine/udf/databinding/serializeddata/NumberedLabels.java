package com.garderio.printengine.udf.databinding.serializeddata;

import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.databinding.ColumnFormat;
import com.garderio.printengine.udf.databinding.UdfDataScheme;
import com.garderio.printengine.udf.databinding.layoutmanagers.BasicDataLayoutManager;
import com.garderio.printengine.udf.enumerations.BaseSequenceType;

/**
 * Numbers the labels of a design with a serialized counter, as the template files and the tests
 * that read them back do.
 */
public final class NumberedLabels {
    private NumberedLabels() {
    }

    /**
     * A data scheme of one numeric counter from 001 after the prefix, one number for each of the
     * labels, placed by the basic layout in texts of the given size (inches); the design gets the
     * texts.
     */
    public static UdfDataScheme number(Design design, String prefix, int labels, double width, double height) {
        UdfDataScheme scheme = new UdfDataScheme();
        SerializedDataAdapter adapter = new SerializedDataAdapter();
        adapter.setPrefix(prefix);
        adapter.setSuffix("");
        adapter.setNumberOfLabels(labels);
        SerializedCounter counter = new SerializedCounter();
        counter.setBaseSequenceType(BaseSequenceType.Numeric);
        counter.setStartValue("001");
        counter.setEndValue("");
        counter.setCustomBaseSequence("");
        adapter.getCounters().add(counter);
        scheme.setDataAdapter(adapter);
        scheme.setTableToUse(adapter.getTablesInformation(scheme).get(0));
        ColumnFormat format = new ColumnFormat();
        format.setDefaultProperties(new ColumnFormat.DefaultProperties(width, height));
        scheme.getColumnFormats().add(format);
        scheme.setLayoutManager(new BasicDataLayoutManager());
        scheme.refreshData();
        scheme.createNewEntities(design);
        return scheme;
    }
}
