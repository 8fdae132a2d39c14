/*
 * A store whose block is only copied in by StoreBase.readFromStream when the file index lists it;
 * its own hooks write and interpret nothing, so those bytes are not applied to the design.
 */
package com.garderio.printengine.udf.serialization.filestores;

import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

public class DataStore extends StoreBase
{
    @Override
    public void serializeToStream(
            Design design,
            UdfSerializationContext context)
    {
		// Unimplemented
    }

	@Override
    public void deserializeFromStore(
            UdfSerializationContext context,
            Design design)
	{
		// Unimplemented
	}
}
