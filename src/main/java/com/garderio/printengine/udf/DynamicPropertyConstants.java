package com.garderio.printengine.udf;

/**
 * This class contains the referenced string constants which are used in printing.
 */
public final class DynamicPropertyConstants {

    /**
     * The values are the lookup strings. A constant can be renamed freely, but changing its value
     * stops it matching the same key made with the old value. Here, as in several below, the name
     * and the value differ.
     */
    public static final String IsZoneContainerFixedSize = "IsZoneContainerFixedSizeKey";

    public static final String FixedDataSet = "FixedDataSet";

    /**
     * A format pattern, not a key: String.format(PICKLIST, "Size") gives "PICKLIST_Size".
     */
    public static final String PICKLIST = "PICKLIST_%s";

    public static final String HAS_PICKLIST = "HAS_PICKLIST";

    public static final String PREVENT_RECOLORING_FLAG = "PREVENT_RECOLORING";

    public static final String USE_CURRENT_DATA_TABLE = "UseCurrentDataTable";

    public static final String TEMPLATE_PROMPT = "TEMPLATE_PROMPT";
    public static final String TEMPLATE_PROMPT_ORDER = "TEMPLATE_PROMPT_ORDER";
    public static final String IS_TEMPLATE_PRIMARY_PROMPT = "IS_TEMPLATE_PRIMARY_PROMPT";

    public static final String MirrorLinksToEntitiesKey = "MirrorLinksToEntities";

    public static final String OriginalFontSizeForLinemodeAutosizeFontKey = "OriginalFontSizeForLinemodeAutosizeFontKey";

    /**
     * The value reads "Copied", not "Copy"; matching uses the value, not the name.
     */
    public static final String ObjectCopySetIdKey = "ObjectCopiedSetIdKey";

    public static final String AcrossZonesObjectCopyIdKey = "AcrossZonesObjectCopyIdKey";

    public static final String ObjectCopyLayoutType = "ObjectCopyLayoutType";

    public static final String ObjectCopyStepNumber = "ObjectCopyStepNumber";

    public static final String RenderedWidthInLinemodeKey = "RenderedWidthInLinemodeKey";

    public static final String COPY_TO_ALL_LABELS = "CopyToAllLabels";

    /**
     * A char, unlike the String KeysSeparator, so the two cannot be swapped directly.
     */
    public static final char DELIMITER = '|';

    public static final String DynamicallyGeneratedImageHasError = "DynamicallyGeneratedImageHasError";

    public static final String DynamicallyGeneratedImageErrorStateEnum = "DynamicallyGeneratedImageErrorStateEnum";

    public static final String IsPrePrintedImage = "IsPrePrintedImage";

    /**
     * Unlike the others, this is not final and can be reassigned at run time, which changes the
     * key for all later lookups.
     */
    public static String IsFitToFrame = "IsFitToFrame";

    public static final String RoundeRectangleCornderRadiusKey = "RoundeRectangleCornderRadiusKey";

    /**
     * The value has no "Key" suffix, although the name does.
     */
    public static final String QRErrorCorrectionKey = "QRErrorCorrection";

    /**
     * A comma separated list of property names specifying
     * entity properties which depend on text that may change
     * depending on which printer is selected.
     */
    public static final String KeyLabelDependentProperties = "LabelDependentProperties";

    /**
     * The Keys separator.
     */
    public static final String KeysSeparator = ",";

    /**
     * The flag to determine if the image is centered or not.
     */
    public static final String CENTER_IMAGE_FLAG = "CENTER_IMAGE";

    /**
     * The flag to determine if the image is maintain aspect ratio or not.
     */
    public static final String MAINTAIN_ASPECT_RATIO_IMAGE_FLAG = "MAINTAIN_ASPECT_RATIO_IMAGE";
    
    /**
     * The layout manager id. Used to determine if the object was added via a layout manager.
     */
    public static final String LayoutManagerIdKey = "LayoutManagerId";

    /**
     * Vector graphic image path.
     */
    public static final String ImagePath = "ImagePath";

    /**
     * The locale
     */
    public static final String LOCALE = "LOCALE";

    /**
     * The default image path.
     */
    public static final String DEFAULT_IMAGE_PATH = "DEFAULT_IMAGE_PATH";

    /**
     * Id of a shared dynamic graphic object set.
     */
    public static final String DynamicGraphicSharedLocation = "DynamicGraphicSharedLocation";

    /**
     * Stores string that describes the font value
     */
    public static final String TextOnCurveFontFamilyKey = "TextOnCurveFontFamilyKey";

    /**
     * Stores string that describes the font size
     */
    public static final String TextOnCurveFontSizeKey = "TextOnCurveFontSizeKey";

    /**
     * Stores string that describes the text of text art entity
     */
    public static final String TextOnCurveTextKey = "TextOnCurveTextKey";

    /**
     * Stores string that describes the orientation
     */
    public static final String TextOnCurveOrientationKey = "TextOnCurveOrientationKey";

    /**
     * Stores string that describes the text alignment
     */
    public static final String TextOnCurveTextAlignmentKey = "TextOnCurveTextAlignmentKey";

    /**
     * Stores the first point of the curve for text art entity.
     */
    public static final String TextOnCurvePoint1Key = "TextOnCurvePoint1Key";

    /**
     * Stores the second point of the curve for text art entity.
     */
    public static final String TextOnCurvePoint2Key = "TextOnCurvePoint2Key";

    /**
     * Stores the third point of the curve for text art entity.
     */
    public static final String TextOnCurvePoint3Key = "TextOnCurvePoint3Key";

    /**
     * The value is "IsReverseColor", without the Key suffix of the name.
     */
    public static final String IsReverseColorKey = "IsReverseColor";

    public static final String TextArtTypeKey = "TextArtTypeKey";

    public static final String TextArtFontFamilyKey = "TextArtFontFamilyKey";

    public static final String TextArtTextKey = "TextArtTextKey";

    /**
     * Dynamic properties to identify if the text entity is placeholder text entity
     */
    public static final String Placeholder = "Placeholder";

    /**
     * Dynamic properties to identify the fixed line count of a text entity
     */
    public static final String FixedLineCountKey = "FixedLineCount";

    /**
     * The is app default.
     */
    public static final String IsAppDefaultText = "IsAppDefaultText";

}
