package com.garderio.printengine.udf.dataproviders;

import com.garderio.printengine.udf.enumerations.SubWizardType;
import com.garderio.printengine.udf.serialization.IUdfSerializable;

/**
 * Information a sub-wizard attaches to a region.
 */
public interface ISubWizardInfo extends IUdfSerializable {

    SubWizardType getSubWizardType();
}
