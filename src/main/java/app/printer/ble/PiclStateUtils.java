/*
 * Builds a BlePiclState.PiclValue from a name, property key and data type and stores it in the
 * given map under key, replacing any earlier value there.
 */
package app.printer.ble;

import com.garderio.printengine.ble.BlePiclState;

import java.util.HashMap;

public final class PiclStateUtils {
    public static void putPiclValue(String name, BlePiclState.PropertyKey propertyKey,
                                             Class<?> datatype, HashMap<String, BlePiclState.PiclValue> map, String key ){
        map.put(key, new BlePiclState.PiclValue(name, propertyKey, datatype));
    }
}
