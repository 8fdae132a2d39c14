/*
 * Checked exception holding only a message, raised by FontMapper when a replacement font is not
 * cached.
 */
package com.garderio.printengine.fonts;

public class NoReplacementFontException extends Exception {
    public NoReplacementFontException(String message) {
        super(message);
    }
}
