/*
 * Decodes the UDF binary encoding from any InputStream by wrapping it in a DataInputStream.
 * Numbers are little-endian, so each multi-byte read reverses the big-endian value that
 * DataInputStream produces, and doubles, dates and points are built on readUdfLong.
 * Variable-length values such as byte buffers, memory streams, strings and GUIDs carry a length
 * prefix first. readUdfBytes is the bounded bulk read behind buffers and strings. The read methods
 * mirror the matching writes in UdfBinaryWriter, so field order must agree between the two.
 */
package com.garderio.printengine.udf.serialization;

import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.common.PointDouble;
import com.garderio.printengine.common.RectDouble;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

/**
 * Format specific class for reading binary data from a UDF Stream
 */
public class UdfBinaryReader {
    public final DataInputStream stream;

    public UdfBinaryReader(InputStream baseStream) {
        this.stream = new DataInputStream(baseStream);
    }

    public InputStream getBaseStream() {
        return this.stream;
    }

    public int read(byte[] buf, int index, int count) throws IOException {
        return this.stream.read(buf, index, count);
    }

    public Color readPeTypesColor() throws IOException {
        byte a = readUdfByte();
        byte r = readUdfByte();
        byte g = readUdfByte();
        byte b = readUdfByte();
        return new Color().FromArgb(a, r, g, b);
    }

    public boolean readUdfBoolean() throws IOException {
        return this.stream.readBoolean();
    }

    public byte readUdfByte() throws IOException {
        return this.stream.readByte();
    }

    /**
     * The length prefix is an 8-byte little-endian long. After put, the returned buffer's position
     * sits at the end of the data until the caller flips or rewinds it.
     */
    public ByteBuffer readUdfByteBuffer() throws IOException {
        long length = this.readUdfLong();
        if (length == 0) {
            ByteBuffer.allocate(0);
        }

        byte[] data = readUdfBytes(length);
        ByteBuffer returnBuffer = ByteBuffer.allocate(data.length);
        returnBuffer.put(data);

        return returnBuffer;
    }

    /**
     * Negative lengths and lengths above Integer.MAX_VALUE raise InvalidFileFormatException. The
     * data is read in 8 KB chunks, so a huge declared length does not allocate its full size
     * before the bytes actually arrive. readFully throws EOFException if the stream ends early.
     */
    private byte[] readUdfBytes(long length) throws IOException {
        if (length < 0 || length > Integer.MAX_VALUE) {
            throw new InvalidFileFormatException("invalid length: " + length);
        }

        byte[] chunk = new byte[8192];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream((int) Math.min(length, chunk.length));
        long remaining = length;
        while (remaining > 0) {
            int n = (int) Math.min(remaining, chunk.length);
            this.stream.readFully(chunk, 0, n);
            buffer.write(chunk, 0, n);
            remaining -= n;
        }

        return buffer.toByteArray();
    }

    /**
     * Reads an ARGB colour into an int value
     *
     * @return the packed ARGB colour
     */
    public int readUdfColor() throws IOException {
        // Masking with 0xFF turns each signed byte into 0 to 255, so a stored alpha of 0xFF
        // becomes 255 rather than -1 before argb packs it.
        int a = readUdfByte() & 0xFF;
        int r = readUdfByte() & 0xFF;
        int g = readUdfByte() & 0xFF;
        int b = readUdfByte() & 0xFF;

        return android.graphics.Color.argb(a, r, g, b);
    }

    public Calendar readUdfDate() throws IOException {
        // The stored long is milliseconds since the epoch, set on a calendar in the default time
        // zone.
        long date = this.readUdfLong();

        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(date);

        return calendar;
    }

    public double readUdfDouble() throws IOException {
        return Double.longBitsToDouble(readUdfLong());
    }

    public UUID readUdfGuid() throws IOException {
        // The length of the Guid value is written as a single byte

        UUID id = new UUID(0, 0);

        int length = readUdfByte();
        // Zero means no GUID body follows, and the UUID built above is returned. A length from 1
        // to 15 is rejected. A length above 16 reads the whole body but uses only its first 16
        // bytes.
        if (length > 0) {
            if (length < 16) {
                throw new InvalidFileFormatException("invalid guid length: " + length);
            }
            byte[] buffer = new byte[length];
            stream.readFully(buffer);

            ByteBuffer bb = ByteBuffer.wrap(buffer);

            // The first three fields are little-endian on disk, so each is read big-endian from
            // the buffer and then byte-reversed, while the last 8 bytes are taken in order. For
            // example, the bytes 33 22 11 00 give d0 = 0x00112233.
            Integer d0 = Integer.reverseBytes(bb.getInt(0));  // 4 bytes
            Short d1 = Short.reverseBytes(bb.getShort(4));         // 2 bytes
            Short d2 = Short.reverseBytes(bb.getShort(6));         // 2 bytes
            Long d3 = bb.getLong(8);                    // 8 bytes

            // Shifting left by 32 drops the sign extension of d0, and the 0xFFFF masks stop a
            // negative short from filling the upper bits of msb.
            long d0l = ((long) d0) << 32;               // 32 bits
            long d1l = ((long) d1 & 0xFFFF) << 16;      // 16 bits
            long d2l = ((long) d2 & 0xFFFF);            // 16 bits
            long msb = d0l | d1l | d2l;                 // most sig 64 bits
            long lsb = d3;                              // least sig 64 bits

            id = new UUID(msb, lsb);
        }

        return id;
    }

