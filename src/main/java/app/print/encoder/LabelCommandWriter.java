/*
 * Base encoder for a binary label command stream; subclasses supply initStream, writeHeader and
 * patchLength. writePrologue binds the stream, derives the job name and writes the header, then
 * writes the job-wide settings, but only for the first label. startPage writes the cut mode, size
 * and page number and zeroes the 'X' and 'Y' values. writeRow, writeLine and writeSkip emit raster
 * rows, endPage closes the page, and endDocument lets the subclass patch lengths. bytesWritten and
 * leadingZeros carry state between row calls and are reset in startPage.
 */
package app.print.encoder;

import com.garderio.printengine.common.EndOfJobCutOption;
import com.garderio.printengine.udf.serialization.InvalidOperationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Common implementation for encoders that write printer command streams
 */
public abstract class LabelCommandWriter implements PrintEncoder {
    /**
     * Command bytes. Most commands are STX and one letter, written in place; these are the ones
     * named here. Numbers follow them as ASCII digits (AsciiIntWriter) or single bytes.
     */
    public static final byte STX = 2;
    /**
     * Job name, then up to 10 characters and CR
     */
    public static final byte[] JOB_NAME = {STX, 'J', 'O', 'B'};
    /**
     * The fourth offset of the prologue, beside 'p', 'o' and 'O', then "+00"
     */
    public static final byte[] OFFSET_PY = {STX, 'P'};
    /**
     * Cut mode, then one byte: 0 at the end of the job, 1 after each label, 2 never. The M511 sends
     * it once in the prologue, the M211 before each page.
     */
    public static final byte[] CUT_MODE = {STX, 'M'};
    /**
     * Page size, then the width and the length in dots as four ASCII digits each
     */
    public static final byte[] PAGE_SIZE = {STX, 'S', 'I', 'Z'};
    /**
     * Page number, then its ASCII digits and CR
     */
    public static final byte[] PAGE_NUMBER = {STX, 'N', 'U', 'M', 'B', 'E', 'R'};
    /**
     * Blank lines, then their count in one byte (up to 255)
     */
    public static final byte[] BLANK_LINES = {STX, 'B', 'L'};
    /**
     * Ends the rows of a page, before STX 'a', STX 'G', STX 'A'
     */
    public static final byte[] END_PAGE = {STX, 'F', 'F'};
    /**
     * Ends the document
     */
    public static final byte[] END_DOCUMENT = {STX, 'E', 'N', 'D'};
    /**
     * A part name holding this keeps only the text before it as the job name
     */
    public static final String JOB_NAME_SEPARATOR = ":";

    /**
     * A null value is treated as not mirrored.
     */
    public Boolean mirrored;
    /**
     * bytesWritten counts rows on the current page and is sent by writeRowCount. pageCount counts
     * pages ended since the last prologue and is printed as the next page's number, so the first
     * page is numbered 0.
     */
    public int bytesWritten, pageCount;
    /**
     * When true, the cut mode is written before every page in startPage; when false, the page
     * count and cut mode are written once in the prologue.
     */
    public Boolean cutAtEnd = true;
    /**
     * In landscape only, adds 2 to the scan mode chosen in setPrintMode.
     */
    public Boolean extraMode = false;
    /**
     * Number of zero bytes skipped at the start of rows by the last 'X' offset; 0 means rows start
     * at column 0.
     */
    public int leadingZeros;

    public LabelCommandWriter() {
    }

    @Override
    public final boolean usesJsonFormat() { return false; }

    @Override
    public final void reset() {
    }

    @Override
    public final void addLayer(RenderContext context, Integer color, ByteArrayOutputStream bitmap) {
    }

