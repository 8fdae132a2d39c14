/*
 * Classifies a character as Latin letter, Asian letter, space or none.
 */
package com.garderio.printengine.renderers.textrendering;

public enum CharType {
    LatinLetter,
    AsianLetter,
    Space,
    None;
}
