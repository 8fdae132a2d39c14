package com.garderio.api.printerconnection;

/**
 * When the printer cuts: once after the whole job, after every label, or not at all.
 */
public enum CutOption {
    EndOfJob,
    EndOfLabel,
    Never
}
