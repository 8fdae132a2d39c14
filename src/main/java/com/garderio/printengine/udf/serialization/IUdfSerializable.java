package com.garderio.printengine.udf.serialization;

import java.io.IOException;

/**
 * An object that writes itself to and reads itself from the binary UDF format. Both methods must
 * handle the same fields in the same order.
 */
public interface IUdfSerializable {

    void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException;

    void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException;
}
