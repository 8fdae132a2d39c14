/*
 * Exposes a label entity through the TemplateObjectData interface so callers can read its name,
 * type and value and set a new value. The constructor admits only rich text, barcode,
 * poly-polyline, rectangle and image entities, and getTemplateObjectType, getValue and setValue
 * each branch on the entity's runtime type. setValue writes text or barcode data and then keeps
 * the label consistent: text inside a zone container makes the container rearrange and
 * updateZoneLabelLength run, other text goes through fitTextAutoFit, and barcodes are checked by
 * the renderer and rolled back when rejected.
 */
package template;

import com.garderio.api.templates.TemplateObjectData;
import com.garderio.api.templates.TemplateObjectType;
import com.garderio.exceptions.InvalidBarcodeData;
import com.garderio.exceptions.SdkApiException;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.renderers.CommonBarcodeRenderer;
import com.garderio.printengine.labelpartsdb.LabelOutputOrientation;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.renderers.AutoFit.AutoFitEngine;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.TemplateObjectHelper;
import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.EntityWithDynamicProperties;
import com.garderio.printengine.udf.entities.ImageEntity;
import com.garderio.printengine.udf.entities.PolyPolyLineEntity;
import com.garderio.printengine.udf.entities.RectangleEntity;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.PositionPoint;
import com.garderio.printengine.udf.extensionMethods.RichTextEntityExtensions;
import com.garderio.printengine.udf.extensionMethods.ZoneContainerExtension;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * TemplateObjectData Wrapper class for template object types implemented as EntityBase classes
 */
public final class TemplateObjectWrapper implements TemplateObjectData {
    /**
     * Wrapped entity; the constructor's type check limits it to the five supported kinds.
     */
    public final EntityBase entity;

    /**
     * Wrapper for EntityBase objects to implement TemplateObjectData interface.
     *
     * @param entity must be one of the following: RichTextEntity, BarcodeEntity, PolyPolyLineEntity, RectangleEntity,
     *               or ImageEntity.
     */
    public TemplateObjectWrapper(EntityWithDynamicProperties entity) {
        this.entity = entity;

        if (!(entity instanceof RichTextEntity || entity instanceof BarcodeEntity
                || entity instanceof PolyPolyLineEntity || entity instanceof RectangleEntity
                || entity instanceof ImageEntity)) {
            throw new SdkApiException("Template object type is not a supported type.");
        }
    }

    /**
     * Retrieves the name of the object in the template
     */
    @Override
    public final String getName() {
        return entity.getName();
    }

    /**
     * Returns the object type for the wrapped entity.
     */
    @Override
    public final TemplateObjectType getTemplateObjectType() {
        // Rich text counts as Text only when TemplateObjectHelper marks it as a placeholder;
        // otherwise it is StaticText.
        if (entity instanceof RichTextEntity) {
            if (TemplateObjectHelper.isPlaceholder((EntityWithDynamicProperties) entity)) {
                return TemplateObjectType.Text;
            }

            return TemplateObjectType.StaticText;
        } else if (entity instanceof BarcodeEntity) {
            return TemplateObjectType.Barcode;
        } else if (entity instanceof RectangleEntity) {
            return TemplateObjectType.Rectangle;
        } else if (entity instanceof PolyPolyLineEntity) {
            return TemplateObjectType.PolyPolyLine;
        } else if (entity instanceof ImageEntity) {
            return TemplateObjectType.Image;
        }

        return TemplateObjectType.Other;
    }

    /**
     * Retrieves the value of the object in the template. For RectangleEntity, PolyPolyLineEntity, and ImageEntity, an
     * empty string is always returned.
     */
    @Override
    public final String getValue() {
        String value;

        if (entity instanceof RichTextEntity) {
            // Rich text yields the text of its value object, while a barcode yields its stored
            // data string.
            value = ((RichTextEntity) entity).getValue().getText();
        } else if (entity instanceof BarcodeEntity) {
            value = ((BarcodeEntity) entity).getValue();
        } else if (entity instanceof RectangleEntity || entity instanceof PolyPolyLineEntity
                || entity instanceof ImageEntity) {
            value = "";
        } else {
            throw new SdkApiException("Template object type is not a supported type.");
        }

        return value;
    }

