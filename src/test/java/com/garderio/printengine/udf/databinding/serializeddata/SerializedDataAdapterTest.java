/*
 * SerializedDataAdapter builds a one-column table with one row per label. Each row is the prefix,
 * the counters' current values and the suffix. Counters advance in priority order, and bounded
 * counters wrap and carry. The last case calls CounterHelper.increment directly on a
 * priority-ordered list.
 */
package com.garderio.printengine.udf.databinding.serializeddata;

import static org.junit.Assert.assertEquals;

import com.garderio.printengine.udf.databinding.UdfDataScheme;
import com.garderio.printengine.udf.databinding.UdfDataTable;
import com.garderio.printengine.udf.enumerations.BaseSequenceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerializedDataAdapterTest {

    private static SerializedCounter counter(BaseSequenceType type, String start, String end, int priority) {
        SerializedCounter counter = new SerializedCounter();
        counter.setBaseSequenceType(type);
        counter.setStartValue(start);
        counter.setEndValue(end);
        counter.setPriority(priority);
        return counter;
    }

    /**
     * Requires exactly one row per expected string and compares the text in column 0 of each row.
     */
    private static void assertRows(UdfDataTable table, String... expected) {
        assertEquals(expected.length, table.getRowCount());
        for (int row = 0; row < expected.length; row++) {
            assertEquals(expected[row], table.getRecord(0, row).getText());
        }
    }

    @Test(timeout = 30000)
    public void boundedCounterCarriesItsWrapsIntoTheNextByPriority() {
        SerializedDataAdapter adapter = new SerializedDataAdapter();
        adapter.setPrefix("#");
        adapter.setSuffix("-");
        // The two counters give 2 × 3 = 6 combinations. Seven labels therefore force the seventh
        // row to wrap both counters back to A1.
        adapter.setNumberOfLabels(7);
        // written letter first, but the digit (priority 1) counts first and carries into the letter
        adapter.getCounters().add(counter(BaseSequenceType.Alphabetic, "A", "B", 2));
        adapter.getCounters().add(counter(BaseSequenceType.Numeric, "1", "3", 1));

        UdfDataTable table = adapter.getDataTable(null, new UdfDataScheme());

        // The digit runs 1 to 3. Going past 3 it wraps to 1 and carries one into the letter, A to
        // B. After B3, the letter also passes its end and wraps to A. In each value the letter
        // still comes before the digit, as the counters were added.
        assertRows(table, "#A1-", "#A2-", "#A3-", "#B1-", "#B2-", "#B3-", "#A1-");
    }

    @Test(timeout = 30000)
    public void downwardCounterWrapsFromItsMinimumToItsMaximum() {
        SerializedDataAdapter adapter = new SerializedDataAdapter();
        adapter.setPrefix("");
        adapter.setSuffix("");
        adapter.setNumberOfLabels(5);
        // The start value 3 is above the end value 0, so the counter counts down. Past its minimum
        // 0 it goes back to its maximum 3.
        adapter.getCounters().add(counter(BaseSequenceType.Numeric, "3", "0", 1));

        UdfDataTable table = adapter.getDataTable(null, new UdfDataScheme());

        assertRows(table, "3", "2", "1", "0", "3");
    }

    @Test(timeout = 30000)
    public void independentCounterCountsOnAndPassesNothingOn() {
        // Priority 0 goes first in the list given to increment.
        SerializedCounter independent = counter(BaseSequenceType.Numeric, "8", "9", 0);
        SerializedCounter next = counter(BaseSequenceType.Numeric, "0", "", 1);
        independent.setCurrentValue("8");
        next.setCurrentValue("0");
        java.util.List<SerializedCounter> byPriority = java.util.Arrays.asList(independent, next);

        CounterHelper.increment(byPriority, 1);
        CounterHelper.increment(byPriority, 1);

        assertEquals("8", independent.getCurrentValue());
        // After two steps of 1, the priority 0 counter still reads 8, and the priority 1 counter
        // has gone from 0 to 2, so nothing passed between them.
        assertEquals("2", next.getCurrentValue());
    }
}
