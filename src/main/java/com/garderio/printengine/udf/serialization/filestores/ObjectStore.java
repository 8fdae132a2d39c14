/*
 * Writes every label entity of every region and template region as a flat sequence of records,
 * each tagged with a region byte index, label number, label-object flag, type id and entity id. On
 * load it attaches them to the matching label contents. serializeToStream sets the regionIndex,
 * labelNumber, context and writer fields before each writeEntity call, and writeChildEntity reuses
 * them, so it only works while serializeToStream is running. An entity whose id the context
 * already knows is written with an empty payload and later resolved by id instead of being
 * rebuilt. Loading needs RegionStore and LabelStore to have run first.
 */
package com.garderio.printengine.udf.serialization.filestores;

import com.garderio.printengine.common.SeekableByteArrayOutputStream;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.EntityFactory;
import com.garderio.printengine.udf.serialization.InvalidOperationException;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class ObjectStore extends StoreBase
{
	/**
	 * Current region byte index and label number stamped on every record; set by serializeToStream
	 * before each label's entities are written.
	 */
	public byte regionIndex;
	public int labelNumber;
	/**
	 * The context and content writer of the running serialization, kept so that writeEntity and
	 * writeChildEntity need no extra arguments.
	 */
	public UdfSerializationContext context;
	public UdfBinaryWriter writer;

	@Override
	public void serializeToStream(
            Design design,
            UdfSerializationContext context) throws IOException
	{
		outStream = new SeekableByteArrayOutputStream();

		ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
		UdfBinaryWriter contentWriter = new UdfBinaryWriter(contentStream);

		HashMap<UUID, Byte> regionIndexer = new HashMap<UUID, Byte>();
		byte i = 0;

		{
			ArrayList<Region> allRegions = new ArrayList<>();
			allRegions.addAll(design.getRegions());
			allRegions.addAll(design.getTemplateRegions());

			contentWriter.writeUdfInt(allRegions.size());
			for (Region r : allRegions)
			{
				contentWriter.writeUdfGuid(r.getId());
				regionIndexer.put(r.getId(), i++);
			}

			this.context = context;
			this.writer = contentWriter;

			for (Region r : allRegions)
			{
				regionIndex = (byte) regionIndexer.get(r.getId());

				for (LabelContent lc : r.getLabelContents())
				{
					labelNumber = lc.getLabelNumber();

					for (EntityBase e : lc.getLabelEntities())
					{
						writeEntity(e, true);
					}
				}
			}
		}

		UdfBinaryWriter udfBw = new UdfBinaryWriter(getStoreOutStream());

		udfBw.writeUdfInt(contentStream.size() + 4);
		udfBw.write(contentStream.toByteArray());
	}

	/**
	 * The entity is serialized into a side buffer before this record's header goes to writer, so
	 * any record written to writer while e.serialize runs lands ahead of this one in the file.
	 */
	public final void writeEntity(EntityBase e, boolean isLabelObject) throws IOException
	{
		ByteArrayOutputStream lcStream = new SeekableByteArrayOutputStream();
		UdfBinaryWriter udfBw2 = new UdfBinaryWriter(lcStream);

		// Skipped when the context already returns an entity for this id, so that entity's data
		// appears once and later records refer to it by id alone.
		if (context.getEntity(e.getId()) == null)
		{
			e.serialize(udfBw2, context);
		}

		writer.writeUdfByte(regionIndex);
		writer.writeUdfInt(labelNumber);
		writer.writeUdfBoolean(isLabelObject);
		writer.writeUdfGuid(e.getTypeId());
		writer.writeUdfGuid(e.getId());
		writer.writeUdfInt(lcStream.size()); // zero when the entity is already known to the context
		writer.write(lcStream.toByteArray());
	}

	@Override
    public void deserializeFromStore(
            UdfSerializationContext context,
            Design design) throws InvalidOperationException, IOException
	{
		UdfBinaryReader udfBr = new UdfBinaryReader(getStoreInStream());
		int sz = udfBr.readUdfInt(); // is used to know when to stop reading the stream
		HashMap<Byte, UUID> regionIndexer = new HashMap<Byte, UUID>();
		byte i = 0;

		{
			int ctr = udfBr.readUdfInt();
			for (int o = 0; o < ctr; o++)
			{
				UUID id = udfBr.readUdfGuid();
				regionIndexer.put(i++, id);
			}
		}

		while (getStoreInStream().position() < sz)
		{
			byte rIdx = udfBr.readUdfByte();
			// The region byte maps back through the index list read above; a byte with no matching
			// region rejects the block.
			Region r = design.findRegion(regionIndexer.get(rIdx));

			if (r == null)
			{
				throw new InvalidOperationException();
			}

			int labelNum = udfBr.readUdfInt();
			// Label contents must already exist from LabelStore; the record's label number selects
			// one.
			LabelContent lc = r.getLabelContents().find(labelNum);

			if (lc == null)
			{
				throw new InvalidOperationException();
			}

			boolean isLabelObject = udfBr.readUdfBoolean();
			UUID typeId = udfBr.readUdfGuid();
			UUID id = udfBr.readUdfGuid();

			boolean needsInitialize = false;
			int oSz = udfBr.readUdfInt();

			EntityBase e;
			if (oSz == 0)
			{
				// A zero size means the entity was written earlier, so look it up in the context.
				e = context.getEntity(id);
			}
			else
			{
				// First occurrence: construct, initialize and deserialize the entity.
				needsInitialize = true;
				e = EntityFactory.getLabelObject(typeId);
				e.initialize();
				e.deserialize(udfBr, context);
			}

			// Only label objects are added to lists; records written through writeChildEntity
			// carry false and are only built or looked up here.
			if (isLabelObject)
			{
				lc.getLabelEntities().add(e);
				if (!r.getLabelEntities().contains(e)) // If it's already there, don't add it a second time.
				{
					r.getLabelEntities().add(e);
				}
			}

			// The parent region is set only on entities built from this record, not on ones looked
			// up by id.
			if (needsInitialize)
			{
				e.setParentRegion(r);
			}
		}
	}

	/**
	 * Writes a record with isLabelObject false, stamped with the region index and label number the
	 * running serializeToStream has set.
	 */
	public void writeChildEntity(EntityBase child) throws IOException
	{
		writeEntity(child, false);
	}
}
