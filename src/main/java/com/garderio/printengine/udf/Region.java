/*
 * Holds one print region of a label design: its size and colors, the entities it owns
 * (labelEntities) and per-label contents (labelContents) that record which entities appear on
 * which label numbers, optionally grouped into zone containers. The add methods turn a single
 * label number, a stepped range or a direction-mapped range into a list of label numbers. That
 * list goes to attachLabelEntity or attachZoneEntity, which place the entity on each label's
 * content and may move lastPrintableLabelNumber forward. The remove and delete methods take
 * entities off contents, drop them from labelEntities once no label uses them, and prune empty
 * contents. Serialization covers only identity, size and colors, and the shared lock guards some
 * of the accessors and mutators.
 */
package com.garderio.printengine.udf;

import android.text.TextUtils;

import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.udf.dataproviders.ISubWizardInfo;
import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.IDataBoundEntity;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;
import com.garderio.printengine.udf.enumerations.LabelProcessingDirection;
import com.garderio.printengine.udf.enumerations.StartLabelPos;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import labelcontent.Point2;
import labelcontent.DeletedLabelEntities;
import labelcontent.EntityHolder;

/**
 * Region - Represents a print region and contains label contents and entities.
 */

public class Region implements IUdfSerializable, Cloneable {
    ///  Background color of the label
    public Color backColor;

    /// Foreground color
    public Color foreColor;

    /// The height of Region
    public double height;

    /// The width of Region
    public double width;

    /// The alternate reference to a Region
    public Region side2RegionReference;
    /**
     * Monitor used by the synchronized accessors and mutators below; Java monitors are reentrant,
     * so overloads that call one another while holding it do not block themselves.
     */
    public final Object lock = new Object();

    /**
     * Defaults: a region 4.0 wide and 6.0 high, white fore and back colors, empty entity and
     * content collections, new page properties and label part info, a random region id, the fixed
     * type id below, and automatic generation of empty label contents switched on.
     */
    public Region() {
        foreColor = Colors.WHITE;
        backColor = Colors.WHITE;
        labelEntities = new EntityCollection();
        pageProperties = new PageProperties();
        labelPartInfo = new LabelPartInfo();
        labelContents = new LabelContentCollection();
        regionUid = UUID.randomUUID();
        height = 6.0;
        width = 4.0;
        typeID = UUID.fromString("EECE477F-33F4-4017-9BFF-B51FD0957518");
        generateEmptyLabelContents = true;
    }

    public LabelPartInfo labelPartInfo;

    public LabelPartInfo getLabelPartInfo() {
        return labelPartInfo;
    }

    public void setLabelPartInfo(LabelPartInfo value) {
        labelPartInfo = value;
    }

    /// The entities associated with this Region
    public EntityCollection labelEntities;

    public EntityCollection getLabelEntities() {
        return labelEntities;
    }

    /// The default page properties for the Region
    public PageProperties pageProperties;

    /// Gets the page properties for this Region.
    public PageProperties getPageProperties() {
        return pageProperties;
    }

    /**
     * The label contents of this Region.
     */
    public LabelContentCollection labelContents;

    /// The back color of the label. Always white: printing fills the page with it and prints every
    /// dot that is not opaque white; the stored color stays in the field.
    public Color getBackColor() {
        synchronized (lock) {
            return Colors.WHITE;
        }
    }

    public void setBackColor(Color value) {
        synchronized (lock) {
            this.backColor = value;
        }
    }

    /// The fore color of the label.
    public Color getForeColor() {
        synchronized (lock) {
            return this.foreColor;
        }
    }

    public void setForeColor(Color value) {
        synchronized (lock) {
            this.foreColor = value;
        }
    }

    /// Height of the label.
    public double getHeight() {
        synchronized (lock) {
            return height;
        }
    }

    /// Sets the height of the label.
    public void setHeight(double value) {
        synchronized (lock) {
            height = value;
        }
    }

    /// Reference to the reference Regions alternate Region
    public Region getSide2RegionReference() {
        return side2RegionReference;
    }

    public void setSide2RegionReference(Region value) {
        side2RegionReference = value;
    }

    public boolean hasMirrorLinkedEntities;

    public boolean getHasMirrorLinkedEntities() {
        return hasMirrorLinkedEntities;
    }

    public void setHasMirrorLinkedEntities(boolean value) {
        hasMirrorLinkedEntities = value;
    }

    public boolean hasRotatedEnds;

    public boolean getHasRotatedEnds() {
        return hasRotatedEnds;
    }

    public void setHasRotatedEnds(boolean value) {
        hasRotatedEnds = value;
    }

    /// The unique identifier of the Region.
    public UUID regionUid;

    public UUID getId() {
        return regionUid;
    }

    public void setId(UUID id) {
        regionUid = id;
    }

    /// Optional subWizard information
    public ISubWizardInfo subWizardInfo;

