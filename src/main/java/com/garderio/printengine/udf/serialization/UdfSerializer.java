/*
 * Writes and reads the binary UDF design format: an identifier tag, a key/value header, a file
 * index, then one size-prefixed block per store. Serializing has each store of a fresh
 * UdfSerializationContext fill its own buffer from the Design. The file index then writes itself,
 * and the index and all store buffers are appended to the output in a fixed order. Reading checks
 * the tag and header with getHeaderData, then deserializeDesignOnly takes each block off the
 * stream in that same order and rebuilds the Design store by store, regions before labels before
 * objects. Checked exceptions thrown while reading escape undeclared through sneakyThrow.
 */
package com.garderio.printengine.udf.serialization;

import com.garderio.printengine.common.SeekableByteArrayOutputStream;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.UdfSchemaVersion;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("Duplicates")
public class UdfSerializer implements IUdfSerializer
{
	/*
	 * A UDF file starts with the identifier tag and the header data, followed by the file index
	 * and then the content of each store in turn.
	 */
	public void serialize(DataOutputStream stream, Design design, Map<String, String> headerData) throws IOException
	{
		UdfBinaryWriter binaryWriter = new UdfBinaryWriter(stream);

		// Write the identifier tag 'brcudf2bin'
		binaryWriter.writeUdfString("brcudf2bin");

		// Writes the header data accompanying the UDF file.
		if (headerData == null)
		{
			// A null map is written as a count of zero, which reads back as an empty header.
			binaryWriter.writeUdfInt(0);
		}
		else
		{
			binaryWriter.writeUdfInt(headerData.size());
			for (Map.Entry<String, String> entry : headerData.entrySet())
			{
				binaryWriter.writeUdfString(entry.getKey());
				// Null and empty values are both written as the empty string, so a null value
				// reads back as an empty string rather than null.
				binaryWriter.writeUdfString(((entry.getValue() != null) && (entry.getValue().length() != 0)) ? entry.getValue() : "");
			}
		}

		// One fresh context holds every store for this call and is passed to each, so entity
		// lookups and the file index all see the same file.
		UdfSerializationContext branch = new UdfSerializationContext();
		// Each store only fills its own in-memory buffer here; nothing reaches the output stream
		// until the loop at the end.
		branch.getDesignStore().serializeToStream(design, branch);
		branch.getRegionStore().serializeToStream(design, branch);
		branch.getLabelStore().serializeToStream(design, branch);
		branch.getObjectStore().serializeToStream(design, branch);
		branch.getPagePropertiesStore().serializeToStream(design, branch);
		branch.getAppDataStore().serializeToStream(design, branch);

		// Runs after every store has been serialized and is given stream.size(), the bytes already
		// written (tag and header), which is where the index block starts in this output.
		branch.getFileIndex().writeToStream(
	        stream.size(),
            branch);

		// File order differs from serialization order, with page properties before objects;
		// deserializeDesignOnly reads the blocks in exactly this order, so the two must change
		// together.
		SeekableByteArrayOutputStream[] stores = new SeekableByteArrayOutputStream[] {
				branch.getFileIndex().getStoreOutStream(),
				branch.getDesignStore().getStoreOutStream(),
				branch.getRegionStore().getStoreOutStream(),
				branch.getLabelStore().getStoreOutStream(),
				branch.getPagePropertiesStore().getStoreOutStream(),
				branch.getObjectStore().getStoreOutStream(),
				branch.getAppDataStore().getStoreOutStream()
		};

		for (SeekableByteArrayOutputStream store : stores)
		{
			stream.write(store.toByteArray());
		}
	}

	@Override
	public Design deserialize(BufferedInputStream stream, Map<String, String> headerData)
	{
		// Consumes the tag and header, leaving the stream at the file index, where
		// deserializeDesignOnly expects to start.
		getHeaderData(stream, headerData);

		Design design = deserializeDesignOnly(stream);
		// Part info from the header is applied only when the design has at least one region, and
		// only to the first region.
		if ((design != null) && (design.getRegions().size() > 0))
		{
			String partInfo = headerData.get("PartInfo");
			design.getRegions().firstElement().setLabelPartInfo(LabelPartInfo.createFromBasicData(partInfo));
		}
		return design;
	}

