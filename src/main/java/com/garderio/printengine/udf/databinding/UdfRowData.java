/*
 * Stores one row's values as rich-text documents, one array slot per column, and writes them as a
 * count followed by each document.
 */
package com.garderio.printengine.udf.databinding;

import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Row Data.
 */
public class UdfRowData implements IUdfSerializable {

    /**
     * After construction the slots are null, and each must hold a document before serialize, which
     * calls every one directly.
     */
    public RichTextDocument[] columnDocuments;

    public UdfRowData(int columnCount) {
        this.columnDocuments = new RichTextDocument[columnCount];
    }

    /**
     * Arrays.asList returns a fixed-size view backed by the array: set writes through to the
     * array, while add or remove throws.
     */
    public List<RichTextDocument> getColumnData() {
        return Arrays.asList(this.columnDocuments);
    }

    public RichTextDocument getData(int index) {
        return this.columnDocuments[index];
    }

    public void setData(int columnIndex, RichTextDocument data) {
        this.columnDocuments[columnIndex] = data;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        // A negative count is rejected before anything is built, and zero gives an empty row. The
        // array is rebuilt from the stored count, so the size passed to the constructor has no
        // effect here.
        int count = reader.readUdfInt();
        if (count < 0) {
            throw new IOException("Invalid column count: " + count);
        }

        List<RichTextDocument> documents = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            RichTextDocument document = new RichTextDocument();
            document.deserialize(reader, context);
            documents.add(document);
        }

        this.columnDocuments = documents.toArray(new RichTextDocument[0]);
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        int count = this.columnDocuments != null ? this.columnDocuments.length : 0;
        writer.writeUdfInt(count);
        for (int i = 0; i < count; i++) {
            this.columnDocuments[i].serialize(writer, context);
        }
    }
}