    /// Type UID of the Region.
    public UUID typeID;

    public UUID getTypeId() {
        return typeID;
    }

    public LabelContentCollection getLabelContents() {
        return labelContents;
    }

    /// Determines if the empty label contents are automatically generated.
    public boolean generateEmptyLabelContents;

    public boolean getGenerateEmptyLabelContents() {
        return generateEmptyLabelContents;
    }

    public void setGenerateEmptyLabelContents(boolean value) {
        generateEmptyLabelContents = value;
    }

    /// The owner design of the Region.
    public Design ownerDesign;

    /**
     * Gets the owner design of the Region.
     */
    public Design getOwnerDesign() {
        synchronized (lock) {
            return ownerDesign;
        }
    }

    /**
     * The subWizardInfo of the Region.
     */
    public ISubWizardInfo getSubWizardInfo() {
        synchronized (lock) {
            return subWizardInfo;
        }
    }

    public void setSubWizardInfo(ISubWizardInfo value) {
        synchronized (lock) {
            subWizardInfo = value;
        }
    }

    /**
     * Width of the label.
     */
    public double getWidth() {
        synchronized (lock) {
            return width;
        }
    }

    public void setWidth(double width1) {
        synchronized (lock) {
            width = width1;
        }
    }

    /**
     * True as soon as any label content's entity collection reports cut entities; with no contents
     * the result is false.
     */
    public boolean containsCutEntities() {
        synchronized (lock) {
            for (LabelContent label : labelContents)
                if (label.getLabelEntities().containsCutEntities())
                    return true;

            return false;
        }
    }

    /**
     * Places the entity on one label through attachLabelEntity, unlike addLabelEntity(EntityBase,
     * List) it does not add it to labelEntities or set its parent region, and it takes no lock.
     */
    public void addLabelContent(EntityBase labelEntity, int labelNbr) {
        if (labelEntity == null)
            throw new IllegalArgumentException("labelEntity");

        ArrayList<Integer> labelNumbers = new ArrayList<>();
        labelNumbers.add(labelNbr);

        attachLabelEntity(labelEntity, labelNumbers);
    }

    public void addLabelContent(EntityBase labelEntity, int startLabelNbr, int endLabelNbr) {
        addLabelContent(labelEntity, startLabelNbr, endLabelNbr, 1);
    }

    /**
     * Expands the inclusive range with a step before attaching: start 1, end 10 and step 3 give
     * labels 1, 4, 7 and 10. A start above the end, or a step of zero or less, throws.
     */
    public void addLabelContent(EntityBase labelEntity, int startLabelNbr, int endLabelNbr, int everyNLabels) {
        if (startLabelNbr > endLabelNbr)
            throw new IllegalArgumentException("endLabelNumber must be greater than or equal to startLabelNumber");
        if (everyNLabels <= 0)
            throw new IllegalArgumentException("everyNLabels must be greater than 0");

        ArrayList<Integer> labelNumbers = new ArrayList<>();

        for (int j = startLabelNbr; j <= endLabelNbr; j = j + everyNLabels)
            labelNumbers.add(j);

        attachLabelEntity(labelEntity, labelNumbers);
    }

    /**
     * Goes through addLabelEntity(EntityBase, List), so the entity also joins labelEntities and
     * gets this region as its parent.
     */
    public void addLabelEntity(EntityBase labelEntity, int labelNbr) {
        synchronized (lock) {
            ArrayList<Integer> labelNumbers = new ArrayList<>();
            labelNumbers.add(labelNbr);
            addLabelEntity(labelEntity, labelNumbers);
        }
    }

    public void addLabelEntity(EntityBase labelEntity, int startLabelNbr, int endLabelNbr) {
        synchronized (lock) {
            addLabelEntity(labelEntity, startLabelNbr, endLabelNbr, 1);
        }
    }

    /**
     * Same stepped range expansion as addLabelContent, but the resulting list goes through
     * addLabelEntity(EntityBase, List).
     */
    public void addLabelEntity(
            EntityBase labelEntity,
            int startLabelNbr,
            int endLabelNbr,
            int everyNLabels) {
        if (startLabelNbr > endLabelNbr)
            throw new IllegalArgumentException("endLabelNumber must be greater than or equal to startLabelNumber");
        if (everyNLabels <= 0)
            throw new IllegalArgumentException("everyNLabels must be greater than 0");

        synchronized (lock) {
            ArrayList<Integer> labelNumbers = new ArrayList<>();

            for (int j = startLabelNbr; j <= endLabelNbr; j = j + everyNLabels)
                labelNumbers.add(j);

            addLabelEntity(labelEntity, labelNumbers);
        }
    }

    public void addLabelEntity(
            EntityBase labelEntity,
            int startLabelNbr,
            int endLabelNbr,
            int everyNLabels,
            LabelProcessingDirection labelProcessingDirection) {
        addLabelEntity(labelEntity, startLabelNbr, endLabelNbr, everyNLabels, labelProcessingDirection, 1);
    }

