/*
 * Tracks paragraph layout progress; line queries throw IllegalStateException unless the state is
 * LaidOut.
 */
package com.garderio.printengine.renderers.textrendering;

public enum FormattedParagraphState {
    NotLaidOut,
    LaidOut;

    FormattedParagraphState() {
    }
}
