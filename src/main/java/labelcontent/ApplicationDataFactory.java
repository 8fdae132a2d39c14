/*
 * Subclasses expose a UUID and an ApplicationData object through two abstract getters.
 */
package labelcontent;

import com.garderio.printengine.udf.ApplicationData;

import java.util.UUID;

public abstract class ApplicationDataFactory {
    public abstract UUID getUuid();

    public abstract ApplicationData getApplicationData();
}
