package com.garderio.printengine.printerservices;

import android.content.Context;

import com.garderio.printengine.ble.BleMonitoringEngine;
import com.garderio.printengine.ble.IBlePrinterToolKit;
import com.garderio.printengine.ble.Operations.ClearDismissableErrorsOperation;
import com.garderio.printengine.ble.Operations.CutLabelOperation;
import com.garderio.printengine.ble.Operations.FeedLabelOperation;
import com.garderio.printengine.ble.Operations.PrintJobOperation;
import com.garderio.printengine.ble.Operations.SetPrinterShutdownTimeoutOperation;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.printing.PrintOptions;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * A printer reached over Bluetooth LE. Jobs and printer operations go to the monitoring engine's
 * connection, which must be connected to this printer.
 * <p>
 * The engine takes a job as datagrams [job id, bytes, print options] and ends it at an empty
 * datagram. Printers with the compact protocol get the job's UUID as the first 16 bytes of each
 * datagram (most significant half first, each half big-endian) and report "uuid:Successful" once
 * a datagram is printed; the job id is the UUID's string. PICL and BMP printers get the job bytes
 * as they are, as over their other transports.
 */
public class BleGenericPrinter implements IPrinter, IBlePrinterToolKit {
    public final Context context;
    public PrinterInformation printerInfo;
    public String name;

    public BleGenericPrinter(Context context, PrinterInformation printerInfo) {
        this.context = context;
        this.printerInfo = printerInfo;
        this.name = printerInfo.getName();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String value) {
        name = value;
    }

    @Override
    public PrinterInformation getPrinterInfo() {
        return printerInfo;
    }

    @Override
    public void setPrinterInfo(PrinterInformation value) {
        printerInfo = value;
    }

    /**
     * Sends the job the way the print job sends it to this kind of printer.
     */
    @Override
    public PrintToPrinterResult PrintToPrinter(OutputStream outputStream, boolean isDirectPrint) {
        ByteArrayOutputStream job = (ByteArrayOutputStream) outputStream;
        PrintJobOperation operation = printerInfo.isPiclEnabled() || printerInfo.isBmpProtocol()
                ? printFullPicl(job, null)
                : printerInfo.getDriverName().equals(PrinterData.M211PrinterName) ? print(job) : printMultiple(job, null);
        return operation.jobStatus() == PrintJobOperation.PrintJobStatus.PrintedOk
                ? new PrintToPrinterResult(true, null)
                : new PrintToPrinterResult(false, new Exception("Printing Failed...Needs to Reprint"));
    }

    /**
     * BLE printers report their part through the monitoring engine's PICL state.
     */
    @Override
    public BiDiPartInfo GetPartInfo() {
        return null;
    }

    /**
     * The whole job in one datagram; the printer reports its status before the job ends.
     */
    @Override
    public PrintJobOperation print(ByteArrayOutputStream labelImage) {
        UUID jobId = UUID.randomUUID();
        byte[] job = labelImage.toByteArray();
        return BleMonitoringEngine.print(printerInfo, datagrams(jobId.toString(), Arrays.asList(datagram(jobId, job, 0, job.length)), null));
    }

    /**
     * The job as it is, in one datagram.
     */
    @Override
    public PrintJobOperation printFullPicl(ByteArrayOutputStream labelImage, PrintOptions printOptions) {
        return BleMonitoringEngine.print(printerInfo, datagrams(UUID.randomUUID().toString(), Arrays.asList(labelImage.toByteArray()), printOptions));
    }

    /**
     * One datagram per document of the job (int32 page count, then documents of int32 body length,
     * int32 and body, little-endian); the first datagram also carries the page count.
     */
    @Override
    public PrintJobOperation printMultiple(ByteArrayOutputStream labelImage, PrintOptions printOptions) {
        UUID jobId = UUID.randomUUID();
        byte[] job = labelImage.toByteArray();
        ByteBuffer documents = ByteBuffer.wrap(job).order(ByteOrder.LITTLE_ENDIAN);
        List<byte[]> datagrams = new ArrayList<>();
        int start = 0;
        int next = Math.min(4, job.length);
        while (next + 8 <= job.length) {
            next = (int) Math.min(job.length, next + 8L + documents.getInt(next));
            datagrams.add(datagram(jobId, job, start, next - start));
            start = next;
        }
        if (start < job.length) {
            datagrams.add(datagram(jobId, job, start, job.length - start));
        }
        return BleMonitoringEngine.print(printerInfo, datagrams(jobId.toString(), datagrams, printOptions));
    }

    @Override
    public ClearDismissableErrorsOperation getClearDismissableError() {
        return BleMonitoringEngine.clearDismissableErrors(printerInfo);
    }

    @Override
    public SetPrinterShutdownTimeoutOperation setPrinterShutdownTimeout(int minutesBeforeShutdown) {
        return BleMonitoringEngine.setPrinterShutdownTimeout(printerInfo, minutesBeforeShutdown);
    }

    @Override
    public FeedLabelOperation feedLabel() {
        return BleMonitoringEngine.feedLabel(printerInfo);
    }

    @Override
    public CutLabelOperation cutLabel() {
        return BleMonitoringEngine.cutLabel(printerInfo);
    }

    /**
     * The job's UUID, then length bytes of the job from offset.
     */
    private static byte[] datagram(UUID jobId, byte[] job, int offset, int length) {
        return ByteBuffer.allocate(16 + length)
                .putLong(jobId.getMostSignificantBits())
                .putLong(jobId.getLeastSignificantBits())
                .put(job, offset, length)
                .array();
    }

    /**
     * Hands out the datagrams in order, then empty ones, which end the job.
     */
    private static Supplier<ArrayList<Object>> datagrams(String jobId, List<byte[]> datagrams, PrintOptions printOptions) {
        Iterator<byte[]> next = datagrams.iterator();
        return () -> new ArrayList<>(Arrays.asList(jobId, next.hasNext() ? next.next() : new byte[0], printOptions));
    }
}