	@Override
	public Design deserializeDesignOnly(BufferedInputStream stream)
	{
		try
		{
			// Each readFromStream call consumes exactly one store block from the shared stream, so
			// the reads below must follow the write order.
			UdfSerializationContext branch = new UdfSerializationContext();
			branch.getFileIndex().readFromStream(stream);
			branch.getFileIndex().buildFromStore();

			Design design = new Design();

			branch.getDesignStore().readFromStream(stream);
			branch.getDesignStore().deserializeFromStore(branch, design);

			branch.getRegionStore().readFromStream(stream);
			branch.getLabelStore().readFromStream(stream);

			// Optional blocks are read only when the file index reports a nonzero entry for them;
			// reading an absent block would shift every later read.
			if (branch.getFileIndex().getWiremarkStore() != 0)
			{
				branch.getWiremarkStore().readFromStream(stream);
			}

			branch.getPagePropertiesStore().readFromStream(stream);

			if (branch.getFileIndex().getLabelInfoFor110BlockStore() != 0)
			{
				branch.getLabelInfoFor110BlockStore().readFromStream(stream);
			}

			branch.getObjectStore().readFromStream(stream);

			if (branch.getFileIndex().getDataStore() != 0)
			{
				branch.getDataStore().readFromStream(stream);
			}

			// The app data block is read only for schema V_38 or later; older files end before it.
			if (branch.getUdfSchemaVersion() >= UdfSchemaVersion.V_38)
			{
				branch.getAppDataStore().readFromStream(stream);
			}

			// Order matters: labels find their regions by id, and objects find label contents
			// inside those regions, so regions are rebuilt first.
			branch.getRegionStore().deserializeFromStore(branch, design);
			branch.getLabelStore().deserializeFromStore(branch, design);
			branch.getObjectStore().deserializeFromStore(branch, design);

			if (branch.getUdfSchemaVersion() >= UdfSchemaVersion.V_38)
			{
				branch.getAppDataStore().deserializeFromStore(branch, design);
			}

			branch.getPagePropertiesStore().deserializeFromStore(branch, design);

			// If the context reports callbacks that were never handled, the whole file is rejected
			// as invalid.
			if (!branch.areAllCallbacksHandled())
			{
				throw new InvalidFileFormatException();
			}

			design.postLoad();

			return design;
		}
		catch (Throwable thrown)
		{
			// Rethrows IOException and any other throwable unchanged, so callers see the original
			// exception even though the method declares none.
			throw sneakyThrow(thrown);
		}
	}

	// Loads only the header and the design store, without regions, labels or objects.
	public Design getDesignThumbnail(BufferedInputStream stream) throws IOException
	{
		// The header goes into a throwaway map only to move the stream past it.
		Map<String, String> headerData = new HashMap<>();

		getHeaderData(stream, headerData);

		UdfSerializationContext branch = new UdfSerializationContext();
		branch.getFileIndex().readFromStream(stream);
		branch.getFileIndex().buildFromStore();

		// Only the design block is read; the stream is left at the start of the region block.
		branch.getDesignStore().readFromStream(stream);

		Design design = new Design();

		branch.getDesignStore().deserializeFromStore(branch, design);

		return design;
	}

	@Override
	public void getHeaderData(BufferedInputStream stream, Map<String, String> headerData)
	{
		try
		{
			UdfBinaryReader binaryReader = new UdfBinaryReader(stream);

			// Read the identifier tag 'brcudf2bin'
			if (binaryReader.readUdfString().compareTo("brcudf2bin") != 0)
			{
				throw new InvalidFileFormatException();
			}

			// Read the header data accompanying the UDF file.
			int headerCount = binaryReader.readUdfInt();
			// A zero or negative count leaves headerData unchanged.
			if (headerCount > 0)
			{
				for (int i = 0; i < headerCount; i++)
				{
					// Java evaluates arguments left to right, so the key is read before its value;
					// a repeated key keeps the last value.
					headerData.put(binaryReader.readUdfString(), binaryReader.readUdfString());
				}
			}
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any exception, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Generics are erased, so this cast is never checked; T is inferred as RuntimeException at
		// call sites, letting checked exceptions pass the compiler. The RuntimeException return
		// type lets callers write throw sneakyThrow(...) so their code still ends in a throw.
		throw (T) thrown;
	}
}
