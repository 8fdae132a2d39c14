/*
 * Holds one label's print settings (copies, label number, row copies, an optional label length)
 * and its entities, which always sit in an EntityCollection. Only the settings go through
 * serialize and deserialize; the entities are not written. The two clone methods differ in depth:
 * DeepClone copies each entity, while clone shares them. pullEntityToFront and dropEntityToBack
 * reorder entities by first renumbering z-orders with refreshZOrder and then re-inserting the
 * entity.
 */
package com.garderio.printengine.udf;

import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import labelcontent.ContentBoundEntityList;

public class LabelContent implements IUdfSerializable, Cloneable
{
	public int labelCopies = 1;
	public int labelNumber;
	public EntityCollection labelEntities;
	public int rowCopies = 1;
	public Integer overrideLabelLength = null;

	public LabelContent()
	{
		initialize(0);
	}


	public LabelContent(int labelNumber)
	{
		initialize(labelNumber);
	}

	public LabelContent DeepClone()
	{
		return DeepClone(false);
	}

	
	/**
	 * When preserveTemplateEntityIds is true, every cloned entity gets its source's id, not only
	 * template entities. An entity whose clone throws is printed and left out, so the copy can
	 * hold fewer entities.
	 */
	public LabelContent DeepClone(boolean preserveTemplateEntityIds)
	{
		LabelContent clone = new LabelContent(this.labelNumber);
		for (EntityBase entity : this.labelEntities)
		{
			try
			{
				EntityBase clonedEntity = entity.clone();
				if (preserveTemplateEntityIds) {
					clonedEntity.setId(entity.getId());
				}
				clone.getLabelEntities().add(clonedEntity);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		clone.setLabelCopies(this.labelCopies);
		clone.setRowCopies(this.rowCopies);
		clone.setOverrideLabelLength(this.overrideLabelLength);
		return clone;
	}
	
	
	/**
	 * Any entities already present are copied out, the old collection is cleared, and they are
	 * re-added to a new ContentBoundEntityList bound to this object.
	 */
	public final void initialize(int labelNumber) {
		this.setLabelNumber(labelNumber);
		Collection<EntityBase> entities = new ArrayList<>();
		if (this.labelEntities != null) {
			entities = new ArrayList<>(this.labelEntities);
			this.labelEntities.clear();
		}
		this.labelEntities = new ContentBoundEntityList(this);
		for (EntityBase entity : entities) {
			this.labelEntities.add(entity);
		}
	}

	/**
	 * This clones ONLY the LabelContent and it's EntityCollection. It DOES NOT clone the Entities contained in the
	 * collection.
	 */
	@Override
	public LabelContent clone()
	{
		LabelContent clone = new LabelContent(this.labelNumber);

		clone.labelEntities = new EntityCollection();
		for (EntityBase e : this.getLabelEntities())
		{
			clone.getLabelEntities().add(e);
		}
		clone.setLabelCopies(this.getLabelCopies());
		clone.setRowCopies(this.getRowCopies());
		clone.setOverrideLabelLength(this.getOverrideLabelLength());
		return clone;
	}

	public int getLabelCopies()
	{
		return labelCopies;
	}

	public int getRowCopies()
	{
		return rowCopies;
	}

	public EntityCollection getLabelEntities()
	{
		return labelEntities;
	}

	public int getLabelNumber()
	{
		return labelNumber;
	}

	/**
	 * True when every entity is a template entity still holding its default value; also true when
	 * there are no entities.
	 */
	public boolean isEmpty()
	{
		for (EntityBase entity : getLabelEntities())
		{

			if (entity.isTemplateEntityWithDefaultValue() == false)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Line mode means at least one top-level zone container.
	 */
	public boolean isLineMode()
	{
		return (this.getLabelEntities().getEntitiesOfClass(ZoneContainerEntity.class).size() > 0);
	}

	@Override
	public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException
	{
		this.labelCopies = reader.readUdfInt();
		this.labelNumber = reader.readUdfInt();
		// Older schemas lack rowCopies, so the current value, 1 by default, is kept.
		if (context.getUdfSchemaVersion() >= UdfSchemaVersion.V_25)
		{
			this.rowCopies = reader.readUdfInt();
		}
		// Reset first so that a schema below 39, or a false flag, leaves no override.
		this.overrideLabelLength = null;
		if (context.getUdfSchemaVersion() >= 39)
		{
			boolean hasOverideLabelLength = reader.readUdfBoolean();
			if (hasOverideLabelLength)
			{
				setOverrideLabelLength(reader.readUdfInt());
			}
		}
	}

	@Override
	public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException
	{
		// Always writes the newest layout, whatever schema version the context holds.
		writer.writeUdfInt(this.labelCopies);
		writer.writeUdfInt(this.labelNumber);
		writer.writeUdfInt(this.rowCopies);

		boolean hasOverideLabelLength = this.overrideLabelLength != null;
		writer.writeUdfBoolean(hasOverideLabelLength);
		if (hasOverideLabelLength)
		{
			writer.writeUdfInt(this.overrideLabelLength);
		}
	}

	public void setLabelCopies(int labelCopies)
	{
		this.labelCopies = labelCopies;
	}

	public void setRowCopies(int rowCopies)
	{
		this.rowCopies = rowCopies;
	}

	public void setLabelNumber(int value)
	{
		this.labelNumber = value;
	}

	public Integer getOverrideLabelLength()
	{
		return overrideLabelLength;
	}

	public void setOverrideLabelLength(Integer overrideLabelLength)
	{
		this.overrideLabelLength = overrideLabelLength;
	}

	public boolean hasWiremark()
	{
		for (EntityBase entity : labelEntities)
		{
			if (entity instanceof ZoneContainerEntity)
			{
				if (((ZoneContainerEntity) entity).isWiremark())
				{
					return true;
				}
			}
		}

		return false;
	}

	public void pullEntityToFront(EntityBase entity)
	{

		if (entity == null)
		{
			return;
		}
		else if (getLabelEntities().size() <= 1)
		{
			return;
		}
		else if (!getLabelEntities().stream().anyMatch(label -> label.getId() == entity.getId()))
		{
			return;
		}

		// After the renumbering the z-orders are 1..n with maxZOrder = n. Re-adding appends the
		// entity with z-order n + 1; for three entities, the pulled one gets 4.
		getLabelEntities().refreshZOrder();

		getLabelEntities().remove(entity);

		getLabelEntities().add(entity);

	}

	public void dropEntityToBack(EntityBase entity)
	{
		if (entity == null)
		{
			return;
		}
		else if (!getLabelEntities().getNonContainerEntities().stream().anyMatch(l -> l.getId() == entity.getId()))
		{
			return;
		}

		getLabelEntities().refreshZOrder();

		getLabelEntities().remove(entity);

		// Each entity below the dropped one moves up by one. For z-orders 1, 2, 3, dropping the
		// third gives the others 2 and 3.
		for (EntityBase e : getLabelEntities())
		{
			if (e.getzOrder() < entity.getzOrder())
			{
				e.setzOrder(e.getzOrder() + 1);
			}
		}
		entity.setzOrder(0);

		// Insertion at index 0 goes through insertElementAt, which sets the z-order to half of the
		// first entity's: half of 2 is 1 in the example.
		getLabelEntities().add(0, entity);

	}
}
