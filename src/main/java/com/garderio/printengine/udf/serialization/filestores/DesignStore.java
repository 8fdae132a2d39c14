/*
 * Wraps the Design's own serialized fields in one size-prefixed block and reads them back into an
 * existing Design; it is the first store rebuilt on load and the only one the thumbnail path
 * reads.
 */
package com.garderio.printengine.udf.serialization.filestores;

import com.garderio.printengine.common.SeekableByteArrayOutputStream;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

public class DesignStore extends StoreBase
{
	@Override
	public void serializeToStream(
            Design design,
            UdfSerializationContext context) throws IOException
	{
		SeekableByteArrayOutputStream contentStream = new SeekableByteArrayOutputStream();
		outStream = new SeekableByteArrayOutputStream();

		UdfBinaryWriter contentWriter = new UdfBinaryWriter(contentStream);
		design.serialize(contentWriter, context);

		UdfBinaryWriter udfBw = new UdfBinaryWriter(getStoreOutStream());

		// The size includes the 4-byte size field itself, as in every store's block.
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

		// No loop is needed: the block holds exactly one design record, which Design.deserialize
		// reads in full.
		design.deserialize(udfBr, context);
	}
}
