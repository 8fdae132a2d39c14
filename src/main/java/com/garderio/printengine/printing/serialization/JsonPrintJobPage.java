package com.garderio.printengine.printing.serialization;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One page block of a page-description print job. Width and height are in thousandths of an inch;
 * the page's layers and the operations after printing it are in its content.
 */
public class JsonPrintJobPage {
    public static final String NAME = "Name";
    public static final String JOB_ID = "JobId";
    public static final String PAGE_INDEX = "PageIndex";
    public static final String WIDTH = "Width";
    public static final String HEIGHT = "Height";
    public static final String PAGES = "Pages";
    public static final String LAYERS = "Layers";
    public static final String POST_PRINT_OPERATIONS = "PostPrintOperations";

    @JsonProperty(NAME)
    public final String name;
    @JsonProperty(JOB_ID)
    public final String jobId;
    /**
     * 0-based
     */
    @JsonProperty(PAGE_INDEX)
    public final int pageIndex;
    @JsonProperty(WIDTH)
    public final int width;
    @JsonProperty(HEIGHT)
    public final int height;
    @JsonProperty(PAGES)
    public final Content pages = new Content();

    public JsonPrintJobPage(String name, String jobId, int pageIndex, int width, int height) {
        this.name = name;
        this.jobId = jobId;
        this.pageIndex = pageIndex;
        this.width = width;
        this.height = height;
    }

    public Content getPages() {
        return pages;
    }

    /**
     * The layers of the page, printed in list order, and what the printer does after the page.
     */
    public static class Content {
        @JsonProperty(LAYERS)
        public ArrayList<JsonLayer> layers = new ArrayList<>();
        @JsonProperty(POST_PRINT_OPERATIONS)
        public final List<JsonPostPrintOperation> postPrintOperations = new ArrayList<>();

        public void setLayers(ArrayList<JsonLayer> layers) {
            this.layers = layers;
        }

        public List<JsonPostPrintOperation> getPostPrintOperations() {
            return postPrintOperations;
        }
    }
}
