package app.picl;

import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.JSONPICLObject;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Target type for the payload parse in handlePacket.
 */
public final class PiclObjectTypeRefFirst extends TypeReference<JSONPICLObject>
{
}
