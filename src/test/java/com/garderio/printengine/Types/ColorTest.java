package com.garderio.printengine.Types;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorTest {
    @Test
    public void channelsPackAsAndroidArgbBothWays() {
        // UdfBinaryReader reads the bytes in A, R, G, B order; Paint and Bitmap pixels take the packed int.
        Color read = new Color().FromArgb((byte) 0x80, (byte) 0x10, (byte) 0x20, (byte) 0xF0);
        int argb = android.graphics.Color.argb(0x80, 0x10, 0x20, 0xF0);
        assertEquals(argb, read.ToUInt32().intValue());
        assertEquals(argb, read.ToGdiColor().ToArgb());
        assertEquals(0x801020F0L, read.ToUInt32().longValue());

        Color unpacked = Color.FromUInt32(argb);
        assertEquals(read.getA(), unpacked.getA());
        assertEquals(read.getR(), unpacked.getR());
        assertEquals(read.getG(), unpacked.getG());
        assertEquals(read.getB(), unpacked.getB());

        // PrinterStatusNotifier passes sign-extended bytes; the result is opaque.
        assertEquals(android.graphics.Color.rgb(204, 153, 0), Color.FromRgb((byte) 204, (byte) 153, (byte) 0).ToArgb());
    }

    @Test
    public void opaqueWhiteIsThePixelTheRasteriserLeavesBlank() {
        // Type1DirectPrintProcessor prints every pixel whose ARGB value is not -1.
        assertEquals(-1, Colors.WHITE.ToGdiColor().ToArgb());
        assertEquals(android.graphics.Color.BLACK, Colors.BLACK.ToUInt32().intValue());
    }
}
