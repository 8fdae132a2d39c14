/*
 * Encodes values into the UDF binary layout over a wrapped DataOutputStream, producing what
 * UdfBinaryReader reads back. Ints, longs and doubles are byte-reversed to little-endian before
 * DataOutputStream writes them. Buffers and memory streams get an 8-byte length prefix, GUIDs a
 * one-byte length, and strings a varint byte count followed by modified UTF-8. Rectangles start
 * with an empty flag and stop there when it is true.
 */
package com.garderio.printengine.udf.serialization;

import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.common.PointDouble;
import com.garderio.printengine.common.RectDouble;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.UUID;

/**
 * Format specific class for writing binary data to a UDF stream
 */
public class UdfBinaryWriter {
    public final DataOutputStream stream;

    public UdfBinaryWriter(OutputStream stream) {
        this.stream = new DataOutputStream(stream);
    }

    public void write(byte[] buf) throws IOException {
        write(buf, 0, buf.length);
    }

    public void write(byte[] buf, int index, int count) throws IOException {
        this.stream.write(buf, index, count);
    }

    public void writePeTypesColor(Color color) throws IOException {
        writeUdfByte(color.getA());
        writeUdfByte(color.getR());
        writeUdfByte(color.getG());
        writeUdfByte(color.getB());
    }

    public void writeUdfBoolean(boolean value) throws IOException {
        this.stream.writeBoolean(value);
    }

    public void writeUdfByte(byte value) throws IOException {
        this.stream.writeByte(value);
    }

    public void writeUdfByteArrayOutputStream(ByteArrayOutputStream memStream) throws IOException {
        this.writeUdfLong(memStream.size());
        this.stream.write(memStream.toByteArray());
    }

    /**
     * Writes the length of the whole backing array and then that array, regardless of the buffer's
     * position and limit. array() throws for a buffer without an accessible array.
     */
    public void writeUdfByteBuffer(ByteBuffer value) throws IOException {
        writeUdfLong(value.array().length);
        this.stream.write(value.array());
    }

    /**
     * Each channel is cast to a byte, so 255 is stored as 0xFF and comes back as 255 through the
     * masking in readUdfColor.
     */
    public void writeUdfColor(int value) throws IOException {
        writeUdfByte((byte) com.garderio.printengine.common.Color.alpha(value));
        writeUdfByte((byte) com.garderio.printengine.common.Color.red(value));
        writeUdfByte((byte) com.garderio.printengine.common.Color.green(value));
        writeUdfByte((byte) com.garderio.printengine.common.Color.blue(value));
    }

    public void writeUdfDate(Calendar date) throws IOException {
        writeUdfLong(date.getTimeInMillis());
    }

    public void writeUdfDouble(double value) throws IOException {
        long d = Double.doubleToLongBits(value);
        // The IEEE 754 bit pattern is written in little-endian order, the layout readUdfDouble
        // expects.
        this.stream.writeLong(Long.reverseBytes(d));
    }

    /**
     * Always writes 17 bytes: the length byte 16 followed by the 16-byte body.
     */
    public void writeUdfGuid(UUID value) throws IOException {
        // UUID is a 128 bit value
        writeUdfByte((byte) 16);

        // GUID is 128 bits (16 bytes)
        Long msb = value.getMostSignificantBits();
        Long lsb = value.getLeastSignificantBits();

        // The first three fields are written little-endian, the last 8 bytes as they are
        Integer d0 = Integer.reverseBytes((int) (msb >> 32) & 0xFFFFFFFF); // 4 bytes
        Short d1 = Short.reverseBytes((short) ((msb >> 16) & 0xFFFF));               // 2 bytes
        Short d2 = Short.reverseBytes((short) (msb & 0xFFFF));                       // 2 bytes

        // Each of the first three fields was byte-reversed above, so the big-endian writeInt and
        // writeShort put them on disk little-endian. The lsb goes out big-endian, matching how
        // readUdfGuid reads the last 8 bytes.
        this.stream.writeInt(d0);
        this.stream.writeShort(d1);
        this.stream.writeShort(d2);
        this.stream.writeLong(lsb);
    }

    public void writeUdfInt(int value) throws IOException {
        // For example, 44 is written as 2C 00 00 00, which readUdfInt turns back into 44.
        this.stream.writeInt(Integer.reverseBytes(value));
    }

    public void writeUdfLong(long value) throws IOException {
        this.stream.writeLong(Long.reverseBytes(value));
    }

