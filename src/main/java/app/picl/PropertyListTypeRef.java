/*
 * Jackson type token for deserializing a JSON array into a List of PICLProperty.
 */
package app.picl;

import com.garderio.printengine.monitoringengine.PICLProperty;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

public final class PropertyListTypeRef extends TypeReference<List<PICLProperty>>
{
}
