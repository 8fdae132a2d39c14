package com.garderio.printengine.printing.utilities;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class BitmapUtility {

    /**
     * Bytes before the rows: the 14-byte file header, the 40-byte info header and two palette
     * entries.
     */
    public static final int MONO_BITMAP_HEADER_SIZE = 14 + 40 + 2 * 4;

    /**
     * Wraps one-bit rows into a BMP image. The rows are padded to 4 bytes and a 0 bit is a printed
     * dot, so palette entry 0 is black and entry 1 white. The height is stored negative: the rows
     * stay top-down, in the order they were written.
     */
    public static byte[] CreateMonoBitmap(ByteArrayOutputStream rows, int width, int height) {
        byte[] pixels = rows.toByteArray();
        ByteBuffer bmp = ByteBuffer.allocate(MONO_BITMAP_HEADER_SIZE + pixels.length).order(ByteOrder.LITTLE_ENDIAN);
        // File header
        bmp.put((byte) 'B').put((byte) 'M');
        bmp.putInt(MONO_BITMAP_HEADER_SIZE + pixels.length);
        bmp.putInt(0);
        bmp.putInt(MONO_BITMAP_HEADER_SIZE);
        // Info header
        bmp.putInt(40);
        bmp.putInt(width);
        bmp.putInt(-height);
        bmp.putShort((short) 1);
        bmp.putShort((short) 1);
        bmp.putInt(0);
        bmp.putInt(pixels.length);
        bmp.putInt(0);
        bmp.putInt(0);
        bmp.putInt(2);
        bmp.putInt(2);
        // Palette, blue green red reserved
        bmp.putInt(0x00000000);
        bmp.putInt(0x00FFFFFF);
        bmp.put(pixels);
        return bmp.array();
    }
}
