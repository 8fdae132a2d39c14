/*
 * Writes the design's regions and template regions into one size-prefixed block, with each
 * region's bytes preceded by their length. On load it creates fresh Region objects, adds them to
 * the design and links them back to it. Other stores find regions by id, so this store must be
 * rebuilt before them.
 */
package com.garderio.printengine.udf.serialization.filestores;

import com.garderio.printengine.common.SeekableByteArrayOutputStream;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RegionStore extends StoreBase
{
	@Override
	public void serializeToStream(
            Design design,
            UdfSerializationContext context) throws IOException
	{
		outStream = new SeekableByteArrayOutputStream();

		ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
		UdfBinaryWriter contentWriter = new UdfBinaryWriter(contentStream);

		// Both counts come before any region data, so the reader knows where regions end and
		// templates begin; for example two regions and one template write 2, 1, then three
		// length-prefixed blocks.
		contentWriter.writeUdfInt(design.getRegions().size());
		contentWriter.writeUdfInt(design.getTemplateRegions().size());

		for (Region r : design.getRegions())
		{
			// Each region is buffered separately so its length can be written before it.
			ByteArrayOutputStream regionStream = new SeekableByteArrayOutputStream();
			r.serialize(new UdfBinaryWriter(regionStream), context);

			contentWriter.writeUdfInt(regionStream.size());
			contentWriter.write(regionStream.toByteArray());
		}

		for (Region r : design.getTemplateRegions())
		{
			ByteArrayOutputStream regionStream = new SeekableByteArrayOutputStream();
			r.serialize(new UdfBinaryWriter(regionStream), context);

			contentWriter.writeUdfInt(regionStream.size());
			contentWriter.write(regionStream.toByteArray());
		}

		UdfBinaryWriter udfBw = new UdfBinaryWriter(getStoreOutStream());

		udfBw.writeUdfInt(contentStream.size() + 4);
		udfBw.write(contentStream.toByteArray());
	}

	@Override
    public void deserializeFromStore(
            UdfSerializationContext context,
            Design design) throws IOException
	{
		UdfBinaryReader udfBr = new UdfBinaryReader(getStoreInStream());

		// Skip the store size
		udfBr.readUdfInt();
		int rCt = udfBr.readUdfInt();
		int trCt = udfBr.readUdfInt();

		// Region lengths are skipped because Region.deserialize reads exactly its own bytes;
		// counts of zero read nothing.
		for (int i = 0; i < rCt; i++)
		{
			// Skip the region size
			udfBr.readUdfInt();

			Region r = new Region();
			r.deserialize(udfBr, context);
			design.getRegions().add(r);
			// The owner link is set here because Region.deserialize is not given the design.
			r.setOwnerDesign(design);
		}

		for (int i = 0; i < trCt; i++)
		{
			// Skip the region size
			udfBr.readUdfInt();

			Region r = new Region();
			r.deserialize(udfBr, context);
			design.getTemplateRegions().add(r);
			r.setOwnerDesign(design);
		}
	}
}
