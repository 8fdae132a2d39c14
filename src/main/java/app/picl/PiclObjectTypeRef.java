package app.picl;

import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.JSONPICLObject;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Target type for the payload parse and the whole-value fallback in handlePacket and
 * convertResponsesToRequest.
 */
public final class PiclObjectTypeRef extends TypeReference<JSONPICLObject>
{
}
