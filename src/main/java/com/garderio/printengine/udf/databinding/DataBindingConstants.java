package com.garderio.printengine.udf.databinding;

import java.util.UUID;

/**
 * Type ids of the data adapters, as written before an adapter's payload in a data scheme.
 */
public final class DataBindingConstants {
    public static final UUID SerializedDataAdapterTypeId = UUID.fromString("516BE395-B66D-4CBF-9B48-771A5ED0B66C");

    private DataBindingConstants() {
    }
}
