package com.garderio.printengine.udf.enumerations;

// Summary:
//     Enum to indicate what is the object for serialization
public enum SerializationMode {
    //
    // Summary:
    //     Quick save and load.
    QuickSerialization,
    //
    // Summary:
    //     Advanced save and load.
    AdvancedSerialization,
    //
    // Summary:
    //     Saves sub labels created by sub wizards.
    SubWizardSerialization,
    //
    // Summary:
    //     Used when loading existing labels.
    ExistingSerialization;
}
