// Stand-in for the job decoding of a label printer (M211, M511, M611): turns the bytes of a print
// job back into pages, each with its size in dots and its dark pixels, using the project's own
// command bytes and JSON names.
package standin;

import app.print.encoder.JsonPageWriter;
import app.print.encoder.LabelCommandWriter;
import app.print.encoder.LengthPrefixedWriter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garderio.printengine.printing.serialization.JsonLayer;
import com.garderio.printengine.printing.serialization.JsonPostPrintOperation;
import com.garderio.printengine.printing.serialization.JsonPrintJobHeader;
import com.garderio.printengine.printing.serialization.JsonPrintJobPage;
import com.garderio.printengine.printing.utilities.BitmapUtility;

import net.jpountz.lz4.LZ4Factory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public final class PrintJobDecoder {
    private static final byte STX = LabelCommandWriter.STX;
    private static final byte CR = 13;
    private static final String SHEAR = "shear";

    /**
     * One printed page: width in dots across the head, height in lines along the feed, and one
     * bit per dot (most significant bit first, 1 = dark) for each line received.
     */
    public static final class Page {
        public final int width;
        public final int height;
        public final List<byte[]> rows = new ArrayList<>();
        /**
         * Cut mode in effect for the page (LabelCommandWriter.CUT_MODE), or -1 when none was sent
         */
        public int cutMode = -1;
        /**
         * Whether the printer cuts after this page
         */
        public boolean cut;
        /**
         * Whether the page was closed (command streams only)
         */
        public boolean ended;
        public String jobId;

        Page(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public boolean dark(int x, int y) {
            if (x < 0 || x >= width || y < 0 || y >= rows.size()) return false;
            return (rows.get(y)[x / 8] & (0x80 >> (x % 8))) != 0;
        }

        public int darkPixels() {
            int count = 0;
            for (byte[] row : rows) {
                for (byte b : row) count += Integer.bitCount(b & 0xFF);
            }
            return count;
        }
    }

    public static final class Job {
        public final List<Page> pages = new ArrayList<>();
        /**
         * The page count the job announces
         */
        public int pageCount;
        public String jobId;
        public String jobName;
        /**
         * Documents (length-prefixed frames) of a command stream, page blocks of a JSON job
         */
        public int documents;
        public Integer copies;
        public Boolean collate;
    }

    /**
     * Decodes a job of either format: a page-description job starts with the block identifier.
     */
    public static Job decode(byte[] job) throws IOException {
        if (job.length >= JsonPageWriter.JOB_BLOCK_IDENTIFIER.length
                && Arrays.equals(Arrays.copyOf(job, JsonPageWriter.JOB_BLOCK_IDENTIFIER.length), JsonPageWriter.JOB_BLOCK_IDENTIFIER)) {
            return decodeJsonPages(job);
        }
        return decodeLabelCommands(job);
    }

    /**
     * M211/M511: an int32 page count, then documents of int32 body length, int32 4 and the body.
     */
    public static Job decodeLabelCommands(byte[] data) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        Job job = new Job();
        job.pageCount = in.getInt();
        int cutMode = -1;
        while (in.hasRemaining()) {
            int length = in.getInt();
            in.getInt();
            int end = in.position() + length;
            if (length < 0 || end > data.length) throw new IOException("document length " + length);
            job.documents++;
            cutMode = decodeBody(in, end, job, cutMode);
        }
        // Cut mode 0 cuts at the end of the job, 1 after each label, 2 never
        for (int i = 0; i < job.pages.size(); i++) {
            Page page = job.pages.get(i);
            page.cut = page.cutMode == 1 || (page.cutMode == 0 && i == job.pages.size() - 1);
        }
        return job;
    }

    private static int decodeBody(ByteBuffer in, int end, Job job, int cutMode) throws IOException {
        Page page = null;
        int xOffset = 0;
        while (in.position() < end) {
            int at = in.position();
            int b = in.get() & 0xFF;
            if (b == STX) {
                in.position(at);
                if (match(in, LengthPrefixedWriter.JOB_ID)) {
                    job.jobId = readUntilCr(in);
                } else if (match(in, LabelCommandWriter.JOB_NAME)) {
                    job.jobName = readUntilCr(in);
                } else if (match(in, LabelCommandWriter.PAGE_SIZE)) {
                    int width = Integer.parseInt(readAscii(in, 4));
                    int height = Integer.parseInt(readAscii(in, 4));
                    page = new Page(width, height);
                    page.cutMode = cutMode;
                    page.jobId = job.jobId;
                    job.pages.add(page);
                    xOffset = 0;
                } else if (match(in, LabelCommandWriter.PAGE_NUMBER)) {
                    readUntilCr(in);
                } else if (match(in, LabelCommandWriter.BLANK_LINES)) {
                    int count = in.get() & 0xFF;
                    for (int i = 0; i < count; i++) rowsOf(page).add(new byte[(page.width + 7) / 8]);
                } else if (match(in, LabelCommandWriter.END_PAGE)) {
                    rowsOf(page);
                    page.ended = true;
                } else if (match(in, LabelCommandWriter.END_DOCUMENT)) {
                    page = null;
                } else if (match(in, LabelCommandWriter.CUT_MODE)) {
                    // Sent before the pages it applies to
                    cutMode = in.get();
                } else if (match(in, LabelCommandWriter.OFFSET_PY)) {
                    readAscii(in, 3);
                } else if (match(in, new byte[]{STX, 'D'})) {
                    job.pageCount = Integer.parseInt(readAscii(in, 5).replace("+", ""));
                } else if (match(in, new byte[]{STX, 'C'})) {
                    job.copies = Integer.parseInt(readAscii(in, 5).replace("+", ""));
                } else if (match(in, new byte[]{STX, 'c'})) {
                    job.collate = in.get() != 0;
                } else if (match(in, new byte[]{STX, 'p'}) || match(in, new byte[]{STX, 'o'}) || match(in, new byte[]{STX, 'O'})) {
                    readAscii(in, 3);
                } else if (match(in, new byte[]{STX, 'W'})) {
                    in.get();
                } else if (match(in, new byte[]{STX, 'A'}) || match(in, new byte[]{STX, 'Q'})
                        || match(in, new byte[]{STX, 'a'}) || match(in, new byte[]{STX, 'G'})) {
                    // Page framing without arguments
                } else {
                    throw new IOException("unknown command at " + at);
                }
            } else if (b == 'X') {
                xOffset = readUInt16(in);
            } else if (b == 'Y') {
                // Repeats the last row up to the given line count
                int upTo = readUInt16(in);
                List<byte[]> rows = rowsOf(page);
                while (rows.size() < upTo) rows.add(rows.get(rows.size() - 1).clone());
            } else if (b == 0x80) {
                int count = in.get() & 0xFF;
                rowsOf(page);
                byte[] row = new byte[(page.width + 7) / 8];
                in.get(row, xOffset / 8, count);
                page.rows.add(row);
            } else if (b == 0x81) {
                int count = in.get() & 0xFF;
                rowsOf(page);
                byte[] row = new byte[(page.width + 7) / 8];
                int x = xOffset;
                for (int i = 0; i < count; i++) {
                    int run = in.get() & 0xFF;
                    int length = (run & 0x7F) + 1;
                    if ((run & 0x80) != 0) {
                        for (int k = x; k < x + length; k++) row[k / 8] |= (byte) (0x80 >> (k % 8));
                    }
                    x += length;
                }
                page.rows.add(row);
            } else {
                throw new IOException("unknown byte " + b + " at " + at);
            }
        }
        if (in.position() != end) throw new IOException("command past the document end");
        return cutMode;
    }

    private static List<byte[]> rowsOf(Page page) throws IOException {
        if (page == null) throw new IOException("rows outside a page");
        return page.rows;
    }

    private static boolean match(ByteBuffer in, byte[] command) {
        int at = in.position();
        if (in.remaining() < command.length) return false;
        for (byte c : command) {
            if (in.get() != c) {
                in.position(at);
                return false;
            }
        }
        return true;
    }

    private static String readAscii(ByteBuffer in, int length) {
        byte[] text = new byte[length];
        in.get(text);
        return new String(text, StandardCharsets.US_ASCII);
    }

    private static String readUntilCr(ByteBuffer in) {
        StringBuilder text = new StringBuilder();
        byte c;
        while ((c = in.get()) != CR) text.append((char) c);
        return text.toString();
    }

    private static int readUInt16(ByteBuffer in) {
        return (in.get() & 0xFF) | (in.get() & 0xFF) << 8;
    }

    /**
     * M611: blocks of the 16-byte identifier, a 4-byte length (StreamUtility.WriteLong) and JSON; the header first, then one
     * block per page whose layers are base64 LZ4 blocks of one-bit bitmaps.
     */
    public static Job decodeJsonPages(byte[] data) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        ObjectMapper mapper = new ObjectMapper();
        Job job = new Job();
        boolean header = true;
        while (in.hasRemaining()) {
            if (!match(in, JsonPageWriter.JOB_BLOCK_IDENTIFIER)) throw new IOException("no block identifier at " + in.position());
            int length = in.getInt();
            byte[] json = new byte[length];
            in.get(json);
            JsonNode node = mapper.readTree(json);
            if (header) {
                job.jobId = node.get(JsonPrintJobHeader.JOB_ID).asText();
                job.jobName = node.get(JsonPrintJobHeader.JOB_NAME).asText();
                job.pageCount = node.get(JsonPrintJobHeader.PAGE_COUNT).asInt();
                header = false;
                continue;
            }
            job.documents++;
            job.pages.add(decodeJsonPage(node));
        }
        return job;
    }

    private static Page decodeJsonPage(JsonNode node) throws IOException {
        JsonNode content = node.get(JsonPrintJobPage.PAGES);
        Page page = null;
        for (JsonNode layer : content.get(JsonPrintJobPage.LAYERS)) {
            byte[] packed = Base64.getDecoder().decode(layer.get(JsonLayer.DATA).asText());
            byte[] bitmap = new byte[packed.length * 255 + BitmapUtility.MONO_BITMAP_HEADER_SIZE];
            int size = LZ4Factory.fastestInstance().safeDecompressor().decompress(packed, 0, packed.length, bitmap, 0, bitmap.length);
            page = addMonoBitmap(page, ByteBuffer.wrap(bitmap, 0, size).order(ByteOrder.LITTLE_ENDIAN));
        }
        if (page == null) throw new IOException("page without layers");
        page.jobId = node.get(JsonPrintJobPage.JOB_ID).asText();
        page.ended = true;
        for (JsonNode operation : content.get(JsonPrintJobPage.POST_PRINT_OPERATIONS)) {
            page.cut |= SHEAR.equals(operation.get(JsonPostPrintOperation.OPERATION).asText());
        }
        return page;
    }

    /**
     * Reads a one-bit BMP and ORs its dark dots into the page (a new page the bitmap's size when
     * none is given).
     */
    private static Page addMonoBitmap(Page page, ByteBuffer bmp) throws IOException {
        if (bmp.get(0) != 'B' || bmp.get(1) != 'M' || bmp.getShort(28) != 1) throw new IOException("not a one-bit bitmap");
        int offset = bmp.getInt(10);
        int width = bmp.getInt(18);
        int height = bmp.getInt(22);
        boolean topDown = height < 0;
        height = Math.abs(height);
        int headerEnd = 14 + bmp.getInt(14);
        // A palette entry is dark unless it is white
        boolean zeroDark = (bmp.getInt(headerEnd) & 0xFFFFFF) != 0xFFFFFF;
        boolean oneDark = (bmp.getInt(headerEnd + 4) & 0xFFFFFF) != 0xFFFFFF;
        int stride = (width + 31) / 32 * 4;
        if (bmp.limit() < offset + stride * height) throw new IOException("bitmap rows missing");
        if (page == null) {
            page = new Page(width, height);
            for (int y = 0; y < height; y++) page.rows.add(new byte[(width + 7) / 8]);
        }
        for (int y = 0; y < height; y++) {
            int line = offset + stride * (topDown ? y : height - 1 - y);
            byte[] row = page.rows.get(y);
            for (int x = 0; x < width; x++) {
                boolean one = (bmp.get(line + x / 8) & (0x80 >> (x % 8))) != 0;
                if (one ? oneDark : zeroDark) row[x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        return page;
    }
}
