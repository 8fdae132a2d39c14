/*
 * Keeps a data adapter's counters and exposes them in two orders: insertion order for building
 * label text and ascending priority for stepping. It is a Collection view over the counters list,
 * serialized as a count followed by each counter, and cloned counter by counter.
 */
package com.garderio.printengine.udf.databinding.serializeddata;

import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SerializedCounters
    extends AbstractCollection<SerializedCounter> implements IUdfSerializable, Cloneable
{
    /**
     * Backing list for every Collection operation; insertion order is the order counters are
     * written, read and printed.
     */
    public ArrayList counters = new ArrayList();

    /**
     * Orders counters by priority for getCountersByPriority.
     */
    public static final class CounterPriorityComparator implements Comparator
    {
        public final int compare(Object first, Object second)
        {
            SerializedCounter counter1 = (SerializedCounter) first;
            SerializedCounter counter2 = (SerializedCounter) second;
            // Ascending priority. Equal priorities compare as 0, so the stable sort keeps insertion order.
            return Integer.compare(counter1.getPriority(), counter2.getPriority());
        }
    }

    /**
     * A fresh list, so callers can hold it while the collection changes; the counter objects are
     * shared.
     */
    public List<SerializedCounter> getCountersByOrder()
    {
        return new ArrayList<>(this);
    }

    /**
     * Sorted copy of the list; the counters in it are the same objects.
     */
    public List<SerializedCounter> getCountersByPriority()
    {
        ArrayList<SerializedCounter> sortedCounters = new ArrayList<>(counters);
        Collections.sort(sortedCounters, new CounterPriorityComparator());

        return sortedCounters;
    }

    public boolean add(SerializedCounter counter) { return counters.add(counter); }
    public void clear() { counters.clear(); }
    /**
     * Gives the copy its own list of cloned counters, so stepping one set does not change the
     * other.
     */
    public SerializedCounters clone()
    {
        SerializedCounters clonedObject = null;
        try
        {
            clonedObject = (SerializedCounters) super.clone();
            clonedObject.counters = new ArrayList<SerializedCounter>();
            for (SerializedCounter counter : this)
            {
                clonedObject.add(counter.clone());
            }
        } catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return clonedObject;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context)
            throws IOException
    {
        // Existing counters are dropped first, so reading replaces rather than appends.
        clear();
        int counterCount = reader.readUdfInt();
        // A negative count is rejected; zero yields an empty collection.
        if (counterCount < 0)
        {
            throw new IOException("Invalid counter count: " + counterCount);
        }
        for (int counterIndex = 0; counterIndex < counterCount; counterIndex++)
        {
            SerializedCounter counter = new SerializedCounter();
            counter.deserialize(reader, context);
            this.add(counter);
        }
    }

    public Iterator<SerializedCounter> iterator()
    {
        return counters.iterator();
    }

    /**
     * Rewinds each counter to its start value; getDataTable calls this before generating rows.
     */
    public void resetCounterValues()
    {
        for (SerializedCounter counter : this)
        {
            counter.setCurrentValue(counter.getStartValue());
        }
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException
    {
        // Count first, then counters in insertion order, matching deserialize.
        writer.writeUdfInt(this.size());
        for (SerializedCounter counter : this)
        {
            counter.serialize(writer, context);
        }
    }

    public int size() { return counters.size(); }

    /**
     * Replaces the counter at a position in insertion order; the position must already exist.
     */
    public void set(int i, SerializedCounter newCounter)
    {
        counters.set(i, newCounter);
    }

}
