/*
 * A store whose serialization and deserialization methods are both empty, so it writes and reads
 * no bytes.
 */
package com.garderio.printengine.udf.serialization.filestores;

import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

public class WiremarkStore extends StoreBase
{
	@Override
    public void serializeToStream(Design design, UdfSerializationContext ctx)
	{
	}

	@Override
	public void deserializeFromStore(UdfSerializationContext ctx, Design design)
	{
	}

}
