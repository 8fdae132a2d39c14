/*
 * Stores the design's application data as one size-prefixed block of records, each a GUID key
 * followed by that ApplicationData's own serialized bytes, and reads them back into the design's
 * app data map.
 */
package com.garderio.printengine.udf.serialization.filestores;

import com.garderio.printengine.common.SeekableByteArrayOutputStream;
import com.garderio.printengine.udf.ApplicationData;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

public class AppDataStore extends StoreBase
{
	@Override
	public void serializeToStream(
            Design design,
            UdfSerializationContext context) throws IOException
	{
		outStream = new SeekableByteArrayOutputStream();

		ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
		UdfBinaryWriter contentWriter = new UdfBinaryWriter(contentStream);

		for (ApplicationData m : design.getAppData().values())
		{
			contentWriter.writeUdfGuid(m.getId());
			m.serialize(contentWriter, context);
		}

		UdfBinaryWriter udfBw = new UdfBinaryWriter(getStoreOutStream());

		// The size counts its own 4 bytes plus the content, matching the input stream, which
		// starts at this size field; for example 36 content bytes give 40.
		udfBw.writeUdfInt(contentStream.size() + 4);
		udfBw.write(contentStream.toByteArray());
	}

	@Override
	public void deserializeFromStore(
            UdfSerializationContext context,
            Design design) throws IOException
	{
		UdfBinaryReader udfBr = new UdfBinaryReader(getStoreInStream());
		int sz = udfBr.readUdfInt();

		// Records carry no count or length, so the loop ends when the position reaches the size,
		// and each deserialize must consume exactly its own bytes; with no app data the size is 4
		// and nothing is read.
		while (getStoreInStream().position() < sz)
		{
			UUID id = udfBr.readUdfGuid();
			ApplicationData ad = new ApplicationData();
			ad.deserialize(udfBr, context);
			// A repeated id replaces the earlier entry.
			design.getAppData().put(id, ad);
		}
	}
}
