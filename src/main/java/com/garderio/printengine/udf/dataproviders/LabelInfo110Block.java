/*
 * Holds the block type chosen for a 110 block label. The type is written as its enum ordinal and
 * read back the same way, so reordering or inserting Type110Block constants changes what existing
 * files mean. BACKBONE is the value until deserialize replaces it.
 */
package com.garderio.printengine.udf.dataproviders;

import com.garderio.printengine.udf.enumerations.SubWizardType;
import com.garderio.printengine.udf.enumerations.Type110Block;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;

/**
 * Sub-wizard information of a 110 block label: the block type, stored as its ordinal.
 */
public class LabelInfo110Block extends DataProviderInfoBase {
    public Type110Block blockType = Type110Block.BACKBONE;

    @Override
    public SubWizardType getSubWizardType() {
        return SubWizardType.LM110BLOCK;
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        // The stored i32 indexes values() directly. A value outside 0..values().length-1 throws
        // ArrayIndexOutOfBoundsException rather than falling back to the default.
        blockType = Type110Block.values()[reader.readUdfInt()];
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfInt(blockType.ordinal());
    }
}
