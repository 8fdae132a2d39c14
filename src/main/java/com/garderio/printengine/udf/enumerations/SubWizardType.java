/*
 * Lists the sub wizard kinds, with NONE as the choice for no sub wizard.
 */
package com.garderio.printengine.udf.enumerations;

public enum SubWizardType {
    NONE,
    LM110BLOCK,
    DATACOMM;
}
