package app.picl;

import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.JSONPICLObject;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Target type for the whole-value fallback in convertResponsesToRequest.
 */
public final class PiclObjectTypeRefThird extends TypeReference<JSONPICLObject>
{
}
