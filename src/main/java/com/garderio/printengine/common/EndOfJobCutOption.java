package com.garderio.printengine.common;

/**
 * When the printer cuts. The writers send EndOfJob as 0, EndOfLabel as 1 and Never as 2.
 */
public enum EndOfJobCutOption {
    EndOfJob,
    EndOfLabel,
    Never
}
