/*
 * Orders tokens by ascending index for building the display value; equal indexes compare as 0.
 */
package com.garderio.printengine.udf.databinding.datetimedata;

import java.util.Comparator;

public final class ValueIndexComparator implements Comparator
{
    public final int compare(Object o1, Object o2)
    {
        DateTimeToken token1 = (DateTimeToken) o1;
        DateTimeToken token2 = (DateTimeToken) o2;

        return token1.index < token2.index ? -1 : token1.index > token2.index ? 1 : 0;
    }
}
