package com.garderio.printengine.printing.utilities;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StreamUtility {

    /**
     * Writes the value as a 4-byte little-endian length, the width and order of the other lengths
     * in the job and in PICL packets.
     */
    public static void WriteLong(OutputStream outputStream, int value) throws IOException {
        outputStream.write(ByteBuffer.allocate(Integer.BYTES).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
    }
}