    /**
     * Same layout as writeUdfByteArrayOutputStream: the size as an 8-byte long, then the bytes.
     */
    public void writeUdfMemoryStream(ByteArrayOutputStream value) throws IOException {
        writeUdfLong(value.size());
        this.stream.write(value.toByteArray());
    }

    public void writeUdfPoint(Point value) throws IOException {
        writeUdfDouble(value.getX());
        writeUdfDouble(value.getY());
    }

    public void writeUdfPointDouble(PointDouble value) throws IOException {
        writeUdfDouble(value.getX());
        writeUdfDouble(value.getY());
    }

    public void writeUdfRect(Rect value) throws IOException {
        // A true flag marks an empty rectangle, and no coordinates follow it.
        if (value.IsEmpty()) {
            writeUdfBoolean(true);
            return;
        }

        writeUdfBoolean(false); // false == not empty
        writeUdfDouble(value.getX());
        writeUdfDouble(value.getY());
        writeUdfDouble(value.getWidth());
        writeUdfDouble(value.getHeight());
    }

    public void writeUdfRectDouble(RectDouble value) throws IOException {
        if (value.isEmpty()) {
            writeUdfBoolean(true);
            return;
        }

        this.stream.writeBoolean(false); // false == not empty
        writeUdfDouble(value.getLeft());
        writeUdfDouble(value.getTop());
        writeUdfDouble(value.getWidth());
        writeUdfDouble(value.getHeight());
    }

    public void writeUdfString(String s) throws IOException {
        if (s == null) {
            s = ""; // A null string is written as an empty string
        }

        int strLen = s.length();
        int utfCount = 0;


        // Get utf length
        for (int i = 0; i < strLen; i++) {
            int c = s.charAt(i);
            // Counts follow modified UTF-8. Chars 0x01 to 0x7F take one byte, while 0x0000 and
            // 0x0080 to 0x07FF take two. Anything higher, including each half of a surrogate pair,
            // takes three; for example, 0xE9 counts 2.
            if ((c >= 0x0001) && (c <= 0x007F)) {
                utfCount++;
            } else if (c > 0x07FF) {
                utfCount += 3;
            } else {
                utfCount += 2;
            }
        }

        // The limit applies to encoded bytes. So 65536 ASCII chars pass, but 21846 three-byte
        // chars (65538 bytes) throw.
        if (utfCount > 65536) {
            throw new UTFDataFormatException("encoded string too long: " + utfCount + " bytes");
        }

        // Four bytes are enough, because the largest allowed count, 65536, needs three 7-bit
        // groups.
        byte[] encodedValueSize = new byte[4];

        int index = 0;
        int val = utfCount;

        // The low 7 bits go out first, so 300 becomes AC then 02, which readUdfString reassembles
        // to 300. A count of 0, as for a null or empty string, gives the single byte 00.
        while (val > 127) {
            encodedValueSize[index++] = (byte) (val | 0x80); // Since we need to know when the first byte stops, we need to set the MSB to 1 as long as there are more bytes to come
            val >>= 7;
        }

        encodedValueSize[index++] = (byte) val;

        // The prefix and the encoded characters are assembled into one array, so the string
        // reaches the stream in a single write.
        int encodingLen = utfCount + index;
        byte[] encodedBytes = new byte[encodingLen];

        for (int i = 0; i < index; i++) {
            encodedBytes[i] = encodedValueSize[i];
        }

        int count = index;

        int i = 0;
        // This ASCII fast path stops at the first char that needs more than one byte, and the loop
        // below continues from that same index.
        for (i = 0; i < strLen; i++) {
            int c = s.charAt(i);
            if (!((c >= 0x0001) && (c <= 0x007F))) {
                break;
            }
            encodedBytes[count++] = (byte) c;
        }

        for (; i < strLen; i++) {
            int c = s.charAt(i);
            if ((c >= 0x0001) && (c <= 0x007F)) {
                encodedBytes[count++] = (byte) c;
            } else if (c > 0x07FF) {
                // The three-byte form is 1110 plus the top 4 bits, then two 10xxxxxx bytes; for
                // example, 0x20AC becomes E2 82 AC.
                encodedBytes[count++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
                encodedBytes[count++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                encodedBytes[count++] = (byte) (0x80 | ((c >> 0) & 0x3F));
            } else {
                // The two-byte form is also used for char 0, which becomes C0 80; for example,
                // 0xE9 becomes C3 A9.
                encodedBytes[count++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
                encodedBytes[count++] = (byte) (0x80 | ((c >> 0) & 0x3F));
            }
        }

        this.write(encodedBytes, 0, encodingLen);
    }
}