    @Override
    public final void writePrologue(RenderContext context, boolean isFirstLabel) {
        // initStream runs first so that subclass state is bound before writeHeader or any command
        // touches the stream.
        initStream(context); // setup store, if needed

        pageCount = 0;
        String jobName = context.options.getLabelPartInfo().getName();
        boolean isCustomPrint = jobName != null && !jobName.equals("");

        // The name is cut at the first ":" if it has one, otherwise at the first " | ", so "Bin 4:
        // shelf" and "Bin 4 | shelf" both give "Bin 4". A "*" already in the name also ends it,
        // because "*" is the split mark.
        if (isCustomPrint) {
            // Keep the part of the name before the separator
            boolean haveCustomTitle = jobName.contains(JOB_NAME_SEPARATOR);
            String s = haveCustomTitle ? JOB_NAME_SEPARATOR : " | ";

            jobName = jobName.replace(s, "*");
            s = jobName.split("\\*")[0];
            jobName = s;
        } else {
            jobName = "";
        }

        // The header is written on every prologue call; only the commands below are limited to the
        // first label.
        writeHeader();

        if (!isFirstLabel) return;

        OutputStream outputStream = context.outputStream;
        if (jobName.length() > 0) {
            try {
                outputStream.write(JOB_NAME, 0, 4);
                // Max length is 10 characters here
                int len = Math.min(jobName.length(), 10);
                for (int i = 0; i < len; i++) {
                    outputStream.write((byte) jobName.toCharArray()[i]);
                }
                // Terminate with CR
                outputStream.write(13);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // STX 'D' is followed by the job's page count as a sign and four digits, so 12 gives
        // "+0012"; counts above 9999 keep only their last four digits.
        if (!cutAtEnd) {

            int jobPageCount = context.pageCount;

            try {
                outputStream.write(new byte[]{STX, 68}, 0, 2);
                byte[] tmp = new byte[5];
                int inc = AsciiIntWriter.writeDecimal(tmp, 4, jobPageCount, true);
                outputStream.write(tmp, 0, inc);

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // STX 'C' sends the copy count in the same "+NNNN" form, then STX 'c' sends a single byte:
        // 1 to collate, 0 not to.
        if (context.options.getSelectedPrinter().getPrinterInfo().getSupportsCopiesAndCollating()) {

            int labelCopies = context.options.getLabelCopies();

            try {
                outputStream.write(new byte[]{STX, 67}, 0, 2);
                byte[] tmp = new byte[5];
                int inc = AsciiIntWriter.writeDecimal(tmp, 4, labelCopies, true);
                outputStream.write(tmp, 0, inc);
            } catch (IOException e) {
                e.printStackTrace();
            }

            int x = context.options.getCollate() ? 1 : 0;

            try {
                outputStream.write(new byte[]{STX, 0x63}, 0, 2);
                outputStream.write((byte) x);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Offsets 'p', 'o', 'O' and 'P' are each set to "+00"; with width 2 and value 0,
        // writeDecimal fills all three bytes.
        try {
            outputStream.write(new byte[]{STX, 112}, 0, 2);
            byte[] tmp = new byte[3];
            AsciiIntWriter.writeDecimal(tmp, 2, 0, true);
            outputStream.write(tmp, 0, 3);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            outputStream.write(new byte[]{STX, 111}, 0, 2);
            byte[] tmp2 = new byte[3];
            AsciiIntWriter.writeDecimal(tmp2, 2, 0, true);
            outputStream.write(tmp2, 0, 3);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            outputStream.write(new byte[]{STX, 79}, 0, 2);
            byte[] tmp = new byte[3];
            AsciiIntWriter.writeDecimal(tmp, 2, 0, true);
            outputStream.write(tmp, 0, 3);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            outputStream.write(OFFSET_PY, 0, 2);
            byte[] tmp = new byte[3];
            AsciiIntWriter.writeDecimal(tmp, 2, 0, true);
            outputStream.write(tmp, 0, 3);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An option other than the three named leaves mode 0.
        if (!cutAtEnd) {
            int mod;
            EndOfJobCutOption cutOption = context.options.getEndOfJobCutOption();

            try {
                outputStream.write(CUT_MODE, 0, 2);
                mod = 0;

                if (cutOption == EndOfJobCutOption.EndOfLabel) {
                    mod = 1;
                } else if (cutOption == EndOfJobCutOption.EndOfJob) {
                    mod = 0;
                } else if (cutOption == EndOfJobCutOption.Never) {
                    mod = 2;
                }

                outputStream.write(mod);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public abstract void initStream(RenderContext context);

    @Override
    public final void writeRowCount(ByteArrayOutputStream outputStream, int rowCount) {
        // bytesWritten is a running total, and 'Y' carries its low 16 bits little-endian, so 300
        // is sent as 0x2C 0x01.
        bytesWritten += rowCount;

        outputStream.write(new byte[]{89}, 0, 1);
        outputStream.write((byte) bytesWritten);
        outputStream.write((byte) (bytesWritten >> 8));
    }

    @Override
    public final void endPage(RenderContext context) {
        // In page mode 3 no end-of-page commands are written, yet pageCount still advances.
        if (context.pageMode != 3) {
            OutputStream outputStream = context.outputStream;
            try {
                outputStream.write(END_PAGE, 0, 3);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                outputStream.write(new byte[]{STX, 97}, 0, 2);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                outputStream.write(new byte[]{STX, 71}, 0, 2);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                outputStream.write(new byte[]{STX, 65}, 0, 2);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        pageCount++;
    }

    @Override
    public final void endDocument(RenderContext context) {
        OutputStream outputStream = context.outputStream;

        String documentName = context.options.getDocumentName();
        char[] arrayChars = documentName.toCharArray();

        // END is sent only for a non-empty document name; patchLength runs last, so it sees every
        // byte of the document.
        if (arrayChars.length > 0) {
            try {
                outputStream.write(END_DOCUMENT, 0, 4);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        patchLength();
    }

    @Override
    public final void writeLine(ByteArrayOutputStream outputStream, int length) {
        // A nonzero offset left by writeRow is reset with 'X' 0 0 first, so this 0x81 line starts
        // at column 0; length is sent as its low byte only.
        if (leadingZeros != 0) {
            leadingZeros = 0;
            outputStream.write(new byte[]{88}, 0, 1);
            outputStream.write((byte) 0);
            outputStream.write((byte) 0);
        }

        outputStream.write(new byte[]{(byte) 0x81}, 0, 1);
        outputStream.write((byte) length);

        bytesWritten++;
    }

    @Override
    public final void writeSkip(ByteArrayOutputStream outputStream, int length) {
        // Splits the blank rows into 'BL' commands of at most 255 each, so 600 rows give 255, 255
        // and 90; a count of 0 or less writes no command.
        bytesWritten += length;

        while (length > 0) {
            int temp = 0xFF;
            if (length <= temp) {
                temp = length;
            }

            outputStream.write(BLANK_LINES, 0, 3);
            outputStream.write((byte) temp);

            length -= temp;
        }
    }

    @Override
    public final void endLine() {
    }

    @Override
    public final void startPage(RenderContext context) {
        if (cutAtEnd) {
            int mod;
            OutputStream outputStream = context.outputStream;
            EndOfJobCutOption cutOption = context.options.getEndOfJobCutOption();

            // With EndOfJob only the last page cuts: in a 3-page job, pages 1 and 2 get mode 2 and
            // page 3 gets mode 0.
            if (cutOption == EndOfJobCutOption.EndOfJob && context.pageCount != context.currentPage) {
                cutOption = EndOfJobCutOption.Never;
            }

            try {
                outputStream.write(CUT_MODE, 0, 2);
                mod = 0;

                if (cutOption == EndOfJobCutOption.EndOfLabel) {
                    mod = 1;
                } else if (cutOption == EndOfJobCutOption.EndOfJob) {
                    mod = 0;
                } else if (cutOption == EndOfJobCutOption.Never) {
                    mod = 2;
                }
                outputStream.write(mod);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Width comes from labelHeight and scaleX, height from labelWidth and scaleY. Each is sent
        // as four zero-padded digits, so 812 becomes "0812", and only the last four digits are
        // kept.
        int width = (int) (context.labelHeight * context.scaleX);
        int height = (int) (context.labelWidth * context.scaleY);

        OutputStream outputStream = context.outputStream;
        // Width and height
        try {
            outputStream.write(PAGE_SIZE, 0, 4);
            byte[] tmp2 = new byte[4];
            AsciiIntWriter.writeDecimal(tmp2, 4, width, false);
            outputStream.write(tmp2, 0, 4);
            AsciiIntWriter.writeDecimal(tmp2, 4, height, false);
            outputStream.write(tmp2, 0, 4);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // STX 'W' with a zero byte is sent only when mirrored is true.
        if (mirrored != null && mirrored) {
            try {
                outputStream.write(new byte[]{STX, 87}, 0, 2);
                outputStream.write(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            outputStream.write(new byte[]{STX, 65}, 0, 2);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            outputStream.write(new byte[]{STX, 81}, 0, 2);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            outputStream.write(new byte[]{STX, 97}, 0, 2);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Page number, terminated with CR
        try {
            outputStream.write(PAGE_NUMBER, 0, 7);
            byte[] tmp = new byte[10];
            // Width 0 lets writeDecimal size the number, so page 0 is sent as "0" and page 12 as
            // "12".
            int inc = AsciiIntWriter.writeDecimal(tmp, 0, pageCount, false);
            outputStream.write(tmp, 0, inc);
            outputStream.write(13);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 'X' 0 0 and 'Y' 0 0 zero the horizontal offset and the row count on the device, matching
        // the field resets below.
        try {
            outputStream.write(new byte[]{88}, 0, 1);
            outputStream.write((byte) 0);
            outputStream.write((byte) 0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            outputStream.write(new byte[]{89}, 0, 1);
            outputStream.write((byte) 0);
            outputStream.write((byte) 0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        bytesWritten = 0;
        leadingZeros = 0;
    }

    @Override
    public final void writeRow(ByteArrayOutputStream outputStream, byte[] row, short length) {
        // check how many zeros at start
        int zeroLength = 0;
        // Counts zero bytes from the start of the row up to the first nonzero byte.
        while (row[zeroLength] == 0) {
            zeroLength++;
        }

        // fewer than 3 leading zero bytes are not skipped
        if (zeroLength < 3) {
            zeroLength = 0;
        }

        // 'X' is written only when the skip changes, with the offset in dots (bytes times 8) as
        // 16-bit little-endian: 5 zero bytes give 40, sent as 0x28 0x00.
        if (leadingZeros != zeroLength) {
            leadingZeros = zeroLength;
            int offset = leadingZeros * 8;
            outputStream.write(new byte[]{88}, 0, 1);
            outputStream.write((byte) offset);
            outputStream.write((byte) (offset >> 8));
        }

        // Only the bytes after the skipped zeros follow 0x80 and their count, so length 20 with 5
        // skipped sends 15 bytes.
        int remaining = length - leadingZeros;
        outputStream.write(new byte[]{-128}, 0, 1); // 0x80
        outputStream.write((byte) remaining);
        outputStream.write(row, leadingZeros, remaining);
        bytesWritten++;
    }

    @Override
    public final int getColorDepth() {
        return 1;
    }

    @Override
    public final void setPrintMode(RenderContext context) {

        // scanMode is 1 for two-sided and 0 otherwise; extraMode adds 2 only in landscape, so
        // portrait never goes above 1.
        if (context.landscape) {
            if (context.twoSided) {
                context.scanMode = 1;
            } else {
                context.scanMode = 0;
            }

            if (extraMode) {
                context.scanMode += 2;
            }
        } else {
            if (context.twoSided) {
                context.scanMode = 1;
            } else {
                context.scanMode = 0;
            }
        }
    }

    @Override
    public final void rewind() {
        // The exception is caught here, so callers get only a printed stack trace and no error.
        try {
            throw new InvalidOperationException("should not call");
        } catch (InvalidOperationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void flush() {
    }

    @Override
    public final void close() {
    }

    public abstract void writeHeader();

    public abstract void patchLength();
}
