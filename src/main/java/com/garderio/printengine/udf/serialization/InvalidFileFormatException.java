/*
 * IOException for malformed UDF input; the cause-only constructor attaches its cause through
 * initCause and leaves the message null.
 */
package com.garderio.printengine.udf.serialization;

import java.io.IOException;

public class InvalidFileFormatException extends IOException {

    public InvalidFileFormatException() {
        super();
    }

    public InvalidFileFormatException(String message) {
        super(message);
    }

    public InvalidFileFormatException(Throwable cause) {
        this.initCause(cause);
    }
}