    /**
     * Sets the value the object in the template.
     *
     * @param value The text to be placed in the wrapped entity's text or barcode value
     */
    @Override
    public final void setValue(String value) {
        // Null fails here with a NullPointerException, outside the try, so it is not turned into
        // an SdkApiException.
        Objects.requireNonNull(value);

        try {

            if (entity instanceof RichTextEntity) {

                // Static text keeps its current text, yet the layout steps below still run for it.
                if (!TemplateObjectHelper.isStatic(entity)) {
                    ((RichTextEntity) entity).getValue().setText(value);
                }

                // In a zone container the text's own bounds are set first, then the container
                // arranges its items, then the label length is recomputed from the arranged zone;
                // outside one, the text is auto-fitted to its own box.
                if (entity.getParent() instanceof ZoneContainerEntity) {
                    RichTextEntityExtensions.SetRichTextBoundsForZoneContainer((RichTextEntity) entity);
                    ZoneContainerExtension.ArrangeTextItems((ZoneContainerEntity) entity.getParent());
                    updateZoneLabelLength((ZoneContainerEntity) entity.getParent());
                } else {
                    fitTextAutoFit((RichTextEntity) entity);
                }

            } else if (entity instanceof BarcodeEntity) {
                BarcodeEntity barcodeEntity = (BarcodeEntity) entity;

                // Only DataMatrix and QR accept multi-line values. The test looks for a line feed
                // as well as the platform line separator.
                if ((value.contains("\n") || value.contains(System.lineSeparator()))
                        && !barcodeEntity.getBarcodeType().equals(BarcodeType.DataMatrix)
                        && !(barcodeEntity.getBarcodeType().equals(BarcodeType.QR))) {
                    throw new InvalidBarcodeData("Newline characters are not accepted for this barcode type.");
                }

                // The value is stored before validation so the renderer can check it; when the
                // renderer rejects it, the previous value and location are put back before the
                // exception is thrown.
                String previousValue = barcodeEntity.getValue();
                PositionPoint previousLocation = barcodeEntity.getHumanReadableLocation();
                barcodeEntity.setValue(value);

                // When the barcode has human-readable entities at a Free location, the location is
                // reset to None; a rejected value restores the earlier location too.
                if (barcodeEntity.hasHumanReadableEntities() && barcodeEntity.getHumanReadableLocation()
                        == PositionPoint.Free) {
                    barcodeEntity.setHumanReadableLocation(PositionPoint.None);
                }

                CommonBarcodeRenderer renderer = new CommonBarcodeRenderer();

                if (!renderer.IsBarcodeValid(barcodeEntity).isValidBarcode()) {
                    barcodeEntity.setValue(previousValue);
                    barcodeEntity.setHumanReadableLocation(previousLocation);
                    throw new InvalidBarcodeData("Barcode value is invalid.");
                }

            } else if (!(entity instanceof RectangleEntity || entity instanceof PolyPolyLineEntity
                    || entity instanceof ImageEntity)) {
                throw new SdkApiException("Template object type is not a supported type.");
            }

        } catch (SdkApiException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SdkApiException("An unexpected error occurred while setting the value for a template object.");
        }
    }

