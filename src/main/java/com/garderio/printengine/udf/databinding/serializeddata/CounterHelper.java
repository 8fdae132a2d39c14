/*
 * Advances counters by a number of steps and passes carries between them. The single-counter form
 * moves the current value by the signed step times the count, kept within minimum and maximum when
 * the counter has bounds. The collection form walks counters in the given order and feeds each
 * dependent counter the carry from the one before it.
 */
package com.garderio.printengine.udf.databinding.serializeddata;

import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.StringMath;

import java.util.Collection;

public class CounterHelper
{
    public static int increment(SerializedCounter counter, int countOfIncrement)
    {
        // Unbounded counters never report a carry.
        if (!counter.hasBounds())
        {
            counter.setCurrentValue(StringMath.increment(
                    counter.getCurrentValue()
                    , counter.getSignedStep() * countOfIncrement
                    , counter.getBaseSequence()).result);
            return 0;
        } else
        {
            // With bounds, StringMath returns the new value and an overflow count, which becomes
            // the caller's carry.
            StringMath.StringMathResult result = StringMath.increment(counter.getCurrentValue()
                    , counter.getSignedStep() * countOfIncrement
                    , counter.getMinimum()
                    , counter.getMaximum()
                    , counter.getBaseSequence());
            counter.setCurrentValue(result.result);
            return result.overflow;
        }
    }

    public static void increment(Collection<SerializedCounter> counters
            , int countOfIncrement)
    {
        int overflowState = countOfIncrement;
        for (SerializedCounter counter : counters)
        {
            if (counter.isIndependent()) overflowState = countOfIncrement;
            // A zero carry ends the whole pass, leaving every later counter unchanged; e.g. with
            // two dependent counters, if the first does not overflow the second is not touched.
            if (overflowState == 0) return;
            overflowState = CounterHelper.increment(counter, overflowState);
            // an independent counter passes no overflow on to the next counter
            if (counter.isIndependent()) overflowState = countOfIncrement;
        }
    }
}
