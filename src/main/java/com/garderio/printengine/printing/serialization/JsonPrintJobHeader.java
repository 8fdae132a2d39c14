package com.garderio.printengine.printing.serialization;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The first JSON block of a page-description print job: who made the job, when, and how many page
 * blocks follow. The field names are the job format's own; a printer reads them by these names.
 */
public class JsonPrintJobHeader {
    public static final String JOB_ID = "JobId";
    public static final String DOCUMENT_NAME = "DocumentName";
    public static final String CREATOR = "Creator";
    public static final String CREATED_AT = "CreatedAt";
    public static final String PAGE_COUNT = "PageCount";
    public static final String JOB_NAME = "JobName";
    public static final String KIND = "Kind";

    @JsonProperty(JOB_ID)
    public final String jobId;
    @JsonProperty(DOCUMENT_NAME)
    public final String documentName;
    @JsonProperty(CREATOR)
    public final String creator;
    @JsonProperty(CREATED_AT)
    public final String createdAt;
    @JsonProperty(PAGE_COUNT)
    public final int pageCount;
    @JsonProperty(JOB_NAME)
    public final String jobName;
    @JsonProperty(KIND)
    public final String kind;

    public JsonPrintJobHeader(String jobId, String documentName, String creator, String createdAt, int pageCount, String jobName, String kind) {
        this.jobId = jobId;
        this.documentName = documentName;
        this.creator = creator;
        this.createdAt = createdAt;
        this.pageCount = pageCount;
        this.jobName = jobName;
        this.kind = kind;
    }
}
