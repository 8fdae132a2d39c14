/*
 * Stores each region's and template region's page properties as records of region id, byte length
 * and payload inside one size-prefixed block. On load it applies each record to the region found
 * by id. The regions must already be in the design, which is why UdfSerializer rebuilds this store
 * last.
 */
package com.garderio.printengine.udf.serialization.filestores;

import com.garderio.printengine.common.SeekableByteArrayOutputStream;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.serialization.InvalidOperationException;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class PagePropertiesStore extends StoreBase
{
	@Override
	public void serializeToStream(
            Design design,
            UdfSerializationContext context) throws IOException
	{
		outStream = new SeekableByteArrayOutputStream();

		ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
		UdfBinaryWriter contentWriter = new UdfBinaryWriter(contentStream);

		ArrayList<Region> allRegions = new ArrayList<>();
		allRegions.addAll(design.getRegions());
		allRegions.addAll(design.getTemplateRegions());

		// No region count is written; the reader stops at the block size instead.
		for (Region r : allRegions)
		{
			// Serialized into its own buffer first, so the length can be written before the
			// payload.
			ByteArrayOutputStream pagePropsStream = new ByteArrayOutputStream();
			UdfBinaryWriter pagePropsWriter = new UdfBinaryWriter(pagePropsStream);

			r.getPageProperties().serialize(pagePropsWriter, context);

			contentWriter.writeUdfGuid(r.getId());
			contentWriter.writeUdfInt(pagePropsStream.size());
			contentWriter.write(pagePropsStream.toByteArray());
		}

		UdfBinaryWriter udfBw = new UdfBinaryWriter(getStoreOutStream());

		udfBw.writeUdfInt(contentStream.size() + 4);
		udfBw.write(contentStream.toByteArray());
	}

	@Override
    public void deserializeFromStore(
            UdfSerializationContext context,
            Design design) throws InvalidOperationException, IOException
	{
		UdfBinaryReader udfBr = new UdfBinaryReader(getStoreInStream());
		getStoreInStream().reset(); // Rewind to the start of the store.
		// Because the size is read after the rewind, positions count from the size field and the
		// loop ends exactly at the end of the block (content plus 4).
		int sz = udfBr.readUdfInt();

		while (getStoreInStream().position() < sz)
		{
			UUID regionId = udfBr.readUdfGuid();
			Region r = design.findRegion(regionId);

			// A record whose region id is not in the design stops the load with an exception
			// instead of being skipped.
			if (r == null)
			{
				throw new InvalidOperationException();
			}

			// Skip the page properties size
			udfBr.readUdfInt();
			// The length is not used because deserialize reads exactly its own bytes; regions
			// without a record keep their current page properties.
			r.getPageProperties().deserialize(udfBr, context);
		}
	}
}
