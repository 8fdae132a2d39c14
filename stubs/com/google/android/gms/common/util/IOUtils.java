// Stand-in for Play services' IOUtils: copies one stream into another.
package com.google.android.gms.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOUtils {
    public static long copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        return inputStream.transferTo(outputStream);
    }
}