    public int readUdfInt() throws IOException {
        // DataInputStream reads big-endian, so reversing the bytes yields the little-endian value;
        // for example, the bytes 2C 00 00 00 give 44.
        return Integer.reverseBytes(this.stream.readInt());
    }

    public long readUdfLong() throws IOException {
        return Long.reverseBytes(this.stream.readLong());
    }

    public ByteArrayOutputStream readUdfMemoryStream() throws IOException {
        ByteArrayOutputStream memory = new ByteArrayOutputStream();
        // Copies the length-prefixed body one byte at a time, and a length of zero or less gives
        // an empty stream.
        long length = this.readUdfLong();
        if (length == 0) {
            return memory;
        }

        for (; length > 0; length--) {
            memory.write(this.readUdfByte());
        }

        return memory;
    }

    public Point readUdfPoint() throws IOException {
        return new Point(readUdfDouble(), readUdfDouble());
    }

    public PointDouble readUdfPointDouble() throws IOException {
        PointDouble point = new PointDouble();
        point.setX(readUdfDouble());
        point.setY(readUdfDouble());
        return point;
    }

    public Rect readUdfRect() throws IOException {
        Rect rect = new Rect(0, 0, 0, 0);
        // The flag is true for an empty rectangle; then no coordinates follow and the all-zero
        // Rect built above is returned.
        boolean isEmpty = readUdfBoolean();
        if (!isEmpty) {
            rect = new Rect(0, 0, 0, 0);
            rect.setX(readUdfDouble());
            rect.setY(readUdfDouble());
            rect.setWidth(readUdfDouble());
            rect.setHeight(readUdfDouble());
        }
        return rect;
    }

    public RectDouble readUdfRectDouble() throws IOException {
        RectDouble rect = new RectDouble();
        boolean isEmpty = this.stream.readBoolean();
        if (!isEmpty) {
            rect.setLeft(this.readUdfDouble());
            rect.setTop(this.readUdfDouble());
            rect.setWidth(this.readUdfDouble());
            rect.setHeight(this.readUdfDouble());
        }
        return rect;
    }

    /**
     * The length prefix counts encoded bytes, not characters. It is a varint of 7-bit groups,
     * lowest group first, where a set high bit means another byte follows, and at most five bytes
     * are read. For example, the bytes AC 02 give 0x2C plus 2 shifted left by 7, which is 300.
     */
    public String readUdfString() throws IOException {
        int strLength = 0;
        int bytesNeeded = 0;
        int stringLengthLimitBytes = 4;

        for (int num = 0; num <= stringLengthLimitBytes; num++) {
            byte b = this.stream.readByte();
            strLength |= (b & 0x7F) << bytesNeeded; // Drop the most MSB of the byte, we'll need to shift that value in the following byte into place
            bytesNeeded += 7;
            if ((b & 0x80) == 0) {
                break;
            }
        }

        byte[] byteArray = readUdfBytes(strLength);
        // Every char takes at least one byte, so the byte count is an upper bound on the char
        // count.
        char[] charArray = new char[strLength];

        int count = 0;
        int index = 0;

        // This fast path copies leading ASCII bytes directly and stops at the first byte above
        // 127, where the general loop below takes over.
        while (count < strLength) {
            int c = byteArray[count] & 0xff;
            if (c > 127) {
                break;
            }
            count++;
            charArray[index++] = (char) c;
        }

        while (count < strLength) {
            int c = byteArray[count] & 0xff;
            // The top nibble picks the modified UTF-8 form: 0 to 7 means one byte, 12 or 13 means
            // two, and 14 means three. A lead byte with nibble 8 to 11 or 15 throws. Characters
            // beyond the Basic Multilingual Plane must therefore arrive as two three-byte
            // surrogates, which is how writeUdfString encodes them.
            switch (c >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    /* 0xxxxxxx*/
                    count++;
                    charArray[index++] = (char) c;
                    break;
                case 12:
                case 13:
                    /* 110x xxxx   10xx xxxx*/
                    count += 2;
                    if (count > strLength)
                        throw new UTFDataFormatException(
                                "malformed input: partial character at end");
                    // The byte is sign-extended, but the 0xC0 and 0x3F masks keep only the bits
                    // that matter, so 0x80 still tests as a continuation byte.
                    int char2 = byteArray[count - 1];
                    if ((char2 & 0xC0) != 0x80)
                        throw new UTFDataFormatException(
                                "malformed input around byte " + count);
                    charArray[index++] = (char) (((c & 0x1F) << 6) |
                            (char2 & 0x3F));
                    break;
                case 14:
                    /* 1110 xxxx  10xx xxxx  10xx xxxx */
                    count += 3;
                    if (count > strLength)
                        throw new UTFDataFormatException(
                                "malformed input: partial character at end");
                    char2 = byteArray[count - 2];
                    int char3 = byteArray[count - 1];
                    if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
                        throw new UTFDataFormatException(
                                "malformed input around byte " + (count - 1));
                    charArray[index++] = (char) (((c & 0x0F) << 12) |
                            ((char2 & 0x3F) << 6) |
                            ((char3 & 0x3F) << 0));
                    break;
                default:
                    throw new UTFDataFormatException(
                            "malformed input around byte " + count);
            }
        }

        return new String(charArray, 0, index);
    }
}
