package app.picl;

import com.garderio.printengine.monitoringengine.PICLRequestResponseStructs.JSONPICLObject;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Target type for the payload parse in convertResponsesToRequest.
 */
public final class PiclObjectTypeRefSecond extends TypeReference<JSONPICLObject>
{
}
