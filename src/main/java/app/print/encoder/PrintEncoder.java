/*
 * Declares the calls an encoder receives while a job is rendered. The implementations here expect
 * writePrologue first, then for each page startPage, row or layer data and endPage, and finally
 * endDocument.
 */
package app.print.encoder;

import java.io.ByteArrayOutputStream;

/**
 * Interface to encode print jobs into various packet formats
 */
public interface PrintEncoder {
    void reset();

    int getColorDepth();

    void startPage(RenderContext context);

    void setPrintMode(RenderContext context);

    void rewind();

    void addLayer(RenderContext context, Integer color, ByteArrayOutputStream bitmap);

    void writePrologue(RenderContext context, boolean isFirstLabel);

    void writeRowCount(ByteArrayOutputStream outputStream, int rowCount);

    void writeRow(ByteArrayOutputStream outputStream, byte[] byteArray, short length);

    void writeLine(ByteArrayOutputStream outputStream, int length);

    void writeSkip(ByteArrayOutputStream outputStream, int length);

    void endLine();

    void endPage(RenderContext context);

    void endDocument(RenderContext context);

    boolean usesJsonFormat();

    void flush();

    void close();
}
