package com.garderio.exceptions;

/**
 * A template could not be loaded, or was used before it was loaded.
 */
public class TemplateNotLoadedException extends RuntimeException {
    public TemplateNotLoadedException(String message) {
        super(message);
    }
}
