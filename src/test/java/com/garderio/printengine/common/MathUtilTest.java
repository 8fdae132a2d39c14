package com.garderio.printengine.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilTest {
    @Test
    public void roundsHalfUpAtTheWrittenDecimalWithModeFour() {
        // PrinterStatusNotifier shows the label size with round(x, 2, 4), 4 being ROUND_HALF_UP.
        assertEquals("1.13", String.valueOf(MathUtil.round(1.125, 2, 4)));
        // 2.675 is stored just below itself; it still rounds up as written.
        assertEquals("2.68", String.valueOf(MathUtil.round(2.675, 2, 4)));
        assertEquals("2.0", String.valueOf(MathUtil.round(1.9951, 2, 4)));
        assertEquals("0.5", String.valueOf(MathUtil.round(0.5, 2, 4)));
    }
}
