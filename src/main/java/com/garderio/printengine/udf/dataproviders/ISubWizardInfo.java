package com.garderio.printengine.udf.dataproviders;

import com.garderio.printengine.udf.enumerations.SubWizardType;

/**
 * Information a sub-wizard attaches to a region.
 */
public interface ISubWizardInfo {

    SubWizardType getSubWizardType();
}
