package com.garderio.printengine.udf;

import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Data class holding an entity removed from a region, so it can be added back.
 */
public class DeletedEntity {

    /**
     * Null means the entity goes straight into the label; otherwise add and remove target this
     * zone.
     */
    public final UUID zoneId;

    /**
     * The entity that is removed.
     */
    public EntityBase labelEntity;

    /**
     * The label number under which the label entity is removed from the
     * region.
     */
    public int labelNumber;

    /**
     * The label range under which the label entity is removed from the
     * region.
     */
    public LabelRange labelRange;

    /**
     * The region.
     */
    public final Region region;

    /**
     * The last line of original unwrapped text within zone
     */
    public final Integer lastLineOfOriginalText;

    /**
     * Constructs a new instance of the DeletedEntity class for a single label.
     *
     * @param labelEntity Entity to remove.
     */
    public DeletedEntity(final EntityBase labelEntity, final Region parentRegion,
                         final int labelNumber, final UUID zoneId, final Integer lastLineOfOriginalText) {
        // Leaves labelRange null, which makes every method below use labelNumber.
        this.labelEntity = labelEntity;
        this.region = parentRegion;
        this.labelNumber = labelNumber;
        this.zoneId = zoneId;
        this.lastLineOfOriginalText = lastLineOfOriginalText;
    }

    /**
     * Constructs a new instance of the DeletedEntity class for a label range.
     *
     * @param labelEntity Entity to remove.
     */
    public DeletedEntity(final EntityBase labelEntity, final Region parentRegion,
                         final LabelRange labelRange, final UUID zoneId, final Integer lastLineOfOriginalText) {
        // labelNumber stays 0 here and is ignored, because a non-null labelRange takes precedence
        // everywhere.
        this.labelEntity = labelEntity;
        this.region = parentRegion;
        this.labelRange = labelRange;
        this.zoneId = zoneId;
        this.lastLineOfOriginalText = lastLineOfOriginalText;
    }

    /**
     * Removes the template region entities from the label with labelNumber
     *
     * @param labelNumber the label number of the label that has the template objects
     */
    public final void removeTemplateEntitiesFromLabel(final int labelNumber) {
        // Only template entities have copies to clear; other entities return without any change.
        if (!this.getLabelEntity().isTemplate()) {
            return;
        }
        // A label number with no content removes nothing.
        LabelContent labelContent = this.getRegion().getLabelContents().find(labelNumber);
        if (labelContent != null) {
            // Matches are collected first and removed afterwards, so the label's entity collection
            // is not changed while it is being iterated.
            java.util.ArrayList<EntityBase> entitiesToBeRemoved = new java.util.ArrayList<EntityBase>();
            for (EntityBase labelEntity : labelContent.getLabelEntities()) {
                if (labelEntity.getTemplateObjectId().equals(this.getLabelEntity().getTemplateObjectId())) {
                    entitiesToBeRemoved.add(labelEntity);
                }
            }
            for (EntityBase labelEntity : entitiesToBeRemoved) {
                this.getRegion().removeLabelEntity(labelEntity, labelNumber);
            }
        }
    }