    /**
     * When the step is 1, the vertical quantity is 1 or less or equals the page's, and processing
     * is horizontal, no remapping is needed and the plain range overload is used. Otherwise each
     * stepped number passes through LabelLocation.getNormalizedLabelNumber with startLabelNbr as
     * the base, and the entity is placed on each normalized label via addLabelContent. In this
     * branch a start above the end is not rejected: the entity is still registered but no label
     * receives it.
     */
    public void addLabelEntity(
            EntityBase labelEntity,
            int startLabelNbr,
            int endLabelNbr,
            int everyNLabels,
            LabelProcessingDirection labelProcessingDirection,
            int verticalQty) {
        synchronized (lock) {
            if (everyNLabels <= 0) {
                throw new IllegalArgumentException();
            }

            if (everyNLabels == 1 &&
                    (verticalQty <= 1 || verticalQty == this.getPageProperties().getVerticalQty()) &&
                    labelProcessingDirection == LabelProcessingDirection.HORIZONTAL) {
                addLabelEntity(labelEntity, startLabelNbr, endLabelNbr);
            } else {
                // Lookup by id keeps the entity from being registered twice in labelEntities.
                EntityBase labelObject = getLabelEntities().findLabelEntity(labelEntity.getId());
                if (labelObject == null) {
                    getLabelEntities().add(labelEntity);
                }

                int nextLabelNbr = startLabelNbr;

                while (nextLabelNbr <= endLabelNbr) {
                    int normalizedLabelNbr = LabelLocation.getNormalizedLabelNumber(
                            this,
                            labelProcessingDirection,
                            nextLabelNbr,
                            verticalQty,
                            startLabelNbr);
                    // addLabelContent takes no lock of its own and runs here under the lock held
                    // by this method.
                    addLabelContent(labelEntity, normalizedLabelNbr);
                    nextLabelNbr += everyNLabels;
                }
            }
        }
    }

    /**
     * A null zoneId falls back to the non-zone path inside addLabelEntity(EntityBase, List, UUID).
     */
    public void addLabelEntity(EntityBase labelEntity, int labelNbr, UUID zoneId) {
        addLabelEntity(labelEntity, Arrays.asList(labelNbr), zoneId);
    }

    public void addLabelEntity(EntityBase labelEntity, int startLabelNbr, int endLabelNbr, UUID zoneId) {
        addLabelEntity(labelEntity, startLabelNbr, endLabelNbr, 1, zoneId);
    }

    /**
     * Expands the stepped range like the non-zone overload; equal start and end yield one label.
     */
    public void addLabelEntity(EntityBase labelEntity, int startLabelNbr, int endLabelNbr, int everyNLabels, UUID zoneId) {
        if (startLabelNbr > endLabelNbr)
            throw new IllegalArgumentException("endlabelnumber must be greater than startlabelnbr");

        if (everyNLabels <= 0)
            throw new IllegalArgumentException("everyNLabels must be greater than 0");

        ArrayList<Integer> labelNumbers = new ArrayList<>();

        for (int j = startLabelNbr; j <= endLabelNbr; j = j + everyNLabels)
            labelNumbers.add(j);

        addLabelEntity(labelEntity, labelNumbers, zoneId);
    }

    public void addLabelEntity(
            EntityBase labelEntity,
            int startLabelNbr,
            int endLabelNbr,
            int everyNLabels,
            LabelProcessingDirection labelProcessingDirection,
            UUID zoneId) {
        addLabelEntity(labelEntity, startLabelNbr, endLabelNbr, everyNLabels, labelProcessingDirection, 1, zoneId);
    }

    /**
     * Uses the same fast-path test as the non-zone overload. Otherwise the normalized label
     * numbers are all collected first and handed to attachZoneEntity in one list. Unlike that
     * overload, no lock is taken. The entity is not put into labelEntities directly; only the zone
     * containers created on demand are.
     */
    public void addLabelEntity(
            EntityBase labelEntity,
            int startLabelNbr,
            int endLabelNbr,
            int everyNLabels,
            LabelProcessingDirection labelProcessingDirection,
            int verticalQty,
            UUID zoneId) {
        if (everyNLabels <= 0) {
            throw new IllegalArgumentException();
        }

        if (everyNLabels == 1 &&
                (verticalQty <= 1 || verticalQty == this.getPageProperties().getVerticalQty()) &&
                labelProcessingDirection == LabelProcessingDirection.HORIZONTAL) {
            addLabelEntity(labelEntity, startLabelNbr, endLabelNbr, zoneId);
            return;
        }

        ArrayList<Integer> labelNumbers = new ArrayList<>();

        int nextLabelNbr = startLabelNbr;

        while (nextLabelNbr <= endLabelNbr) {
            int normalizedLabelNbr = LabelLocation.getNormalizedLabelNumber(
                    this,
                    labelProcessingDirection,
                    nextLabelNbr,
                    verticalQty,
                    startLabelNbr);
            labelNumbers.add(normalizedLabelNbr);
            nextLabelNbr += everyNLabels;
        }

        attachZoneEntity(labelEntity, labelNumbers, zoneId);
    }

