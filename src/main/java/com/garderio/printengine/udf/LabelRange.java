/*
 * Keeps a sorted set of label numbers in a TreeMap whose keys and values are equal, so the first
 * and last labels come from the map's ends. Single labels, lists and stepped ranges all go through
 * putLabelsInRange, which checks bounds and skips numbers already present. offsetStartLabelTo
 * shifts every label so the smallest lands on a given number, and clone copies the set into a new
 * map.
 */
package com.garderio.printengine.udf;

import app.print.encoder.IntegerMath;

import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class LabelRange implements Cloneable
{
    public TreeMap labelMap = new TreeMap();

    public void offsetStartLabelTo(int targetStartLabelNbr)
    {
        // On an empty set findFirstLabelNbr yields -1, but the loop then has nothing to move.
        // Example: labels {3, 5} with target 10 give delta 7 and become {10, 12}.
        int delta = targetStartLabelNbr - this.findFirstLabelNbr();
        TreeMap map = new TreeMap();

        for (Object entry : this.labelMap.keySet())
        {
            Integer past_nbr = (Integer)entry;
            map.put(IntegerMath.add(past_nbr, delta), past_nbr.intValue() + delta);
        }

        this.labelMap = map;
    }

    public final void putLabelsInRange(int startNbr, int endNbr, int step)
    {
        if (startNbr < 0 || endNbr < 0 || startNbr > endNbr)
        {
            throw new IllegalArgumentException();
        }

        // a zero step would never leave the loop below
        if (step <= 0)
        {
            throw new IllegalArgumentException();
        }

        // E.g. start 2, end 8, step 3 adds 2, 5 and 8; numbers already present are left as they
        // are.
        for (int number = startNbr; number <= endNbr; number += step)
        {
            if (!this.labelMap.containsKey(number))
            {
                this.labelMap.put(number, number);
            }
        }
    }

    public void addLabel(int number)
    {
        this.putLabelsInRange(number, number, 1);
    }

    public void addLabelRange(int startNbr, int endNbr, int step)
    {
        this.putLabelsInRange(startNbr, endNbr, step);
    }

    public void addLabels(List<Integer> labelNumbers)
    {
        for (int number : labelNumbers)
        {
            this.putLabelsInRange(number, number, 1);
        }
    }

    public void clear()
    {
        this.labelMap.clear();
    }

    @Override
    public LabelRange clone() // deep clone
    {
        try
        {
            LabelRange labelRange = (LabelRange)super.clone();

            // do not forget initialize
            labelRange.labelMap = new TreeMap();

            for (Object i : labelMap.keySet())
            {
                // Key and value are both the label, matching the entries putLabelsInRange stores.
                labelRange.labelMap.put(i, i);
            }

            return labelRange;
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public boolean containsLabel(int lebelNbr)
    {
        return this.labelMap.containsKey(lebelNbr);
    }

    public int findFirstLabelNbr()
    {
        // -1 signals an empty set; getStartLabelNbr returns the same value.
        return this.labelMap.isEmpty() ? -1 : (Integer)this.labelMap.firstKey();
    }

    public int getEndLabelNbr()
    {
        return this.labelMap.isEmpty() ? -1 : (Integer)this.labelMap.lastKey();
    }

    public Set<Integer> getLabels()
    {
        // Returns the map's live key view in ascending order, which reflects later additions until
        // offsetStartLabelTo replaces the map.
        return this.labelMap.keySet();
    }

    public int getStartLabelNbr()
    {
        return this.labelMap.isEmpty() ? -1 : (Integer)this.labelMap.firstKey();
    }

    public boolean isIntersectWith(List<Integer> labelNumbers)
    {
        for (int nbr : labelNumbers)
        {
            if (this.containsLabel(nbr)) return true;
        }

        return false;
    }
}
