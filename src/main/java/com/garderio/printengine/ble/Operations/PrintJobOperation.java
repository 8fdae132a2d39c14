package com.garderio.printengine.ble.Operations;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.function.Supplier;

/**
 * A print job. Each get() of the supplier gives the next datagram as [String job uuid, byte[]
 * datagram, PrintOptions]; an empty datagram ends the job. The first error detail and the first
 * job status set are kept.
 */
public class PrintJobOperation extends BlePrinterOperation {
    public enum PrintJobErrorDetail {
        None,
        CouldNotSendPrintJob,
        PrintJobTooLarge,
        PrintJobFailed,
        PrintJobAborted,
        FatalError,
        LowPowerError,
        CutError,
        MediaIsInvalid,
        SubstrateRemainingOut
    }

    public enum PrintJobStatus {
        PrintedOk,
        NeedsReprint
    }

    public final Supplier<ArrayList<Object>> nextPrintJob;
    public final TaskCompletionSource<PrintJobErrorDetail> errorDetails = new TaskCompletionSource<>();
    public final TaskCompletionSource<PrintJobStatus> jobStatus = new TaskCompletionSource<>();

    public PrintJobOperation(BlePrinterOperationRequestResult requestResult, Supplier<ArrayList<Object>> nextPrintJob) {
        super(requestResult);
        this.nextPrintJob = nextPrintJob;
    }

    public Supplier<ArrayList<Object>> getNextPrintJob() {
        return nextPrintJob;
    }

    public boolean trySetErrorDetails(PrintJobErrorDetail detail) {
        return errorDetails.trySetResult(detail);
    }

    public boolean trySetJobStatus(PrintJobStatus status) {
        return jobStatus.trySetResult(status);
    }

    /**
     * Null until the job has ended.
     */
    public PrintJobStatus jobStatus() {
        return jobStatus.getTask().isComplete() ? jobStatus.getTask().getResult() : null;
    }
}
