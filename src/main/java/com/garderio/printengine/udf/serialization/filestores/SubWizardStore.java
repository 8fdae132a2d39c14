package com.garderio.printengine.udf.serialization.filestores;

import com.garderio.printengine.common.SeekableByteArrayOutputStream;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.UdfSchemaVersion;
import com.garderio.printengine.udf.dataproviders.DataProviderInfoBase;
import com.garderio.printengine.udf.dataproviders.DatacommInfo;
import com.garderio.printengine.udf.dataproviders.LabelInfo110Block;
import com.garderio.printengine.udf.enumerations.SubWizardType;
import com.garderio.printengine.udf.serialization.InvalidOperationException;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Store for regions that carry sub-wizard info. Layout: an int total length that counts its own 4
 * bytes, then one record per region: GUID, int byte length of the region data, int sub-wizard type
 * ordinal, and the region bytes.
 */
public class SubWizardStore extends StoreBase
{
	@Override
	public void serializeToStream(Design design, UdfSerializationContext ctx) throws IOException
	{
		this.outStream = new SeekableByteArrayOutputStream();  // fresh output stream for this store
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(); //used to calculate byte length of file contents
		UdfBinaryWriter binaryWriter = new UdfBinaryWriter(outputStream); //binary writer for outputStream
		// Serialize the file contents to a byte array.  Mainly, this is so that we
		// calculate how many bytes the file will be so that we can write it as the first value.
		ArrayList<Region> regions = new ArrayList<Region>();
		// Regions come first and template regions second, so records are written in that order.
		regions.addAll(design.getRegions());
		regions.addAll(design.getTemplateRegions());

		for (Region r : regions)
		{
			// Regions without sub-wizard info write nothing. With none at all, the store holds
			// just the length value 4.
			if (r.getSubWizardInfo() != null)
			{
				// Each region is written to its own buffer first so its byte count can be stored
				// before its bytes.
				SeekableByteArrayOutputStream outputStream2 = new SeekableByteArrayOutputStream();
				UdfBinaryWriter binaryWriter2 = new UdfBinaryWriter(outputStream2);
				r.getSubWizardInfo().serialize(binaryWriter2, ctx);
				binaryWriter.writeUdfGuid(r.getId());
				binaryWriter.writeUdfInt(outputStream2.size()); // serialized data length
				// The ordinal is read back by indexing SubWizardType.values(), so reordering the
				// enum constants changes how existing data is read.
				binaryWriter.writeUdfInt(r.getSubWizardInfo().getSubWizardType().ordinal());
				binaryWriter.write(outputStream2.toByteArray());
			}
		}

        // Write the file length followed by the file contents
		UdfBinaryWriter udfbinaryWriter = new UdfBinaryWriter(this.getStoreOutStream());
		// For example, records totalling 100 bytes are preceded by the value 104.
		udfbinaryWriter.writeUdfInt(outputStream.size()+4); // length includes the 4-byte length value itself
		udfbinaryWriter.write(outputStream.toByteArray());
	}

	@Override
	public void deserializeFromStore(UdfSerializationContext ctx, Design design) throws InvalidOperationException, IOException
	{
		UdfBinaryReader reader = new UdfBinaryReader(this.getStoreInStream());
		// Reading starts from offset 0, so position() is measured from the same origin as fileLen,
		// which includes the length field.
		this.getStoreInStream().reset();

		int fileLen = reader.readUdfInt();  // reading file length
		while (this.getStoreInStream().position() < fileLen)
		{
			// The GUID must match a region already present in the design, otherwise the read fails
			// with InvalidOperationException.
			Region region = design.findRegion(reader.readUdfGuid());
			if (region == null)
			{
				throw new InvalidOperationException();
			}
			reader.readUdfInt(); //serialized data length - currently not used
			SubWizardType swType = SubWizardType.LM110BLOCK;
			// Schemas older than V_14 store no type field, and their records are read as
			// LM110BLOCK.
			if (ctx.getUdfSchemaVersion() >= UdfSchemaVersion.V_14)
			{
				// An ordinal outside the enum range throws ArrayIndexOutOfBoundsException.
				swType = SubWizardType.values()[reader.readUdfInt()]; //sub-wizard type
			}
			DataProviderInfoBase dpi = null;
			switch (swType)
			{
				case LM110BLOCK:
					dpi = new LabelInfo110Block();
					break;
				case DATACOMM:
					dpi = new DatacommInfo();
					break;
			}
			if (dpi != null)
			{
				dpi.deserialize(reader, ctx);
				region.setSubWizardInfo(dpi);
			}
		}
	}
}