    /**
     * A null entity or list throws. The entity joins labelEntities once, looked up by id, so a
     * different object with the same id is not added. Its parent region is set before it is
     * attached to each label.
     */
    public void addLabelEntity(EntityBase labelEntity, List<Integer> labelNumbers) {
        synchronized (lock) {
            if (labelNumbers == null || labelEntity == null) {
                throw new IllegalArgumentException();
            }

            // If the entity is not in the region's entity collection, add it.
            if (getLabelEntities().findLabelEntity(labelEntity.getId()) == null) {
                getLabelEntities().add(labelEntity);
            }

            labelEntity.setParentRegion(this);
            attachLabelEntity(labelEntity, labelNumbers);
        }
    }

    /**
     * With a zone, the entity is parented to this region and placed inside the zone container of
     * each label, with containers created as needed; the entity itself does not join
     * labelEntities. Without a zone it follows the plain list path.
     */
    public void addLabelEntity(EntityBase labelEntity, List<Integer> labelNumbers, UUID zoneId) {
        if (labelNumbers == null || labelEntity == null)
            throw new IllegalArgumentException();

        if (zoneId != null) {
            labelEntity.setParentRegion(this);

            attachZoneEntity(labelEntity, labelNumbers, zoneId);
        } else {
            addLabelEntity(labelEntity, labelNumbers);
        }
    }

    @Override
    public Region clone() {
        return clone(false);
    }

