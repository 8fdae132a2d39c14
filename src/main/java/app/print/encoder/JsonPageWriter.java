/*
 * Encodes a print job as JSON blocks, each opened by a 16-byte identifier and a length prefix from
 * StreamUtility.WriteLong. writePrologue emits the job header, and startPage opens a page object
 * with an empty layer list. addLayer appends one compressed bitmap per color, and endPage
 * serializes the page with its layers and an optional cut. The jobId drawn in writePrologue is
 * shared by the pages written after it. Row calls get no JSON: writeRow only inverts and pads the
 * bytes it is given.
 */
package app.print.encoder;

import android.util.Base64;
import android.util.Log;

import com.garderio.printengine.common.EndOfJobCutOption;
import com.garderio.printengine.printing.serialization.JsonLayer;
import com.garderio.printengine.printing.serialization.JsonPostPrintOperation;
import com.garderio.printengine.printing.serialization.JsonPrintJobHeader;
import com.garderio.printengine.printing.serialization.JsonPrintJobPage;
import com.garderio.printengine.printing.utilities.BitmapUtility;
import com.garderio.printengine.printing.utilities.StreamUtility;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.UUID;

import net.jpountz.lz4.LZ4Compressor;
import net.jpountz.lz4.LZ4Factory;

public final class JsonPageWriter implements PrintEncoder {
    /**
     * Opens each JSON block of the job, before its 4-byte little-endian length, as the identifier
     * opens a PICL packet
     */
    public static final byte[] JOB_BLOCK_IDENTIFIER = {
            (byte) 0x5B, (byte) 0x0E, (byte) 0x91, (byte) 0x3C, (byte) 0x7A, (byte) 0x44, (byte) 0x4F, (byte) 0x2D,
            (byte) 0x9E, (byte) 0x61, (byte) 0x0B, (byte) 0xD3, (byte) 0x58, (byte) 0x26, (byte) 0xA7, (byte) 0x14};
    /**
     * Creation time in the header
     */
    public static final String CREATED_AT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    public int rowBytes;
    public String jobId;
    /**
     * Both are set in startPage and cleared to null by endPage, so addLayer must run between those
     * two calls.
     */
    public JsonPrintJobPage page;
    public ArrayList<JsonLayer> layers;

    public JsonPageWriter() {
    }

    @Override
    public boolean usesJsonFormat() { return true; }

    @Override
    public void reset() {
    }

    /**
     * The color's low 24 bits become "R:G:B" and any alpha is dropped, so 0xFF3366 gives
     * "255:51:102"; a null color leaves the layer's color null. The bitmap is reduced to a mono
     * bitmap, LZ4-compressed and Base64-encoded without line breaks.
     */
    @Override
    public void addLayer(RenderContext context, Integer color, ByteArrayOutputStream bitmap) {
        // Format the RGB part of the color as "R:G:B"
        String colorStr = null;
        if (color != null) {
            int r = (color & 0x00FF0000) >> 16;
            int g = (color & 0x0000FF00) >> 8;
            int b = (color & 0x000000FF);
            colorStr = String.valueOf(r) + ":" +
                    String.valueOf(g) + ":" +
                    String.valueOf(b);
        }

        byte[] monoBitmap = BitmapUtility.CreateMonoBitmap(bitmap, context.lineWidthPixels, context.lineCount);
        LZ4Factory factory = LZ4Factory.fastestInstance();
        int srcLen = monoBitmap.length;
        LZ4Compressor compressor = factory.fastCompressor();
        // The buffer is sized for LZ4's worst case, then trimmed to the dstLen bytes actually
        // produced, so the Base64 text covers only compressed data.
        int maxDstLen = compressor.maxCompressedLength(srcLen);
        byte[] compressed = new byte[maxDstLen];
        int dstLen = compressor.compress(monoBitmap, 0, srcLen, compressed, 0, maxDstLen);
        byte[] encoded = new byte[dstLen];
        System.arraycopy(compressed, 0, encoded, 0, dstLen);
        String base64String = Base64.encodeToString(encoded, Base64.NO_WRAP);
        layers.add(new JsonLayer(colorStr, base64String, ""));
    }

