/*
 * Base class for every file store. Subclasses serialize a Design into outStream and rebuild a
 * Design from inStream. readFromStream copies one size-prefixed block from the file stream into a
 * buffer owned by the store. The block's first int is its total length including itself, and the
 * copy keeps that int, so positions in inStream count from the start of the block.
 */
package com.garderio.printengine.udf.serialization.filestores;

import com.garderio.printengine.common.SeekableByteArrayInputStream;
import com.garderio.printengine.common.SeekableByteArrayOutputStream;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.serialization.InvalidOperationException;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public abstract class StoreBase
{
	public SeekableByteArrayInputStream inStream;
	public SeekableByteArrayOutputStream outStream;

	public abstract void serializeToStream(
            Design design,
            UdfSerializationContext context) throws IOException;

    public abstract void deserializeFromStore(
            UdfSerializationContext context,
            Design design) throws InvalidOperationException, IOException;

	public void readFromStream(InputStream stream) throws IOException
	{
		outStream = new SeekableByteArrayOutputStream();
		UdfBinaryWriter udfBw = new UdfBinaryWriter(getStoreOutStream());

	    UdfBinaryReader udfBr = new UdfBinaryReader(stream);

	    // ln counts the 4-byte size field too, so only ln - 4 content bytes follow.
	    int ln = udfBr.readUdfInt();
	    udfBw.writeUdfInt(ln);

	    // A length of 4 or less copies no content; the store then holds just its size field.
	    if (ln > 4)
	    {
	        int ln2 = ln - 4;
	        // Copies in chunks of at most 8192 bytes; for example ln 20000 leaves 19996 bytes,
	        // read as 8192, 8192 and 3612 when each read fills its request.
	        byte[] data = new byte[Math.min(ln2, 8192)];
	        while (ln2 > 0)
			{
				int rd = udfBr.read(data, 0, Math.min(ln2, data.length));
				// A negative read means the stream ended before the block did.
				if (rd < 0)
				{
					throw new EOFException();
				}
				udfBw.write(data, 0, rd);
				ln2 -= rd;
			}
		}
		// Readers work on this copy; outStream now holds the same bytes, replacing any content
		// serialized earlier.
		inStream = new SeekableByteArrayInputStream(getStoreOutStream().toByteArray());
	}

	public SeekableByteArrayInputStream getStoreInStream()
	{
		return inStream;
	}

	public SeekableByteArrayOutputStream getStoreOutStream()
	{
		return outStream;
	}
}
