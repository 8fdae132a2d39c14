/*
 * Declares three constants and no fields or behavior, with NotSet listed first.
 */
package com.garderio.printengine.printing;

public enum FullColorBlackTextDwgMode {
    NotSet,
    DrawOnlyBlack,
    ExcludeOnlyBlack
}
