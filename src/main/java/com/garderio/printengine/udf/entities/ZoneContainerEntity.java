/*
 * Models a zone container: an entity that holds a list of child label entities plus zone geometry,
 * alignment and line-height settings, and writes them to and reads them from the UDF binary
 * format. Width and height live in the zoneBounds rectangle. The size setters update that
 * rectangle before calling the parent class, and the size getters read it back. Serialization
 * writes the child ids after the container's own fields. Deserialization resolves each id through
 * the serialization context, and registers a callback to add the child later when the context has
 * no entity for that id yet. The fixed-size and fixed-line-count flags are kept in the dynamic
 * property store, not in fields.
 */
package com.garderio.printengine.udf.entities;

import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.common.MyRunnable;
import com.garderio.printengine.udf.EntityCollection;
import com.garderio.printengine.udf.enumerations.VerticalAlignment;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ZoneContainerEntity extends EntityWithDynamicProperties implements IEntityContainer {
    public UUID zoneId = new UUID(0L, 0L);
    /**
     * getWidth and getHeight read from this rectangle, so it is the source of the entity's
     * reported size.
     */
    public Rect zoneBounds = new Rect(0.0, 0.0, 0.0, 0.0);
    public boolean wiremark = false;
    /**
     * Neither serialize nor deserialize writes or reads this value, unlike lineHeightHint.
     */
    public double defaultLineHeightHint = 0.0;
    public double lineHeightHint = 0.0;
    public VerticalAlignment verticalAlignment = VerticalAlignment.Center;
    /**
     * -1 is the starting value before any line number is assigned; serialize writes it out and
     * deserialize reads it back.
     */
    public int lastOriginalLineNumber = -1;
    public int lineNumberOfLastOriginalText;
    /**
     * Guards the compare-and-assign in setLineNumberOfLastOriginalText.
     */
    public final Object lock = new Object();

    public ZoneContainerEntity() {
        // Both the type id and the shape type id are set to ZoneContainer.
        setTypeId(EntityType.ZoneContainer);
        setShapeTypeId(EntityType.ZoneContainer);
    }

    /**
     * True whenever the int property store holds a FixedLineCount key, whatever value it holds.
     */
    public boolean IsFixedLineCountImplemented() {
        return containsIntPropertyKey("FixedLineCount");
    }

    @Override
    public void initialize() {
    }

//region IEntityContainer

    public final EntityCollection labelEntities = new EntityCollection();

    @Override
    public EntityCollection getLabelEntities() {
        // Returns the live collection, so callers who add to it directly skip the duplicate-id
        // check and the parent assignment done by addLabelEntity.
        return labelEntities;
    }

    @Override
    public void addLabelEntity(EntityBase entity) {
        if (entity == null) {
            throw new IllegalArgumentException("The label entity cannot be null");
        }

        // An entity whose id is already present is ignored, so adding the same child twice leaves
        // one copy and does not change its parent.
        if (getLabelEntities().findLabelEntity(entity.getId()) != null) {
            return;
        }

        this.getLabelEntities().add(entity);
        // The parent link is set only for entities that were actually added.
        entity.setParent(this);
    }

    @Override
    public boolean removeLabelEntity(EntityBase entity) {
        boolean removed = false;
        // Lookup is by id, so a different instance with the same id removes the stored one;
        // returns false when no child has that id, and the parent link is left as it was.
        EntityBase toRemove = getLabelEntities().findLabelEntity(entity.getId());
        if (toRemove != null) {
            removed |= getLabelEntities().remove(toRemove);
        }

        return removed;
    }

    /**
     * Swaps each current child for the first entry in newEntities with the same id. New entries
     * with no matching child are ignored, and children with no match stay. Replacements are
     * appended after the removals, so they move to the end. For example, children A, B, C with new
     * list [B2 (id of B), D] become A, C, B2. Unlike addLabelEntity, this does not set the
     * replacement's parent.
     */
    public void replaceChildEntities(List<EntityBase> newEntities) {
        // Changes are collected first and applied after the loop, so the collection is not
        // modified while it is being iterated.
        ArrayList<EntityBase> toRemove = new ArrayList<>();
        ArrayList<EntityBase> toAdd = new ArrayList<>();
        for (EntityBase original : this.getLabelEntities()) {
            EntityBase replacement = null;
            Iterator<EntityBase> iterator = newEntities.iterator();
            while (iterator.hasNext()) {
                EntityBase item = iterator.next();
                if (item.getId().equals(original.getId())) {
                    replacement = item;
                    break;
                }
            }

            if (replacement != null) {
                toAdd.add(replacement);
                toRemove.add(original);
            }
        }

        //remove
        for (EntityBase entityToRemove : toRemove) {
            this.getLabelEntities().remove(entityToRemove);
        }

        //add the new ones
        for (EntityBase entityToAdd : toAdd) {
            this.getLabelEntities().add(entityToAdd);
        }
    }

//endregion

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        // Parent fields come first, and deserialize reads in exactly this order, so the two
        // methods must change together.
        super.serialize(writer, context);

        writer.writeUdfGuid(zoneId);
        writer.writeUdfRect(zoneBounds);
        // Alignment is stored by constant name; on read, a name that no longer matches a constant
        // falls back to Top.
        writer.writeUdfString(verticalAlignment.name());
        writer.writeUdfDouble(lineHeightHint);
        writer.writeUdfBoolean(wiremark);
        writer.writeUdfInt(lastOriginalLineNumber);
        // The count comes before the ids so the reader knows how many to read; each child itself
        // is passed to the context through writeChildEntity.
        writer.writeUdfInt(labelEntities.size());

        for (EntityBase entity : labelEntities) {
            writer.writeUdfGuid(entity.getId());
            context.writeChildEntity(entity);
        }
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        super.deserialize(reader, context);

        zoneId = reader.readUdfGuid();
        zoneBounds = reader.readUdfRect();

        String vertAlignment = reader.readUdfString();

        // Unknown or unparsable names fall back to Top, although a newly constructed entity
        // defaults to Center.
        VerticalAlignment parsedAlignment = VerticalAlignment.Top;
        try {
            // Enum.valueOf throws IllegalArgumentException for an unknown name and
            // NullPointerException for null; both are caught here, so the fallback is kept.
            parsedAlignment = Enum.valueOf(VerticalAlignment.class, vertAlignment);
        } catch (Exception e) {
        }

        verticalAlignment = parsedAlignment;
        lineHeightHint = reader.readUdfDouble();
        wiremark = reader.readUdfBoolean();
        lastOriginalLineNumber = reader.readUdfInt();
        int count = reader.readUdfInt();

        // Each id is read in order; a child the context already knows is added at once, otherwise
        // adding it is deferred.
        for (int writeIndex = 0; writeIndex < count; writeIndex++) {
            final UUID childId = reader.readUdfGuid();
            final EntityBase child = context.getEntity(childId);

            if (child != null) {
                addLabelEntity(child);
            } else {
                // the child is not loaded yet; add it once it is
                context.registerCallback(childId, new MyRunnable<UdfSerializationContext>(context) {
                    @Override
                    public void run() {
                        // The id is looked up again when the callback runs; addLabelEntity rejects
                        // null, so the entity must be known to the context by then.
                        ZoneContainerEntity.this.addLabelEntity(getTarget().getEntity(childId));
                    }
                });
            }
        }
    }

    @Override
    public void setWidth(double width) {
        // Position and height are kept and only the width changes; for example, bounds (5, 5, 10,
        // 20) with width 30 become (5, 5, 30, 20).
        this.setZoneBounds(new Rect(this.getZoneBounds().getX(), this.getZoneBounds().getY(), width, this.getZoneBounds().getHeight()));
        super.setWidth(width);
    }

    @Override
    public void setHeight(double height) {
        this.setZoneBounds(new Rect(this.getZoneBounds().getX(), this.getZoneBounds().getY(), this.getZoneBounds().getWidth(), height));
        super.setHeight(height);
    }

    @Override
    public double getWidth() {
        // Reads the bounds rather than the superclass, so assigning zoneBounds directly also
        // changes the reported width.
        return this.getZoneBounds().getWidth();
    }

    @Override
    public double getHeight() {
        return this.getZoneBounds().getHeight();
    }

    public boolean getIsFixedSize() {
        // Returns false when the property has never been set.
        return this.containsBooleanPropertyKey("IsZoneContainerFixedSizeKey") ? this.getBoolProperty("IsZoneContainerFixedSizeKey") : false;
    }

    public void setIsFixedSize(boolean isFixedSize) {
        this.setProperty("IsZoneContainerFixedSizeKey", isFixedSize);
    }

    public Rect getZoneBounds() {
        return zoneBounds;
    }

    public void setZoneBounds(Rect zoneBounds) {
        this.zoneBounds = zoneBounds;
    }

    public boolean isWiremark() {
        return wiremark;
    }

    public void setWiremark(boolean wiremark) {
        this.wiremark = wiremark;
    }

    public double getDefaultLineHeightHint() {
        return defaultLineHeightHint;
    }

    public void setDefaultLineHeightHint(double defaultLineHeightHint) {
        this.defaultLineHeightHint = defaultLineHeightHint;
    }

    public double getLineHeightHint() {
        return lineHeightHint;
    }

    public void setLineHeightHint(double lineHeightHint) {
        this.lineHeightHint = lineHeightHint;
    }

    public VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public int getLastOriginalLineNumber() {
        return lastOriginalLineNumber;
    }

    public void setLastOriginalLineNumber(int lastOriginalLineNumber) {
        this.lastOriginalLineNumber = lastOriginalLineNumber;
    }

    public int getLineNumberOfLastOriginalText() {
        return lineNumberOfLastOriginalText;
    }

    public void setLineNumberOfLastOriginalText(int lineNumberOfLastOriginalText) {
        synchronized (lock) {
            if (this.lineNumberOfLastOriginalText != lineNumberOfLastOriginalText) {
                this.lineNumberOfLastOriginalText = lineNumberOfLastOriginalText;
            }
        }
    }

    public UUID getZoneId() {
        return zoneId;
    }

    public void setZoneId(UUID zoneId) {
        this.zoneId = zoneId;
    }
}
