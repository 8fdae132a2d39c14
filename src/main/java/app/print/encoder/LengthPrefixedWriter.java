/*
 * Adds length framing to the command stream. initStream writes a 4-byte little-endian page count
 * once, then an 8-byte zero placeholder at the start of each document. writeHeader fills the
 * header-length slot of that placeholder, and patchLength fills the document-length slot at the
 * end. Both patches rebuild the whole buffer, since ByteArrayOutputStream cannot overwrite bytes
 * in place.
 */
package app.print.encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Prefixes each command block written by the base class with its length
 */
public final class LengthPrefixedWriter extends LabelCommandWriter {
    /**
     * Job id, then 32 characters and CR, at the start of each document
     */
    public static final byte[] JOB_ID = {STX, 'U', 'I', 'D'};

    /**
     * Static and shared by every instance; once true, later initStream calls skip the page-count
     * prefix.
     */
    public static boolean headerWritten;
    public ByteArrayOutputStream buffer;
    /**
     * Start of the 8-byte placeholder: its first four bytes take the document length, and the next
     * four take the header length.
     */
    public int lengthOffset;
    public byte[] lengthBytes = new byte[4];

    public LengthPrefixedWriter() {
        new ByteArrayOutputStream();
    }

    @Override
    public final void initStream(RenderContext context) {
        // context.outputStream must be a ByteArrayOutputStream; otherwise the cast fails.
        buffer = (ByteArrayOutputStream) context.outputStream;
        if (!headerWritten) {
            lengthBytes = ByteBuffer.allocate(4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(context.pageCount)
                    .array();
            try {
                buffer.write(lengthBytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
            headerWritten = true;
        }
        // Write placeholder for the length, patched later
        lengthOffset = buffer.size();
        // Only the first int is set in an 8-byte buffer, so all eight bytes are zero.
        lengthBytes = ByteBuffer.allocate(8)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(0)
                .array();
        try {
            buffer.write(lengthBytes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final void writeHeader() {
        // Measured before the header is written; writePrologue calls this right after initStream,
        // so it is 0 and the slot gets 4.
        int lengthHigh = buffer.size() - lengthOffset - 8;

        OutputStream out = buffer;
        try {
            out.write(JOB_ID, 0, 4);
            for (int chari = 0; chari < 32; chari++) {
                out.write((byte) "12345678901234567890123456789012".toCharArray()[chari]);
            }
            out.write(13);
        } catch (IOException e) {
            e.printStackTrace();
        }

        lengthBytes = ByteBuffer.allocate(4)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(lengthHigh+4)
                .array();

        // Copy stream to allow writing
        byte[] copy = buffer.toByteArray();
        for (int i = 0; i < lengthBytes.length; i++) {
            // Overwrite placeholder
            copy[lengthOffset + 4 + i] = lengthBytes[i];
        }

        // Write back patched stream
        buffer.reset();
        try {
            buffer.write(copy);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final void patchLength() {
        // Counts every byte after the placeholder: with the placeholder at 4 and a buffer size of
        // 1012, it gives 1000, stored little-endian at offsets 4 to 7.
        int lengthHigh = buffer.size() - lengthOffset - 8;

        lengthBytes = ByteBuffer.allocate(4)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(lengthHigh)
                .array();

        // Copy stream to allow writing
        byte[] copy = buffer.toByteArray();
        for (int i = 0; i < lengthBytes.length; i++) {
            // Overwrite placeholder
            copy[lengthOffset + i] = lengthBytes[i];
        }

        // Write back patched stream
        buffer.reset();
        try {
            buffer.write(copy);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
