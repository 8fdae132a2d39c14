package com.garderio.printengine.udf.serialization;

/**
 * Thrown when an operation is not valid.
 */
public class InvalidOperationException extends Exception {

    /**
     * Initializes a new instance without a message.
     */
    public InvalidOperationException() {
        // Checked, but not an IOException, so the throws IOException clauses of the readers and
        // writers do not cover it.
        super();
    }

    /**
     * Initializes a new instance from the specified message.
     *
     * @param message the error message that describes the exception
     */
    public InvalidOperationException(String message) {
        super(message);
    }

    /**
     * Initializes a new instance from the specified message and inner exception.
     *
     * @param message the error message that describes the exception
     * @param cause   the inner exception
     */
    public InvalidOperationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Initializes a new instance from the specified inner exception.
     *
     * @param cause the inner exception
     */
    public InvalidOperationException(Throwable cause) {
        // The message becomes cause.toString(), or null when cause is null.
        super(cause);
    }
}
