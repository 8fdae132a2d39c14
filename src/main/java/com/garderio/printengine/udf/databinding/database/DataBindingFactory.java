package com.garderio.printengine.udf.databinding.database;

import com.garderio.printengine.udf.databinding.DataBindingConstants;
import com.garderio.printengine.udf.databinding.IUdfDataAdapter;
import com.garderio.printengine.udf.databinding.serializeddata.SerializedDataAdapter;

import java.util.UUID;

/**
 * Builds a data adapter from its type id.
 */
public final class DataBindingFactory {

    private DataBindingFactory() {
    }

    /**
     * Only the serialized (counter) adapter is known; any other id throws
     * UnsupportedOperationException.
     */
    public static IUdfDataAdapter getAdapter(UUID typeId) {
        if (DataBindingConstants.SerializedDataAdapterTypeId.equals(typeId)) {
            return new SerializedDataAdapter();
        }
        throw new UnsupportedOperationException("Unknown data adapter " + typeId);
    }
}
