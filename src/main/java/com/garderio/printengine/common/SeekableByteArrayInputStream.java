package com.garderio.printengine.common;

import java.io.ByteArrayInputStream;

/**
 * A ByteArrayInputStream that tells its read position. reset() returns to the start.
 */
public class SeekableByteArrayInputStream extends ByteArrayInputStream {

    public SeekableByteArrayInputStream(byte[] buf) {
        super(buf);
    }

    /**
     * Index of the next byte to read, counted from the start of the array.
     */
    public int position() {
        return pos;
    }
}