    /**
     * Adds the entity to the parent region.
     */
    public void addEntityToRegion() {
        // Before a template entity is re-added, every entity sharing its template object id is
        // removed from the target labels, so the add does not leave a second copy.
        if (this.getLabelEntity().isTemplate()) {
            if (this.getLabelRange() == null) {
                removeTemplateEntitiesFromLabel(this.getLabelNumber());
            } else {
                for (int labelNumber : this.getLabelRange().getLabels()) {
                    removeTemplateEntitiesFromLabel(labelNumber);
                }
            }
        }

        if (this.getLabelRange() == null) {
            if (this.getZoneId() != null) {
                this.getRegion().addLabelEntity(this.getLabelEntity(), this.getLabelNumber(),
                    this.getZoneId());
            } else {
                this.getRegion().addLabelEntity(this.getLabelEntity(), this.getLabelNumber());
            }

            // Relies on the add above having created the label content and the zone container; if
            // either find returned null this would throw.
            if (this.getZoneId() != null && this.getLastLineOfOriginalText() != null) {
                ZoneContainerEntity zoneContainerEntity = this.getRegion().getLabelContents()
                    .find(this.getLabelNumber()).getLabelEntities().findZoneContainer(this.getZoneId());
                zoneContainerEntity.setWiremark(true);
                zoneContainerEntity.setLastOriginalLineNumber(this.getLastLineOfOriginalText());
            }
        } else {
            if (this.getZoneId() != null) {
                // The region gets a copy of the range's label list, not the list itself.
                this.getRegion().addLabelEntity(this.getLabelEntity(),
                    new ArrayList<Integer>(this.getLabelRange().getLabels()), this.getZoneId());
            } else {
                this.getRegion().addLabelEntity(this.getLabelEntity(),
                    new ArrayList<Integer>(this.getLabelRange().getLabels()));
            }

            if ((this.getZoneId() != null && this.getLastLineOfOriginalText() != null)) {
                // Every label in the range gets the same wiremark and last line number.
                for (int labelNumber : this.getLabelRange().getLabels()) {
                    ZoneContainerEntity zoneContainerEntity =
                        this.getRegion().getLabelContents().find(labelNumber)
                            .getLabelEntities().findZoneContainer(this.getZoneId());
                    zoneContainerEntity.setWiremark(true);
                    zoneContainerEntity.setLastOriginalLineNumber(this.getLastLineOfOriginalText());
                }
            }
        }
    }

    /**
     * Whether the deleted entity is contained within the label content.
     *
     * @param labelNumber - int
     * @return true if the labelNumber is deleted by this model otherwise, false.
     */
    public boolean containsLabelNumber(final int labelNumber)
    {
        // Without a range, only the single stored label number counts.
        if (this.getLabelRange() == null)
        {
            return this.getLabelNumber() == labelNumber;
        }

        return this.getLabelRange().getLabels().contains(labelNumber);
    }

    /**
     * Gets the entity to remove.
     *
     * @value The entity to remove.
     */
    public EntityBase getLabelEntity() {
        return this.labelEntity;
    }

    /**
     * Gets the label number under which the label entity is removed from the
     * region.
     *
     * @value The label number to be removed.
     */
    public int getLabelNumber() {
        return this.labelNumber;
    }

    /**
     * Gets the label range under which label entity is removed from the region
     *
     * @value The label range to be removed
     */
    public LabelRange getLabelRange() {
        return this.labelRange;
    }

    /**
     * Gets the last line of unwrapped text within a zone.
     *
     * @value The line number.
     */
    public Integer getLastLineOfOriginalText() {
        return lastLineOfOriginalText;
    }

    /**
     * Gets the region.
     *
     * @value The region.
     */
    public Region getRegion() {
        return this.region;
    }

    public UUID getZoneId() {
        return zoneId;
    }

    /**
     * Removes the entity from the parent region.
     */
    public void removeEntityFromRegion() {
        // Undoes only the add step. Template copies cleared by addEntityToRegion are not put back,
        // and the zone container's wiremark and line number are left as they are.
        if (this.getLabelRange() == null) {
            if (this.getZoneId() != null) {
                this.getRegion().removeLabelEntity(this.getLabelEntity(),
                    this.getLabelNumber(), this.getZoneId());
            } else {
                this.getRegion().removeLabelEntity(this.getLabelEntity(),
                    this.getLabelNumber());
            }
        } else {
            if (this.getZoneId() != null) {
                this.getRegion().removeLabelEntity(this.getLabelEntity(),
                    new ArrayList<Integer>(this.getLabelRange().getLabels()), this.getZoneId());
            } else {
                this.getRegion().removeLabelEntity(this.getLabelEntity(),
                new ArrayList<Integer>(this.getLabelRange().getLabels()));
            }
        }
    }

    /**
     * Sets the entity to remove.
     *
     * @value The entity to remove.
     */
    public void setLabelEntity(final EntityBase value) {
        this.labelEntity = value;
    }

    /**
     * Sets the label number under which the label entity is removed from the
     * region.
     *
     * @value The label number to be removed.
     */
    public void setLabelNumber(final int value) {
        this.labelNumber = value;
    }

    /**
     * A non-null range switches add, remove and containsLabelNumber to the range path.
     */
    public void setLabelRange(final LabelRange value) {
        this.labelRange = value;
    }
}