    @Override
    public void writePrologue(RenderContext context, boolean isFirstLabel) {
        // A random UUID without dashes gives a 32-character hex id that pages started after this
        // refer to.
        jobId = UUID.randomUUID().toString().replace("-", "");
        // context.outputStream must be a ByteArrayOutputStream, or this cast throws.
        writePadding((ByteArrayOutputStream) context.outputStream);

        // Writing json
        var settings = context.getOptions();

        String documentName = "";
        String creator = "";

        if (settings != null) {

            if (settings.getDocumentName() != null)
                documentName = settings.getDocumentName();

            if (settings.getPrintJobCreator() != null)
                creator = settings.getPrintJobCreator();
        }

        // Keeps only the first space-separated word and writes it back into the context: "Shelf
        // labels 2" becomes "Shelf", and a leading space yields an empty name.
        context.jobName = context.jobName.split(" ")[0];


        var header = new JsonPrintJobHeader(jobId,
                documentName,
                creator,
                LocalDateTime.now().format(DateTimeFormatter.ofPattern(CREATED_AT_PATTERN)),
                context.pageCount,
                context.jobName,
                "Print");

        // If serialization fails, the empty array stays, so a zero length is written with no body
        // after it.
        byte[] byteData = new byte[0];
        ObjectMapper mapper = new ObjectMapper();
        try {
            byteData = mapper.writeValueAsBytes(header);

            Log.d("Serializing json header", new String(byteData, StandardCharsets.UTF_8));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        try {
            StreamUtility.WriteLong(context.outputStream, byteData.length);
            context.outputStream.write(byteData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeRowCount(ByteArrayOutputStream outputStream, int rowCount) {
    }

    @Override
    public void endPage(RenderContext context) {
        page.getPages().setLayers(layers);

        // EndOfLabel cuts after every page, and EndOfJob cuts only on the last page (for example
        // page 3 of 3); any other option adds no "shear" operation.
        boolean shouldCutAfterPage = context.getOptions().getEndOfJobCutOption() == EndOfJobCutOption.EndOfLabel
                || (context.getOptions().getEndOfJobCutOption() == EndOfJobCutOption.EndOfJob && context.currentPage == context.pageCount);

        if (shouldCutAfterPage) {
            page.getPages().getPostPrintOperations().add(new JsonPostPrintOperation("shear"));
        }

        byte[] byteData = new byte[0];
        ObjectMapper mapper = new ObjectMapper();
        try {
            byteData = mapper.writeValueAsBytes(page);
            Log.d("Serializing json print page", new String(byteData, StandardCharsets.UTF_8));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        try {
            StreamUtility.WriteLong(context.outputStream, byteData.length);
            context.outputStream.write(byteData, 0, byteData.length);
        } catch (IOException e) {
            e.printStackTrace();
        }

        page = null;
        layers = null;
    }

    @Override
    public void endLine() {
    }

    @Override
    public void endDocument(RenderContext context) {
    }

    @Override
    public void startPage(RenderContext context) {
        // Dot count labelHeight*scaleX rounded up to whole 32-bit words, in bytes: 100 dots give
        // (100+31)/32 = 4 words, which is 16 bytes.
        rowBytes = ((((int) (context.labelHeight * context.scaleX) + 31) / 32)) * 4;
        String pageName = "Page" + context.currentPage + "";
        writePadding((ByteArrayOutputStream) context.outputStream);
        // The page index is zero-based; label height and width are multiplied by 1000 and
        // truncated to int.
        page = new JsonPrintJobPage(pageName, jobId, context.currentPage - 1, (int) (context.labelHeight * 1000.0), (int) (context.labelWidth * 1000.0));
        layers = new ArrayList<>();
    }

    @Override
    public void writeLine(ByteArrayOutputStream outputStream, int length) {
    }

    @Override
    public void writeSkip(ByteArrayOutputStream outputStream, int length) {
        throw new IllegalArgumentException("not supported");
    }

    /**
     * Flips every bit of the first length bytes in place, so the caller's array changes. Zero
     * padding is added only when the row is 1 to 3 bytes short of rowBytes: with rowBytes 16,
     * length 14 gets 2 zero bytes, while length 10 gets none.
     */
    @Override
    public void writeRow(ByteArrayOutputStream outputStream, byte[] byteArray, short length) {
        for (int index = 0; index < (int) length; ++index) {
            int byteData = (int) byteArray[index];
            byteArray[index] = (byte) (byteData ^ 0xffffffff);
        }
        int rowBytesDelta = byteArray.length;
        outputStream.write(byteArray, 0, length);

        int rowBytesLeft = rowBytes - length;
        if (rowBytesLeft > 0 && rowBytesLeft < 4) {
            outputStream.write(new byte[rowBytesLeft], 0, rowBytesLeft);
        }
    }

    @Override
    public int getColorDepth() {
        return 2;
    }

    @Override
    public void setPrintMode(RenderContext context) {
        // scanMode is 0 for portrait one-sided, 1 for portrait two-sided, 2 for landscape
        // one-sided and 3 for landscape two-sided.
        context.scanMode = context.landscape ? context.twoSided ? 3 : 2 : context.twoSided ? 1 : 0;
    }

    @Override
    public void rewind() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    /**
     * Writes the 16-byte block identifier rather than zero bytes; it opens both the header block
     * and each page block.
     */
    public static void writePadding(ByteArrayOutputStream outputStream) {
        outputStream.write(JOB_BLOCK_IDENTIFIER, 0, 16);
    }
}
