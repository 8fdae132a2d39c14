package com.garderio.printengine.udf.dataproviders;

import com.garderio.printengine.udf.serialization.IUdfSerializable;

/**
 * Sub-wizard information that is stored with its region in the sub-wizard store.
 */
public abstract class DataProviderInfoBase implements ISubWizardInfo, IUdfSerializable {
}
