package com.garderio.printengine.common;

import java.io.ByteArrayOutputStream;

/**
 * In-memory output stream of the UDF stores; size() is the number of bytes written so far.
 */
public class SeekableByteArrayOutputStream extends ByteArrayOutputStream {

    public SeekableByteArrayOutputStream() {
        super();
    }
}
