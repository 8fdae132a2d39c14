/*
 * Identifies a datacomm label by returning SubWizardType.DATACOMM. Its serialize and deserialize
 * read and write nothing, so its stored payload is empty.
 */
package com.garderio.printengine.udf.dataproviders;

import com.garderio.printengine.udf.enumerations.SubWizardType;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

/**
 * Sub-wizard information of a datacomm label; it carries no payload.
 */
public class DatacommInfo extends DataProviderInfoBase {

    @Override
    public SubWizardType getSubWizardType() {
        return SubWizardType.DATACOMM;
    }

    /**
     * Because nothing is read here, the stream position does not move, and the next reader starts
     * at whatever follows.
     */
    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) {
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) {
    }
}
