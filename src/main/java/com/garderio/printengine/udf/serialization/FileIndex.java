/*
 * Holds the table of absolute file offsets that locates each sub-store of a UDF file, and is
 * itself stored like the other stores. writeToStream works out several offsets from the sizes of
 * the stores held by the serialization context and encodes the table into a new output stream.
 * buildFromStore decodes the table from this store's input stream back into the fields. The
 * getters give those offsets to the code that seeks to each store, and the two Design-based
 * overrides do nothing because the table carries no design content.
 */
package com.garderio.printengine.udf.serialization;

import com.garderio.printengine.common.SeekableByteArrayOutputStream;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.serialization.filestores.StoreBase;

import java.io.IOException;

public class FileIndex extends StoreBase {
    /**
     * Each offset is an absolute byte position in the file and stays 0 until it is computed, read
     * or assigned.
     */
    public int designStoreOffset;
    public int regionStoreOffset;
    public int labelStoreOffset;
    public int wiremarkStoreOffset;
    public int groupStoreOffset;
    public int pagePropertiesStoreOffset;
    public int labelInfoFor110BlockStoreOffset;
    public int objectStoreOffset;
    public int dataStoreOffset;
    public int appDataStoreOffset;

    public int getAppDataStore() {
        return this.appDataStoreOffset;
    }

    public int getDataStore() {
        return dataStoreOffset;
    }

    public int getDesignStore() {
        return designStoreOffset;
    }

    public int getGroupStore() {
        return groupStoreOffset;
    }

    public int getLabelInfoFor110BlockStore() {
        return labelInfoFor110BlockStoreOffset;
    }

    public int getLabelStore() {
        return labelStoreOffset;
    }

    public int getObjectStore() {
        return objectStoreOffset;
    }

    public int getPagePropertiesStore() {
        return pagePropertiesStoreOffset;
    }

    public int getRegionStore() {
        return regionStoreOffset;
    }

    public int getWiremarkStore() {
        return wiremarkStoreOffset;
    }

    @Override
    public void deserializeFromStore(UdfSerializationContext context, Design design) {
        // Intentionally blank
    }

    @Override
    public void serializeToStream(Design design, UdfSerializationContext context) {
        // Intentionally blank
    }

    /**
     * Call this only after every store in the context has been fully written, because each offset
     * is the previous offset plus that store's final byte size. The design store sits right after
     * this 44-byte table, and region, label, page properties, object and app data follow back to
     * back. For example, with fileIndexOffset 100 and a 500-byte design store, design is 144 and
     * region is 644. Group, wiremark, LabelInfoFor110Block and data offsets are not computed here,
     * so they are written with whatever values the fields hold.
     */
    public void writeToStream(long fileIndexOffset, UdfSerializationContext context) throws IOException {
        this.designStoreOffset = (int) fileIndexOffset + 11 * 4;
        this.regionStoreOffset = this.designStoreOffset + context.getDesignStore().getStoreOutStream().size();
        this.labelStoreOffset = this.regionStoreOffset + context.getRegionStore().getStoreOutStream().size();
        this.pagePropertiesStoreOffset = this.labelStoreOffset + context.getLabelStore().getStoreOutStream().size();
        this.objectStoreOffset = this.pagePropertiesStoreOffset + context.getPagePropertiesStore().getStoreOutStream().size();
        this.appDataStoreOffset = this.objectStoreOffset + context.getObjectStore().getStoreOutStream().size();

        // Each call creates a new stream, so a second call replaces the earlier encoding instead
        // of appending to it.
        this.outStream = new SeekableByteArrayOutputStream();
        UdfBinaryWriter writer = new UdfBinaryWriter(this.outStream);

        writer.writeUdfInt(11 * 4); // Store length, always 44 bytes
        writer.writeUdfInt(this.designStoreOffset); // design Store
        writer.writeUdfInt(this.regionStoreOffset); // region store
        writer.writeUdfInt(this.labelStoreOffset); // Label Store
        writer.writeUdfInt(this.groupStoreOffset); // Group Store
        writer.writeUdfInt(this.wiremarkStoreOffset);// WireMark Store
        writer.writeUdfInt(this.pagePropertiesStoreOffset); // Page Properties Store
        writer.writeUdfInt(this.labelInfoFor110BlockStoreOffset); // LabelInfoFor110Block Store
        writer.writeUdfInt(this.objectStoreOffset); // Object Store
        writer.writeUdfInt(this.dataStoreOffset); // Data Store
        writer.writeUdfInt(this.appDataStoreOffset); // AppData Store
    }

    public void buildFromStore() throws IOException {
        UdfBinaryReader reader = new UdfBinaryReader(getStoreInStream());
        // reset() returns the input stream to its mark before the first read, so the length header
        // is read from the start of the table.
        getStoreInStream().reset();

        // The length counts the header itself, so 44 gives 11 entries. A 40-byte table gives 10,
        // and then the app data offset is not read and keeps its earlier value.
        int entryCount = reader.readUdfInt() / 4; // store length, number of sub-stores

        this.designStoreOffset = reader.readUdfInt();
        this.regionStoreOffset = reader.readUdfInt();
        this.labelStoreOffset = reader.readUdfInt();
        this.groupStoreOffset = reader.readUdfInt();
        this.wiremarkStoreOffset = reader.readUdfInt();
        this.pagePropertiesStoreOffset = reader.readUdfInt();
        this.labelInfoFor110BlockStoreOffset = reader.readUdfInt();
        this.objectStoreOffset = reader.readUdfInt();
        this.dataStoreOffset = reader.readUdfInt();

        // The AppData store offset is only present when the index holds 11 entries
        if (entryCount >= 11) {
            this.appDataStoreOffset = reader.readUdfInt();
        }
    }
}
