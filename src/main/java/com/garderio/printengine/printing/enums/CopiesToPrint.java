package com.garderio.printengine.printing.enums;

/**
 * Where the copy count of each label comes from: the label's own copies in the UDF, or the copies
 * the user asked for.
 */
public enum CopiesToPrint {
    UdfLabelCopies,
    UserLabelCopies
}
