package app.picl;

import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.JSONPICLObject;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Target type for the whole-value fallback in handlePacket.
 */
public final class PiclObjectTypeRefFourth extends TypeReference<JSONPICLObject>
{
}