    /**
     * Fits a single-line text's font to a box, only when the entity has auto-fit enabled. The box
     * starts from the entity's position and size; inside a zone container its width becomes the
     * container's rotated width, and its height is doubled for a fixed-size container or raised by
     * 1% otherwise. Both sides are multiplied by 96 for the engine call, so a rotated width of 2
     * and a height of 0.5 in a fixed-size container give Size(192, 96).
     */
    public static void fitTextAutoFit(RichTextEntity chrTextItem) {
        if (chrTextItem.isAutoFit()) {
            Rect rectF = new Rect(chrTextItem.getPosition(),
                    new Size(chrTextItem.getWidth(), chrTextItem.getHeight()));

            if (chrTextItem.getParent() instanceof ZoneContainerEntity) {
                boolean isFixedSize = ((ZoneContainerEntity) chrTextItem.getParent()).getIsFixedSize();

                rectF.setWidth(ZoneContainerExtension.RotatedBoundsInInches(
                        (ZoneContainerEntity) chrTextItem.getParent()).getWidth());
                rectF.setHeight(rectF.getHeight() * (isFixedSize ? 2 : 1.01));

                AutoFitEngine.getInstance().SingleLineAutoFitTextToBounds(chrTextItem, chrTextItem.getValue()
                        , new Size(rectF.getWidth() * 96, rectF.getHeight() * 96));

                // In a fixed-size container the fit may shrink the first run of the first
                // paragraph but never leaves it above the original line-mode font size.
                if (isFixedSize) {
                    if (chrTextItem.getValue().getParagraphs()
                            .get(0).getRuns().get(0).getFont().getSize()
                            > chrTextItem.getOriginalFontSizeForLinemodeAutosizeFont()) {
                        chrTextItem.getValue().getParagraphs()
                                .get(0).getRuns().get(0).getFont()
                                .setSize(chrTextItem.getOriginalFontSizeForLinemodeAutosizeFont());
                    }
                }
            } else {
                AutoFitEngine.getInstance().SingleLineAutoFitTextToBounds(chrTextItem, chrTextItem.getValue()
                        , new Size(rectF.getWidth() * 96, rectF.getHeight() * 96));
            }
        }
    }

    /**
     * Recomputes the length of a continuous label from its zone containers, writing it to the
     * changed zone's width and to the override length of each container's label content.
     */
    public static void updateZoneLabelLength(ZoneContainerEntity changedZone) {
        LabelPartInfo partInfo = changedZone.getParentRegion().getLabelPartInfo();

        // Only a continuous, non-preprinted part with one row, one column, at most one zone and
        // non-portrait output is resized; every other part returns unchanged.
        if (!partInfo.isContinuous() || partInfo.isPrePrinted() || partInfo.getRowsPerSheet() != 1
                || partInfo.getColumnsPerSheet() != 1 || partInfo.getZones().size() > 1
                || partInfo.getOutputOrientation() == LabelOutputOrientation.Portrait) {
            return;
        }

        double labelLength = 100;
        // Collects the zone containers among the region's label entities.
        List<ZoneContainerEntity> affectedZoneContainers
                = changedZone.getParentRegion().getLabelEntities().stream().filter(zone
                -> zone instanceof ZoneContainerEntity)
                .map(zone -> (ZoneContainerEntity) zone).collect(Collectors.toList());

        for (ZoneContainerEntity zone : affectedZoneContainers) {
            double zoneLabelLength;

            // Landscape output measures a zone by its greatest width, any other non-portrait
            // orientation by its greatest height.
            if (partInfo.getOutputOrientation() == LabelOutputOrientation.Landscape) {
                zoneLabelLength = ZoneContainerExtension.GetMaxWidth(zone);
            } else {
                zoneLabelLength = ZoneContainerExtension.GetMaxHeight(zone);
            }

            // clamp to the supported continuous length range
            if (zoneLabelLength < 0.375) {
                zoneLabelLength = 0.375;
            }

            if (zoneLabelLength > 40.0) {
                zoneLabelLength = 40.0;
            }

            // Each pass overwrites the changed zone's width, so with several containers the last
            // container's clamped length remains.
            changedZone.setWidth(zoneLabelLength);

            if (labelLength > zoneLabelLength) {
                labelLength = zoneLabelLength;
            }
        }

        for (ZoneContainerEntity containerEntity : affectedZoneContainers) {
            // Takes the first label content of the container's region.
            LabelContent contentItem = containerEntity.getParentRegion().getLabelContents().get(0);
            Rect bounds = ZoneContainerExtension.RotatedBoundsInInches(containerEntity);

            if (contentItem != null) {
                // Stores the container's rotated width times 10000, truncated, so a width of 3.25
                // gives 32500; the width is read after setWidth above has run.
                contentItem.setOverrideLabelLength((int) (bounds.getWidth() * 10000));
            }
        }
    }
}
