package com.garderio.printengine.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class MathUtil {

    private MathUtil() {
    }

    /**
     * Rounds to the given number of decimal places. The mode is a BigDecimal rounding constant,
     * e.g. 4 (ROUND_HALF_UP) turns 2.675 into 2.68. The value is taken as its shortest decimal
     * form, not its exact binary one.
     */
    public static double round(double value, int places, int mode) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.valueOf(mode)).doubleValue();
    }
}
