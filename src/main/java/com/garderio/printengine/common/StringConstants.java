package com.garderio.printengine.common;

public final class StringConstants {
    /**
     * Separator between the paragraphs of a rich-text document's text.
     */
    public static final String NEWLINE = "\n";

    private StringConstants() {
    }
}