    /**
     * super.clone copies every field shallowly, so the copy shares regionUid, typeID,
     * labelPartInfo, side2RegionReference and subWizardInfo with the original. The entity
     * collection, label contents and page properties are then replaced by clones. Because the
     * class implements Cloneable, the catch branch returning null is not reached.
     */
    public Region clone(boolean assignNewIDs) {
        Region temp;
        try {
            temp = (Region) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
        // At this point temp.labelEntities is still the original's collection, so this call sets
        // the design on the original's entities; the repeated call further down reaches the cloned
        // ones.
        temp.setOwnerDesign(getOwnerDesign());
        temp.setBackColor(backColor);
        temp.setForeColor(getForeColor());
        temp.setHeight(getHeight());
        temp.setWidth(getWidth());

        if (getLabelEntities() != null) {
            // The cloned entities are re-parented to the copy so they do not point back at the
            // original region.
            temp.labelEntities = getLabelEntities().clone();

            for (EntityBase entity : temp.getLabelEntities())
                entity.setParentRegion(temp);
        }

        if (getLabelContents() != null) {
            temp.labelContents = getLabelContents().clone();
            // Passes the original and cloned entity collections so the cloned contents can refer
            // to the copied entities instead of the original ones.
            temp.getLabelContents().replaceLabelEntities(getLabelEntities(), temp.getLabelEntities());
        }

        if (getPageProperties() != null)
            temp.pageProperties = getPageProperties().clone();

        // Repeated after the entity collection was replaced, so the cloned entities receive the
        // owner design.
        temp.setOwnerDesign(getOwnerDesign());

        if (getSubWizardInfo() != null) {
            temp.setSubWizardInfo(getSubWizardInfo());
        }

        return temp;
    }

    /**
     * Removes every entity from one label and drops from labelEntities those that no other label
     * still shows. The entities are copied into a list first, so the content's collection is not
     * changed while it is being walked. Removal from this label happens before counting, so an
     * entity shown on labels 2 and 5 survives deleting label 5 with a count of 1. A content for
     * labelNbr must exist, since the result of find is used without a null check. Empty contents
     * are not pruned here.
     */
    public void deleteLabelEntitiesOnLabel(int labelNbr) {
        ArrayList<EntityBase> entitiesToDelete = new ArrayList<>();
        ArrayList<EntityBase> labelEntitiesOnLabel = new ArrayList<>();

        LabelContent labelContent;

        labelContent = getLabelContents().find(labelNbr);

        for (EntityBase labelEntity : labelContent.getLabelEntities()) {
            labelEntitiesOnLabel.add(labelEntity);
        }

        for (EntityBase labelEntity : labelEntitiesOnLabel) {
            // Remove it from label contents
            labelContent.getLabelEntities().remove(labelEntity);

            if (getLabelEntityLabelCount(labelEntity) == 0)
                entitiesToDelete.add(labelEntity);
        }

        for (EntityBase labelEntity : entitiesToDelete)
            getLabelEntities().remove(labelEntity);
    }

    /**
     * Reads the same six fields in the order serialize writes them: region id, type id, height,
     * width, back color, fore color. Entities, contents and page properties are not part of this
     * record.
     */
    @Override
    public void deserialize(UdfBinaryReader pReader, UdfSerializationContext pContext) throws IOException {
        regionUid = pReader.readUdfGuid();
        typeID = pReader.readUdfGuid();
        height = pReader.readUdfDouble();
        width = pReader.readUdfDouble();
        backColor = pReader.readPeTypesColor();
        foreColor = pReader.readPeTypesColor();
    }

    /**
     * labelContents.deleteLabel removes the label and reports the entities it held. Each reported
     * entity that no remaining label uses is also dropped from labelEntities, then empty contents
     * are pruned, and the report is returned unchanged.
     */
    public DeletedLabelEntities deleteLabel(int labelNumber) {
        DeletedLabelEntities deletedEntities = labelContents.deleteLabel(labelNumber);

        for (EntityHolder entity : deletedEntities.entities) {
            if (!labelContents.isLabelEntityUsed(entity)) {
                // The holder wraps the entity; the wrapped _entity is the object held in
                // labelEntities.
                labelEntities.remove(entity._entity);
            }
        }

        labelContents.removeEmptyContent(false);

        return deletedEntities;
    }

    /**
     * Scans getAllEntities rather than iterating labelEntities directly, keeping the data-bound
     * entities whose scheme id equals schemeId.
     */
    public List<EntityBase> getDataAllBoundEntities(UUID schemeId) {
        List<EntityBase> boundEntities = new ArrayList<>();

        for (EntityBase entity : labelEntities.getAllEntities()) {
            if ((entity instanceof IDataBoundEntity) && ((IDataBoundEntity) entity).getDataSchemeId().equals(schemeId))
                boundEntities.add(entity);
        }

        return boundEntities;
    }

    /**
     * Same scan as the one-argument overload, further narrowed to entities bound to the given
     * column.
     */
    public List<EntityBase> getDataAllBoundEntities(UUID schemeId, int columnNumber) {
        List<EntityBase> boundEntities = new ArrayList<EntityBase>();

        for (EntityBase entity : labelEntities.getAllEntities()) {
            if (entity instanceof IDataBoundEntity) {
                IDataBoundEntity dataBoundEntity = (IDataBoundEntity) entity;

                if ((dataBoundEntity.getDataSchemeId().equals(schemeId)) && (dataBoundEntity.getDataColumn() == columnNumber))
                    boundEntities.add(entity);
            }
        }

        return boundEntities;
    }

    public List<EntityBase> getLabelObjectTextWithLineNumbers(int startLineNumber, int endLineNumber) {
        List<EntityBase> entities = new ArrayList<>();

        for (EntityBase entity : labelEntities) {
            if (entity instanceof RichTextEntity) {
                RichTextEntity textObject = (RichTextEntity) entity;

                if (textObject.getLineNumber() >= startLineNumber &&
                        (textObject.getLineNumber()) <= endLineNumber)
                    entities.add(textObject);
            }
        }

        return entities;
    }

    /**
     * Counts, by reference identity, how often the entity appears among each content's
     * non-container entities; deleteLabelEntitiesOnLabel treats a count of zero as unused.
     */
    public int getLabelEntityLabelCount(EntityBase inputLabelEntity) {
        int labelCount = 0;

        for (LabelContent labelContent : labelContents) {
            List<EntityBase> entities = labelContent.getLabelEntities().getNonContainerEntities();
            for (EntityBase labelEntity : entities) {
                if (labelEntity == inputLabelEntity)
                    labelCount++;
            }
        }

        return labelCount;
    }

    /**
     * Looks up the zone container for zoneId on one label. When none exists and insertIfNotFound
     * is true, a new container with that zone id is created and added through addLabelEntity,
     * which registers it in labelEntities, parents it to this region and places it on the label.
     * With insertIfNotFound false, a missing content or container yields null.
     */
    public ZoneContainerEntity getZoneContainer(UUID zoneId, int labelNbr, boolean insertIfNotFound) {
        ZoneContainerEntity zoneContainer;

        LabelContent labelContent = getLabelContents().find(labelNbr);

        if (labelContent != null) {
            zoneContainer = labelContent.getLabelEntities().findZoneContainer(zoneId);
        } else {
            zoneContainer = null;
        }

        if (zoneContainer == null && insertIfNotFound) {
            if (labelContent == null) {
                getLabelContents().prepareLabelContent(labelNbr);
            }

            zoneContainer = new ZoneContainerEntity();
            zoneContainer.setZoneId(zoneId);
            addLabelEntity(zoneContainer, labelNbr);
        }

        return zoneContainer;
    }

    /**
     * Collects the containers of one zone across all labels; they are taken from labelEntities by
     * class and matched on zone id.
     */
    public List<ZoneContainerEntity> getZoneContainers(UUID zoneId) {
        List<ZoneContainerEntity> zoneContainers = new ArrayList<>();

        List<ZoneContainerEntity> entities = labelEntities.getEntitiesOfClass(ZoneContainerEntity.class);

        for (ZoneContainerEntity zoneContainer : entities) {
            if (zoneContainer.getZoneId().equals(zoneId))
                zoneContainers.add(zoneContainer);
        }

        return zoneContainers;
    }

    public void insertLabel(int labelNumber) {
        labelContents.insertLabel(labelNumber);
    }

    /**
     * True once the entity is found on a second label content, and the loop stops there; one label
     * or none gives false. Matching uses List.contains, so equality decides, unlike the identity
     * count in getLabelEntityLabelCount.
     */
    public boolean isLabelEntityLinked(EntityBase labelEntity) {
        int labelCount = 0;

        for (LabelContent labelContent : labelContents) {
            if (labelContent.getLabelEntities().getNonContainerEntities().contains(labelEntity))
                labelCount++;

            if (labelCount > 1)
                return true;
        }

        return false;
    }

    public void postLoad() {
        for (EntityBase labelEntity : labelEntities) {
            labelEntity.postLoad();
        }
    }

    public void refreshZOrder() {
        synchronized (lock) {
            labelEntities.refreshZOrder();
        }
    }

    /**
     * Works in two passes. First, each entity bound to boundDbId is recorded with its label range
     * and zone id while it is still placed. Then each recorded entity is unbound and removed from
     * the region. Empty contents are pruned only when something was recorded. The owner design
     * must be set, because it is asked to drop the scheme even when no entity matched.
     */
    public List<DeletedEntity> removeBoundLabelEntities(UUID boundDbId) {
        ArrayList<DeletedEntity> deletedEntities = new ArrayList<>();

        Design labelDesign = this.getOwnerDesign();

        List<EntityBase> boundEntities = getDataAllBoundEntities(boundDbId);

        for (EntityBase boundEntity : boundEntities) {
            LabelRange labelRange = getLabelContents().findLabelEntity(boundEntity);
            UUID zoneId = getLabelContents().findZoneIdByLabelEntity(boundEntity);
            deletedEntities.add(new DeletedEntity(boundEntity, this, labelRange, zoneId, null));
        }

        for (DeletedEntity entity : deletedEntities) {
            if (entity.getLabelEntity() instanceof IDataBoundEntity) {
                ((IDataBoundEntity) entity.getLabelEntity()).unbind();
                entity.removeEntityFromRegion();
            }
        }

        if (deletedEntities.size() > 0)
            getLabelContents().removeEmptyContents();

        labelDesign.removeSchemeIfNotUsed(boundDbId);

        return deletedEntities;
    }

    public void removeLabelEntity(EntityBase labelEntity, int labelNbr) {
        ArrayList<Integer> labelNumbers = new ArrayList<>();
        labelNumbers.add(labelNbr);

        removeLabelEntity(labelEntity, labelNumbers);
    }

    public void removeLabelEntity(EntityBase labelEntity, int startLabelNbr, int endLabelNbr, int everyNLabels) {
        if (startLabelNbr > endLabelNbr)
            throw new IllegalArgumentException("endLabelNumber must be greater than or equal to startLabelNumber");

        if (everyNLabels <= 0)
            throw new IllegalArgumentException("everyNLabels must be greater than 0");

        ArrayList<Integer> labelNumbers = new ArrayList<>();

        for (int j = startLabelNbr; j <= endLabelNbr; j = j + everyNLabels)
            labelNumbers.add(j);

        removeLabelEntity(labelEntity, labelNumbers);
    }

    public void removeLabelEntity(EntityBase labelEntity, int startLabelNbr, int endLabelNbr, int everyNLabels, UUID zoneId) {
        if (startLabelNbr > endLabelNbr)
            throw new IllegalArgumentException("endLabelNumber must be >= startLabelNumber");

        if (everyNLabels <= 0)
            throw new IllegalArgumentException("everyNLabels must be greater than 0");

        ArrayList<Integer> labelNumbers = new ArrayList<>();

        for (int j = startLabelNbr; j <= endLabelNbr; j = j + everyNLabels)
            labelNumbers.add(j);

        removeLabelEntity(labelEntity, labelNumbers, zoneId);
    }

    /**
     * With step 1 and horizontal processing, the plain stepped range is removed and verticalQty is
     * ignored. Otherwise labelsPerPage is the page's count, or horizontalQty times verticalQty
     * when verticalQty exceeds 1. A verticalQty of 1 or less is replaced by the page's.
     */
    public void removeLabelEntity(
            EntityBase labelEntity,
            int startLabelNbr,
            int endLabelNbr,
            int everyNLabels,
            LabelProcessingDirection labelProcessingDirection,
            int verticalQty) {
        if (everyNLabels == 1 && labelProcessingDirection == LabelProcessingDirection.HORIZONTAL) {
            removeLabelEntity(labelEntity, startLabelNbr, endLabelNbr, everyNLabels);
        } else {
            int labelsPerPage = pageProperties.getLabelsPerPage();
            int pageVerticalQty = pageProperties.getVerticalQty();

            if (verticalQty > 1) {
                labelsPerPage = pageProperties.getHorizontalQty() * verticalQty;
            } else {
                verticalQty = pageVerticalQty;
            }

            for (int j = startLabelNbr; j <= endLabelNbr; j = j + everyNLabels) {
                int labelNbr;

                // Each number splits into a page start and an index on the page: with 6 labels per
                // page, label 8 gives page start 6 and index 2. The index becomes a grid position
                // for the direction, starting top left, and then turns back into a label number
                // offset by the page start. A labelsPerPage of zero makes the division throw
                // ArithmeticException.
                if (labelProcessingDirection != LabelProcessingDirection.HORIZONTAL) {
                    // Map the label number onto the page layout for the processing direction.
                    int pageStart = j / labelsPerPage * labelsPerPage;
                    Point2 location = new Point2();
                    int indexOnPage = j % labelsPerPage;
                    int horizontalQty = pageProperties.getHorizontalQty();
                    StartLabelPos startPos = StartLabelPos.TopLeft;
                    LabelLocation.setLabelPosition(location, indexOnPage, horizontalQty, verticalQty, startPos, labelProcessingDirection);
                    labelNbr = LabelLocation.toLabelNumber(location, pageProperties.getHorizontalQty(), verticalQty, startPos, labelProcessingDirection) + pageStart;
                } else {
                    // Horizontal order with a step above 1 removes the stepped numbers as they
                    // are.
                    labelNbr = j;
                }

                // Each single-label removal also prunes empty contents, so pruning runs once per
                // label.
                removeLabelEntity(labelEntity, labelNbr);
            }
        }
    }

    /**
     * Removes the entity from every label and from labelEntities, then prunes empty contents. The
     * result only reflects whether any content held the entity.
     */
    public boolean removeLabelEntity(EntityBase labelEntity) {
        boolean entitiesWereRemoved = false;

        entitiesWereRemoved |= labelContents.removeLabelEntity(labelEntity);

        labelEntities.remove(labelEntity);

        labelContents.removeEmptyContent(false);

        return entitiesWereRemoved;
    }

    public void removeLabelEntity(EntityBase labelEntity, int labelNbr, UUID zoneId) {
        if (zoneId != null) {
            ArrayList<Integer> labelNumbers = new ArrayList<>();
            labelNumbers.add(labelNbr);
            removeLabelEntity(labelEntity, labelNumbers, zoneId);
        } else {
            removeLabelEntity(labelEntity, labelNbr);
        }
    }

    /**
     * Removes the entity from each listed label only; it stays in labelEntities even when no label
     * shows it any more. Empty contents are pruned once, after the loop.
     */
    public void removeLabelEntity(EntityBase labelEntity, List<Integer> labelNumbers) {
        // Remove the entities from the label contents
        if (labelNumbers == null || labelEntity == null) {
            throw new IllegalArgumentException();
        }

        for (int labelNumber : labelNumbers) {
            labelContents.removeLabelEntity(labelEntity, labelNumber);
        }

        labelContents.removeEmptyContent(false);
    }

    /**
     * Zone variant: zoneId is required, the result is true if any label reported a removal, and
     * pruning uses removeEmptyContents rather than removeEmptyContent(false).
     */
    public boolean removeLabelEntity(EntityBase labelEntity, List<Integer> labelNumbers, UUID zoneId) {
        boolean entitiesWereRemoved = false;

        // Remove the entities from the label contents
        if (labelNumbers == null || labelEntity == null || zoneId == null) {
            throw new IllegalArgumentException();
        }

        for (int labelNumber : labelNumbers) {
            entitiesWereRemoved |= labelContents.removeLabelEntity(labelEntity, labelNumber, zoneId);
        }

        labelContents.removeEmptyContents();

        return entitiesWereRemoved;
    }

    /**
     * Removes the entity from that zone on every label and prunes with removeEmptyContents;
     * labelEntities is left as it is.
     */
    public boolean removeLabelEntity(EntityBase labelEntity, UUID zoneId) {
        boolean entitiesWereRemoved = false;

        entitiesWereRemoved |= labelContents.removeLabelEntity(labelEntity, zoneId);

        labelContents.removeEmptyContents();

        return entitiesWereRemoved;
    }

    /**
     * Multiplies the position of each top-level entity by the factor: 2.0 moves (1.5, 0.25) to
     * (3.0, 0.5). Entity sizes and the region's own width and height stay unchanged.
     */
    public void scaleEntities(double scalingValue) {
        for (EntityBase labelEntity : this.labelEntities) {
            labelEntity.setPosition(new Point(labelEntity.getPosition().getX() * scalingValue, labelEntity.getPosition().getY() * scalingValue));
        }
    }

    /**
     * Writes only identity, size and colors, in the order deserialize reads them; changing the
     * order on one side breaks reading on the other. The stored backColor is written, not the
     * white that getBackColor returns.
     */
    @Override
    public void serialize(UdfBinaryWriter pWriter, UdfSerializationContext pContext) throws IOException {
        pWriter.writeUdfGuid(regionUid);
        pWriter.writeUdfGuid(typeID);
        pWriter.writeUdfDouble(height);
        pWriter.writeUdfDouble(width);
        pWriter.writePeTypesColor(backColor);
        pWriter.writePeTypesColor(foreColor);
    }

    public void setIsTemplateFlagOnAllObjects() {
        for (EntityBase labelEntity : labelEntities) {
            labelEntity.setIsTemplate(true);
        }
    }

    /**
     * Also pushes the design to every entity in labelEntities; clone relies on this to reach the
     * copied entities.
     */
    public void setOwnerDesign(Design design) {
        synchronized (lock) {
            ownerDesign = design;
            labelEntities.setOwnerDesign(design);
        }
    }

    /**
     * Sorts the entity collection and the label contents under one lock, so no other locked call
     * runs between the two sorts.
     */
    public void sortByZOrder() {
        synchronized (lock) {
            labelEntities.sortByZOrder();
            labelContents.sortByZOrder();
        }
    }

    /**
     * For each label, fetches or creates the zone container and adds the entity to it, then may
     * raise lastPrintableLabelNumber. A non-template entity always counts as printable. A template
     * counts only when it is rich text with non-empty text or data binding, or a data-bound
     * barcode. The mark only moves up: with the mark at 3, an unbound template barcode on label 5
     * leaves it at 3, while a bound one sets it to 5.
     */
    public final void attachZoneEntity(EntityBase entity, List<Integer> labelNumbers, UUID zoneId) {
        if (entity == null || labelNumbers == null)
            throw new IllegalArgumentException();

        for (int labelNumber : labelNumbers) {
            // insertIfNotFound is true, so a container is always returned here.
            ZoneContainerEntity zoneContainerEntity = getZoneContainer(zoneId, labelNumber, true);
            zoneContainerEntity.addLabelEntity(entity);

            if (labelNumber > labelContents.getLastPrintableLabelNumber()) {
                boolean isPrintable = !entity.isTemplate();

                if (!isPrintable) {
                    if ((entity instanceof RichTextEntity)) {
                        RichTextEntity richTextEntity = (RichTextEntity) entity;

                        if (!TextUtils.isEmpty(richTextEntity.getValue().getText()) || richTextEntity.isDataBound()) {
                            isPrintable = true;
                        }
                    }

                    if (entity instanceof BarcodeEntity && ((BarcodeEntity) entity).isDataBound())
                        isPrintable = true;
                }

                if (isPrintable)
                    labelContents.setLastPrintableLabelNumber(labelNumber);
            }
        }
    }

    /**
     * Gets or creates the content of each label and adds the entity once, matched by id, so
     * repeating a call does not duplicate it. Printability is judged as in attachZoneEntity. Only
     * numbers above the current mark are tested, so whatever the list order, the mark ends at the
     * highest printable label above its previous value.
     */
    public final void attachLabelEntity(EntityBase entity, List<Integer> labelNumbers) {
        if (entity == null)
            throw new IllegalArgumentException("labelEntity");

        for (int labelNumber : labelNumbers) {
            // Get or create the label content for this label number.
            LabelContent labelContentToUpdate = labelContents.prepareLabelContent(labelNumber);

            // Avoid duplicate addition.
            if (labelContentToUpdate.getLabelEntities().findLabelEntity(entity.getId()) == null) {
                labelContentToUpdate.getLabelEntities().add(entity);
            }

            if (labelNumber > getLabelContents().getLastPrintableLabelNumber()) {
                // Here a template entity counts if it is rich text with non-empty text or is a
                // data-bound text or barcode, as in attachZoneEntity.
                boolean isValidTextEntity = !entity.isTemplate();

                if (!isValidTextEntity)
                    if (entity instanceof RichTextEntity)
                        if (!TextUtils.isEmpty(((RichTextEntity) entity).getValue().getText()) || ((RichTextEntity) entity).isDataBound())
                            isValidTextEntity = true;

                if (!isValidTextEntity && entity instanceof BarcodeEntity && ((BarcodeEntity) entity).isDataBound())
                    isValidTextEntity = true;

                if (isValidTextEntity)
                    getLabelContents().setLastPrintableLabelNumber(labelNumber);
            }
        }
    }
}
