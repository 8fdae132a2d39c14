/*
 * Stores, for every region and template region, the label-count settings and each LabelContent in
 * one size-prefixed block. Regions are named by their position in the combined list, written as a
 * single byte, so each label content record names its region with one byte. Loading resolves every
 * region through findRegion, so RegionStore must already have added the regions to the design.
 */
package com.garderio.printengine.udf.serialization.filestores;

import com.garderio.printengine.common.SeekableByteArrayOutputStream;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.serialization.InvalidOperationException;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class LabelStore extends StoreBase
{
	@Override
	public void serializeToStream(
            Design design,
            UdfSerializationContext context) throws IOException
	{
		outStream = new SeekableByteArrayOutputStream();

		ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
		UdfBinaryWriter contentWriter = new UdfBinaryWriter(contentStream);

		HashMap<UUID, Byte> regionIndexer = new HashMap<UUID, Byte>();
		// The index is the region's position in the list below, regions first and then template
		// regions; for example regions A and B with template T give A=0, B=1, T=2.
		byte i = 0;

		{
			ArrayList<Region> allRegions = new ArrayList<>();
			allRegions.addAll(design.getRegions());
			allRegions.addAll(design.getTemplateRegions());

			// The header section lists every region once, so the reader can rebuild the same index
			// map before any label content appears.
			contentWriter.writeUdfInt(allRegions.size());
			for (Region r : allRegions)
			{
				contentWriter.writeUdfGuid(r.getId());
				regionIndexer.put(r.getId(), i++);

				contentWriter.writeUdfInt(r.getLabelContents().getLastPrintableLabelNumber());
				contentWriter.writeUdfBoolean(r.getLabelContents().isPreserveTrailingContent());
			}

			for (Region r : allRegions)
			{
				Byte rBi = regionIndexer.get(r.getId());

				for (LabelContent lc : r.getLabelContents())
				{
					// Each label content is serialized into its own buffer first, so its byte
					// length can be written ahead of it.
					ByteArrayOutputStream lcStream = new ByteArrayOutputStream();
					lc.serialize(new UdfBinaryWriter(lcStream), context);

					contentWriter.writeUdfByte((byte) rBi);
					contentWriter.writeUdfInt(lcStream.size());
					contentWriter.write(lcStream.toByteArray());
				}
			}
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
		// Positions count from the size field, so comparing them with sz (content plus 4) ends the
		// record loop at the end of the block.
		int sz = udfBr.readUdfInt();

		HashMap<Byte, UUID> regionIndexer = new HashMap<Byte, UUID>();
		byte i = 0;

		int ctr = udfBr.readUdfInt();
		for (int o = 0; o < ctr; o++)
		{
			UUID regionId = udfBr.readUdfGuid();
			// Rebuilds the byte index in write order, so each record's byte maps back to the same
			// region id.
			regionIndexer.put(i++, regionId);

			Region r = design.findRegion(regionId);
			r.getLabelContents().setLastPrintableLabelNumber(udfBr.readUdfInt());
			r.getLabelContents().setPreserveTrailingContent(udfBr.readUdfBoolean());
		}

		// Label content records have no count; they run until the end of the block.
		while (getStoreInStream().position() < sz)
		{
			byte rIdx = udfBr.readUdfByte();
			Region r = design.findRegion(regionIndexer.get(rIdx));

			if (r == null)
			{
				throw new InvalidOperationException();
			}

			// Skip the label content size
			udfBr.readUdfInt();

			LabelContent lc = new LabelContent();
			lc.deserialize(udfBr, context);
			// Contents are appended in file order, which is the order they were iterated when
			// saved; ObjectStore later finds them by label number.
			r.getLabelContents().add(lc);
		}
	}
}
