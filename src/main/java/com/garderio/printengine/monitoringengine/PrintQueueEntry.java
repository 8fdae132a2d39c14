/*
 * Holds one queued job, filled by setters one property at a time, so any field may still hold its
 * default: status Unknown, strings and time null, numbers zero.
 */
package com.garderio.printengine.monitoringengine;

import java.time.LocalDateTime;

/**
 * One job in the printer's queue, filled from the job's properties as they arrive. Entries sort by
 * job id.
 */
public class PrintQueueEntry implements Comparable<PrintQueueEntry> {

    /**
     * Stays Unknown until setJobStatus is called.
     */
    private PrintJobStatus jobStatus = PrintJobStatus.Unknown;
    private String jobCreator;
    private String jobExternalId;
    private String jobName;
    private int jobId;
    private int jobNumberOfPages;
    private LocalDateTime jobTime;

    public PrintJobStatus getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(PrintJobStatus jobStatus) {
        this.jobStatus = jobStatus;
    }

    public void setJobCreator(String jobCreator) {
        this.jobCreator = jobCreator;
    }

    public void setJobExternalId(String jobExternalId) {
        this.jobExternalId = jobExternalId;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public void setJobNumberOfPages(int jobNumberOfPages) {
        this.jobNumberOfPages = jobNumberOfPages;
    }

    public void setJobTime(LocalDateTime jobTime) {
        this.jobTime = jobTime;
    }

    @Override
    public int compareTo(PrintQueueEntry other) {
        // Integer.compare cannot overflow the way subtracting ids could; equal ids give 0. For
        // example, ids 3 and 7 give a negative result, so job 3 sorts first.
        return Integer.compare(jobId, other.jobId);
    }
}
