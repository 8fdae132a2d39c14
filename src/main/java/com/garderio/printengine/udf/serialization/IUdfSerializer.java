/*
 * Contract for reading a Design from a buffered UDF stream, either in full or design only, and for
 * copying header data into a caller-supplied string map.
 */
package com.garderio.printengine.udf.serialization;

import com.garderio.printengine.udf.Design;

import java.io.BufferedInputStream;
import java.util.Map;

/*
 * Describes an object which can deserialize a design
 */
public interface IUdfSerializer {

    Design deserialize(BufferedInputStream iStream, Map<String, String> erroredSubWizards);

    Design deserializeDesignOnly(BufferedInputStream stream);

    void getHeaderData(BufferedInputStream reader, Map<String, String> appData);
}
