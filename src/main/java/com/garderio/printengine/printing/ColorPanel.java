/*
 * Turns one panel of a raster image into printer data a row at a time. Callers OR bit masks into
 * rowBuffer with SetPixel, call NextLine to encode or defer that row into spoolStream, and call
 * SpoolPanel at the end of a band to write the spooled bytes to ctx.outputStream or pass them to
 * ctx.encoder.addLayer. The encoder's color depth picks the path: in mode 1, rows are run-length
 * encoded, identical rows become a repeat count and empty rows a skip count; in mode 2, each row
 * is written whole. Deferred repeats and blank lines are flushed before later data so the output
 * keeps row order.
 */
package com.garderio.printengine.printing;

import androidx.core.util.Pair;

import app.print.encoder.IntegerMath;
import app.print.encoder.RenderContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ColorPanel
{
    /**
     * One bit per pixel, packed eight to a byte; cleared after every NextLine.
     */
    public byte[] rowBuffer;
    public byte[] previousRow;
    public int rowLength;
    public int pixelWidth;
    /**
     * One past the byte index of the latest SetPixel call; zero means the current row is blank.
     */
    public int lastWrittenPixel;
    public boolean m_bOverPrint;
    public int m_nPrinterColor = 0;
    public int colorMode;
    public boolean panelWritten;
    public List<Integer> m_nDrawingColors;
    public ByteArrayOutputStream spoolStream;
    public int pendingBlankLines;        // number of empty lines in a row
    /**
     * Extra copies of previousRow seen since it was last written, emitted as a row count by
     * flushPendingRepeats.
     */
    public int previousRowRepeat;
    public int previousRowLength;

    public ColorPanel(RenderContext ctx, int nPixelWidth)
    {
        pixelWidth = nPixelWidth;
        m_bOverPrint = false;
        m_nDrawingColors = new ArrayList<Integer>();
        pendingBlankLines = 0;
        lastWrittenPixel = 0;
        panelWritten = false;

        // Rounds up to whole bytes; for example, a width of 203 pixels gives (203 + 7) / 8 = 26
        // bytes.
        rowLength = (pixelWidth + 7) / 8;
        rowBuffer = new byte[rowLength];

        for (int y = 0; y < rowLength; ++y)
            rowBuffer[y] = 0;

        previousRow = new byte[rowLength];
        previousRowLength = 0;
        previousRowRepeat = 0;

        // Resets the shared encoder, discarding state left by earlier work, and reads the color
        // depth that selects the encoding path.
        ctx.encoder.reset();
        colorMode = ctx.encoder.getColorDepth();
        spoolStream = new ByteArrayOutputStream();

    }

    /**
     * Returns a pair: whether the panel counts as having queued input, and the truncation flag to
     * carry into the next call.
     */
    public Pair<Boolean, Boolean> SpoolPanel(RenderContext ctx, boolean bBlankPrint, final int nUpto, final boolean bContinued, boolean bPartialUpper, boolean bPartialLower, boolean expectPartialBlanks, boolean previousLinesTruncated)
    {
        // The lower part of a split band discards pending blank lines and repeats, and reports
        // queued input without writing anything.
        if (bPartialLower)
        {
            pendingBlankLines = 0;
            previousRowRepeat = 0;
            panelWritten = false;
            return new Pair<Boolean, Boolean>(true, previousLinesTruncated);
        }

        boolean thisLinesTruncated = previousLinesTruncated;

        boolean bColorWasWritten = WasPanelWrittenIn();

        // With nothing written outside mode 2, pending blank lines are normally dropped. Only when
        // partial blanks are expected, some are pending and no truncation was flagged yet does the
        // call flag truncation and go on to write them as a skip.
        if (colorMode != 2 && !bColorWasWritten)
        {
            if (expectPartialBlanks && pendingBlankLines != 0 && !thisLinesTruncated)
            {
                thisLinesTruncated = true;
            } else
            {
                pendingBlankLines = 0;
                return new Pair<Boolean, Boolean>(true, thisLinesTruncated);
            }
        }

        // Repeat counts are written first so they land ahead of the skip in the stream.
        flushPendingRepeats(ctx, true);

        if (pendingBlankLines != 0)
        {
            flushPendingRepeats(ctx, true);
            ctx.encoder.writeSkip(spoolStream, pendingBlankLines);
            pendingBlankLines = 0;
        }

        boolean bInputQueued = false;
        final int nQueueLength = spoolStream.toByteArray().length;
        if (nQueueLength != 0)
        {
            bInputQueued = true;

            // A blank print or an unwritten panel goes out with no color: mode 2 adds a layer with
            // a null color, and other modes copy the spool to the output as is.
            if (bBlankPrint || !bColorWasWritten)
            {
                if (colorMode == 2)
                {
                    ctx.encoder.addLayer(ctx, null, spoolStream);
                }
                else
                {
                    flushStream(ctx);
                }
            }
            else
            {
                if (colorMode == 2)
                {
                    ctx.encoder.addLayer(ctx, m_nPrinterColor, spoolStream);
                }
                else
                {
                    ctx.encoder.endLine();
                    flushStream(ctx);
                }
            }
        }
        // Emptying the spool and clearing the flag lets the same panel object start the next band.
        spoolStream.reset();
        panelWritten = false;
        return new Pair<Boolean, Boolean>(bInputQueued, thisLinesTruncated);
    }

    public void BeginFill(int nPen, byte nColorMask)
    {
    }


    /**
     * In mode 1, a blank row only grows pendingBlankLines by nRows; a non-blank row first writes
     * any pending skip, then is either counted as a repeat or encoded, and the buffer is cleared.
     */
    public void NextLine(RenderContext ctx, int nUpTo, int nRows)
    {
        try
        {
            if (lastWrittenPixel != 0)
            {
                panelWritten = true;
            }

            if (colorMode == 1)
            {
                if (lastWrittenPixel == 0)
                {
                    flushPendingRepeats(ctx, true);
                    pendingBlankLines = pendingBlankLines + nRows;
                }
                else
                {
                    if (pendingBlankLines != 0)
                    {
                        flushPendingRepeats(ctx, true);
                        ctx.encoder.writeSkip(spoolStream, pendingBlankLines);
                        pendingBlankLines = 0;
                    }

                    // A match adds nRows to previousRowRepeat. A new row is encoded once per
                    // nRows, up to lastWrittenPixel bytes.
                    if (!isSameAsPreviousRow(ctx, rowBuffer, lastWrittenPixel))
                    {
                        for (int l = 0; l < nRows; l++)
                        {
                            encodeRow(ctx, rowBuffer, (short)lastWrittenPixel);
                        }
                    }
                    else
                    {
                        // isSameAsPreviousRow already added 1, so with nRows = 3 the count grows
                        // by 1 + 2.
                        previousRowRepeat += nRows - 1;
                    }


                    for (int k = 0; k < rowLength; k++)
                    {
                        rowBuffer[k] = 0;
                    }
                }
            }
            else
            {
                if (colorMode == 2)
                {
                    // Mode 2 writes the full rowLength bytes once per call whatever nRows is, and
                    // does not look at lastWrittenPixel.
                    ctx.encoder.writeRow(spoolStream, rowBuffer, (short)rowLength);

                    for (int k = 0; k < rowLength; k++)
                    {
                        rowBuffer[k] = 0;
                    }

                } else
                {
                    for (int k = 0; k < rowLength; k++)
                    {
                        rowBuffer[k] = 0;
                    }
                }
            }

            lastWrittenPixel = 0;
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
    }


    public void SetPixel(int nPixel, byte nMask)
    {
        // Masks to 0xFF to keep byte sign extension out of the OR; nPixel indexes a byte of the
        // row, and an index past rowLength throws.
        rowBuffer[nPixel] = (byte)( (((int)rowBuffer[nPixel]) & 0x00FF) | (((int)nMask) & 0x00FF) );
        // Records the latest call, not the highest index so far: SetPixel(10, m) then SetPixel(3,
        // m) leaves 4, and mode 1 then encodes only bytes 0 to 3.
        lastWrittenPixel = nPixel + 1;
    }

    public boolean IsOverPrint()
    {
        return m_bOverPrint;
    }

    /**
     * Mode 1 counts the panel as written once encoded bytes are in the spool; mode 2 relies on the
     * flag that NextLine sets for any non-blank row.
     */
    public boolean WasPanelWrittenIn()
    {
        if (colorMode == 1)
        {
            return (spoolStream.toByteArray().length != 0);
        }
        else if (colorMode == 2)
        {
            return panelWritten;
        }
        else
        {
            return false;
        }
    }

    public final void flushStream(RenderContext ctx) {
        try
        {
            spoolStream.writeTo(ctx.outputStream);
        }
        catch (IOException e)
        {
            // I/O failures are printed and not rethrown, so the caller continues as if the copy
            // succeeded.
            e.printStackTrace();
        }
    }

    public final void flushPendingRepeats(RenderContext ctx, boolean clearPreviousRow)
    {
        // Saved before the count is reset below, so the clear still covers the old row's bytes.
        int i = previousRowLength;

        if (previousRowRepeat > 0)
        {
            ctx.encoder.writeRowCount(spoolStream, previousRowRepeat);
            previousRowRepeat = 0;
            previousRowLength = 0;
        }

        if (clearPreviousRow)
        {
            for (int j = 0; j < i; j++)
            {
                previousRow[j] = 0;
            }
        }
    }


    /**
     * True only when previousRow exists and the row equals it in length and bytes; otherwise the
     * row becomes the new previousRow.
     */
    public final boolean isSameAsPreviousRow(RenderContext ctx, byte[] row, int length)
    {
        boolean flag = true;

        if (previousRow != null)
        {
            if (length == previousRowLength)
            {
                flag = false;

                for (int i = length; --i >= 0;)
                {
                    if (previousRow[i] != row[i])
                    {
                        flag = true;
                    }
                }
            }

            if (flag)
            {
                // Pending repeats of the old row are written before it is replaced; its bytes are
                // not cleared because they are overwritten next.
                flushPendingRepeats(ctx, false);
                previousRowLength = length;

                for (int j = 0; j < previousRowLength; j++)
                {
                    previousRow[j] = row[j];
                }

            }
            else
            {
                previousRowRepeat++;
            }
        }

        return !flag;
    }

    /**
     * Compresses a row with run-length encoding, writing the raw bytes instead
     * when the number of runs reaches the byte count.
     */
    public final void encodeRow(RenderContext ctx, byte[] row, short byteCount)
    {
        boolean fallBackToRaw = false;
        Integer runLength = 0;
        int bytesRemaining = byteCount;
        Integer runCount = 0;
        // 0 while in a run of 0 bits and -1 (all bits set) in a run of 1 bits, so XOR and ~ work
        // relative to the current run.
        Integer curRunType = 0;
        // Each entry packs one run: bit 15 is set for a run of 1 bits, and the low 15 bits hold
        // its length in pixels.
        Integer sample[] = new Integer[1536];

        Integer bpos = 0;

        while (bytesRemaining > 0)
        {
            // XOR the incoming byte with the current run type to find where the bits change
            Integer bpix = row[bpos] ^ curRunType;

            if (bpix == 0)
            {
                runLength = IntegerMath.add(runLength, 8);
                bytesRemaining--;
                bpos++;

            }
            else
            {
                // Bits are tested from most to least significant. A set bit is a pixel that
                // differs from the current run, so the run is stored and the type flipped, and
                // bpix is inverted so the later bits stay relative to the new run type.
                if((bpix & 0x080) != 0)
                {
                    sample[runCount] = curRunType & 0x08000 | runLength;

                    runCount = IntegerMath.add(runCount, 1);

                    runLength = 0;

                    curRunType = ~curRunType;
                    bpix = ~bpix;
                }

                runLength = IntegerMath.add(runLength, 1);

                if((bpix & 0x040) != 0)
                {
                    sample[runCount] = curRunType & 0x08000 | runLength;

                    runCount = IntegerMath.add(runCount, 1);

                    runLength = 0;

                    curRunType = ~curRunType;
                    bpix = ~bpix;
                }

                runLength = IntegerMath.add(runLength, 1);

                if((bpix & 0x020) != 0)
                {
                    sample[runCount] = curRunType & 0x08000 | runLength;

                    runCount = IntegerMath.add(runCount, 1);

                    runLength = 0;

                    curRunType = ~curRunType;
                    bpix = ~bpix;
                }

                runLength = IntegerMath.add(runLength, 1);

                if((bpix & 0x010) != 0)
                {
                    sample[runCount] = curRunType & 0x08000 | runLength;

                    runCount = IntegerMath.add(runCount, 1);

                    runLength = 0;

                    curRunType = ~curRunType;
                    bpix = ~bpix;
                }

                runLength = IntegerMath.add(runLength, 1);

                if((bpix & 0x08) != 0)
                {
                    sample[runCount] = curRunType & 0x08000 | runLength;

                    runCount = IntegerMath.add(runCount, 1);

                    runLength = 0;

                    curRunType = ~curRunType;
                    bpix = ~bpix;
                }

                runLength = IntegerMath.add(runLength, 1);

                if((bpix & 0x04) != 0)
                {
                    sample[runCount] = curRunType & 0x08000 | runLength;

                    runCount = IntegerMath.add(runCount, 1);

                    runLength = 0;

                    curRunType = ~curRunType;
                    bpix = ~bpix;
                }

                runLength = IntegerMath.add(runLength, 1);

                if((bpix & 0x02) != 0)
                {
                    sample[runCount] = curRunType & 0x08000 | runLength;

                    runCount = IntegerMath.add(runCount, 1);

                    runLength = 0;

                    curRunType = ~curRunType;
                    bpix = ~bpix;
                }

                runLength = IntegerMath.add(runLength, 1);

                if((bpix & 0x01) != 0)
                {
                    sample[runCount] = curRunType & 0x08000 | runLength;

                    runCount = IntegerMath.add(runCount, 1);

                    runLength = 0;

                    curRunType = ~curRunType;
                    bpix = ~bpix;
                }

                runLength = IntegerMath.add(runLength, 1);

                // Stops as soon as the run count reaches the byte count and falls back to the raw
                // row.
                if(runCount >= byteCount)
                {
                    fallBackToRaw = true;
                    break;
                }

                bytesRemaining--;
                bpos++;
            }
        }


        if (!(fallBackToRaw))
        {
            // Only a trailing run of 1 bits is stored; a trailing run of 0 bits is left out. For
            // example, F0 00 00 00 gives a zero-length run of 0 bits, then a 4-pixel run of 1
            // bits, and the last 28 zero pixels are never stored.
            if((curRunType & 0x08000) != 0)
            {
                sample[runCount] = curRunType & 0x08000 | runLength;

                runCount = IntegerMath.add(runCount, 1);
            }

            if (runCount >= byteCount)
            {
                fallBackToRaw = true;
            }
            else
            {
                // Each run needs ceil(length / 128) bytes, computed as ((length - 1) >> 7) + 1:
                // 300 gives 3, 4 gives 1 and 0 gives 0. The total goes to writeLine before the run
                // bytes.
                int runCompressed = 0;

                for(Integer nr = 0; nr < runCount; nr = IntegerMath.add(nr, 1))
                {
                    int rl = sample[nr] & 0x07fff;
                    rl--;
                    rl = rl >> 7;
                    rl++;
                    runCompressed += rl;
                }

                ctx.encoder.writeLine(spoolStream, runCompressed);

                // For each run
                for (Integer m = 0; m < runCount; m = IntegerMath.add(m, 1))
                {
                    int nrun = sample[m] & 0x07fff;
                    // Moves the color from bit 15 to bit 7: 0x8000 >> 8 is 0x80.
                    int ncol = ((sample[m] & 0x08000) >> 8) & 0x80;
                    while(nrun != 0)
                    {
                        int nplot = nrun - 1;
                        if(nplot > 127)
                        {
                            nplot = 127;
                        }


                        // Each output byte is the color bit with (count - 1) in the low 7 bits, so
                        // one byte covers 1 to 128 pixels; for the F0 00 00 00 row the only byte
                        // is 0x83.
                        int i1 = ncol | nplot;
                        spoolStream.write(((byte)i1));
                        nrun = nrun - (nplot + 1);
                    }

                }
            }
        }

        // Raw output happens only in modes 1 and 2; any other color mode writes nothing for the
        // row.
        if (fallBackToRaw)
        {
            if (colorMode == 1)
            {
                // An encoder using the JSON format is rewound and the row bytes go straight into
                // the spool; other encoders receive them through writeRow.
                if(ctx.encoder.usesJsonFormat())
                {
                    ctx.encoder.rewind();
                    spoolStream.write(row, 0, byteCount);
                }
                else
                {
                    ctx.encoder.writeRow(spoolStream, row, byteCount);
                }
            }

            if (colorMode == 2)
            {
                ctx.encoder.writeRow(spoolStream, row, byteCount);
            }
        }
    }
}
