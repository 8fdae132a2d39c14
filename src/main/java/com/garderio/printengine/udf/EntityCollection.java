package com.garderio.printengine.udf;

import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.GroupEntity;
import com.garderio.printengine.udf.entities.IEntityContainer;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

/**
 * A collection of Entitys for a label.
 */
public class EntityCollection extends Vector<EntityBase>
{
	/**
	 * Monitor guarding ownerDesign, z-order bookkeeping and the read methods below. It is separate
	 * from the Vector's own monitor and is always taken before it, never while holding it.
	 */
	public final Object lock = new Object();

	/**
	 * Sort function.
	 */
	private static final class ZOrderComparator implements Comparator
	{
		@Override
		public final int compare(Object o1, Object o2)
		{

			// Sorts by ascending z-order. Equal z-orders compare as 0, and Collections.sort is
			// stable, so ties keep their current relative order.
			EntityBase entity1 = (EntityBase) o1;
			EntityBase entity2 = (EntityBase) o2;
			return entity1.getzOrder() < entity2.getzOrder() ? -1 : entity1.getzOrder() > entity2.getzOrder() ? 1 : 0;
		}
	}

	public double maxZOrder = 1;
	public boolean zOrderEnabled = true;

	public Design ownerDesign;

	public Design getOwnerDesign()
	{
		synchronized (lock)
		{
			return this.ownerDesign;
		}
	}

	public void setOwnerDesign(Design ownerDesign)
	{
		synchronized (lock)
		{
			this.ownerDesign = ownerDesign;
		}
	}

	// tracks all of the containers directly contained by this list
	public ArrayList<IEntityContainer> containers;

	// tracks all of the label entities directly contained by this list
	public HashMap idIndex;

	public EntityCollection()
	{
		idIndex = new HashMap();
		containers = new ArrayList<IEntityContainer>();
	}

	@Override
	public void clear()
	{
		synchronized (lock)
		{
			super.clear();
			idIndex.clear();
			containers.clear();
		}
	}

	@Override
	public void insertElementAt(EntityBase l, int i)
	{
		synchronized (lock)
		{
			if (zOrderEnabled)
			{
				if ((size() == 0))
				{
					maxZOrder = 1;
					l.setzOrder(maxZOrder);
				}
				else
				{
					if (i < size())
					{
						// place the entity's z-order between its neighbours
						Double ul = (double) 0;
						if (i > 0)
						{
							ul = get(i - 1).getzOrder();
						}
						Double ll = get(i).getzOrder();

						l.setzOrder((ll + ul) / 2);

					}
					else
					{
						// Appending at the end takes the next whole number: with maxZOrder 3 the
						// entity gets 4.
						maxZOrder += 1;
						l.setzOrder(maxZOrder);
					}
				}

				// Only the first entity with a given id is indexed; a later one with the same id
				// leaves the existing entry. Indexing happens only while zOrderEnabled is true.
				if (!idIndex.containsKey(l.getId()))
				{
					idIndex.put(l.getId(), l);
					if (l instanceof IEntityContainer == true)
					{
						containers.add((IEntityContainer) l);
					}
				}
			}

			super.insertElementAt(l, i);
		}
	}

	/**
	 * Goes through insertElementAt, so an appended entity gets its z-order and its index entry.
	 */
	@Override
	public boolean add(EntityBase l)
	{
		synchronized (lock)
		{
			insertElementAt(l, size());
		}
		return true;
	}

	@Override
	public void removeElementAt(int i)
	{
		synchronized (lock)
		{
			// The id index and container list are updated before the element leaves the vector.
			EntityBase entity = super.elementAt(i);
			idIndex.remove(entity.getId());
			containers.remove(entity);

			super.removeElementAt(i);
		}
	}

	@Override
	public boolean removeElement(Object obj)
	{
		synchronized (lock)
		{
			return super.removeElement(obj);
		}
	}

	public void sortByZOrder()
	{
		ArrayList<EntityBase> tmpList = new ArrayList<EntityBase>();

		Collections.sort(this, new ZOrderComparator());
		for (EntityBase l : this)
		{
			tmpList.add(l);
		}
		// clear() also empties idIndex and containers, so the loop below must rebuild them.
		this.clear();

		try
		{
			// Turning z-ordering off makes add() keep each entity's sorted z-order and skip
			// indexing, so the loop indexes each entity itself. The finally block turns it back on
			// even if add throws.
			zOrderEnabled = false;

			for (EntityBase entity : tmpList)
			{
				add(entity);
				idIndex.put(entity.getId(), entity);
				if (entity instanceof IEntityContainer)
				{
					containers.add((IEntityContainer) entity);
				}
			}
		}
		finally
		{
			zOrderEnabled = true;
		}
	}

	@Override
	public EntityCollection clone()
	{
		EntityCollection clone = (EntityCollection) super.clone();
		clone.idIndex = new HashMap();
		clone.containers = new ArrayList<IEntityContainer>();
		clone.clear();
		clone.setOwnerDesign(this.getOwnerDesign());

		// Off so cloned entities keep the z-orders they were copied with.
		clone.zOrderEnabled = false;

		ArrayList<EntityBase> systemRestrictedEntitiesForClone = new ArrayList<EntityBase>();
		// clone the child entities of the zone containers first
		for (ZoneContainerEntity zoneContainer : getEntitiesOfClass(ZoneContainerEntity.class))
		{
			systemRestrictedEntitiesForClone.addAll(zoneContainer.getLabelEntities());
		}
		// Removes entities shared by several zone containers so each is cloned once. The original
		// order is not kept.
		systemRestrictedEntitiesForClone = new ArrayList<EntityBase>(new HashSet<>(systemRestrictedEntitiesForClone)); // removes dups
		ArrayList<EntityBase> systemRestrictedEntitiesForRemap = new ArrayList<EntityBase>();
		for (EntityBase entity : systemRestrictedEntitiesForClone)
		{
			EntityBase clonedStaticEntity = null;
			try
			{
				clonedStaticEntity = entity.clone();
			}
			catch (CloneNotSupportedException e)
			{
				throw new RuntimeException("Should not have error cloning entity", e);
			}
			// These copies are handed to every cloned zone container through replaceChildEntities
			// below.
			clonedStaticEntity.setId(entity.getId()); // need to retain the id
			systemRestrictedEntitiesForRemap.add(clonedStaticEntity);
		}
		// clone the entities of this collection second
		for (EntityBase entity : this)
		{
			EntityBase clonedEntity = null;
			try
			{
				clonedEntity = entity.clone();
			}
			catch (CloneNotSupportedException e)
			{
				throw new RuntimeException("Should not have error cloning entity", e);
			}

			if (clonedEntity instanceof ZoneContainerEntity)
			{
				ZoneContainerEntity zoneEntity = (ZoneContainerEntity) clonedEntity;
				zoneEntity.replaceChildEntities(systemRestrictedEntitiesForRemap);
			}
			clone.add(clonedEntity);
			if (!clone.idIndex.containsKey(clonedEntity.getId()))
			{
				clone.idIndex.put(clonedEntity.getId(), clonedEntity);
				if (clonedEntity instanceof IEntityContainer)
				{
					clone.containers.add((IEntityContainer) clonedEntity);
				}
			}

			// The clone starts with this collection's maxZOrder and is only raised, so later
			// appends land above every copied entity.
			if (entity.getzOrder() > clone.maxZOrder)
			{
				clone.maxZOrder = entity.getzOrder();
			}
		}
		clone.zOrderEnabled = true;

		return clone;
	}

	/**
	 * Finds a label entity by id.
	 */
	public EntityBase findLabelEntity(UUID entityID)
	{
		synchronized (lock)
		{
			// Direct members are found through the index. Otherwise each container's own
			// collection is searched recursively and the first match wins. The result is null when
			// nothing matches.
			if (idIndex.containsKey(entityID))
			{
				return (EntityBase) idIndex.get(entityID);
			}
			else
			{
				EntityBase result = null;

				for (IEntityContainer container : containers)
				{
					result = container.getLabelEntities().findLabelEntity(entityID);
					if (result != null)
					{
						break;
					}
				}

				return result;
			}
		}
	}

	/**
	 * Finds a zone container by id.
	 */
	public ZoneContainerEntity findZoneContainer(UUID zoneId)
	{
		synchronized (lock)
		{
			for (ZoneContainerEntity zoneEntity : getEntitiesOfClass(ZoneContainerEntity.class))
			{
				if (zoneEntity.getZoneId().equals(zoneId))
				{
					return zoneEntity;
				}
			}
		}

		return null;
	}

	public <T> List<T> getEntitiesOfClass(Class<T> type)
	{
		List<T> filteredLabel = new ArrayList<T>();
		for (EntityBase entity : this)
		{
			if (type.isInstance(entity))
			{
				filteredLabel.add((T) entity);
			}
		}

		return filteredLabel;
	}

	/**
	 * Returns a list containing all the {@link EntityBase} objects in this collection. If any of the objects in this
	 * collection are {@link IEntityContainer} objects, all of the {@link EntityBase} objects in that container are also
	 * added to the list
	 */
	public List<EntityBase> getAllEntities()
	{
		List<EntityBase> entities = new ArrayList<>();
		synchronized (lock)
		{
			for (EntityBase entity : this)
			{
				entities.add(entity);

				if (entity instanceof IEntityContainer)
				{
					IEntityContainer container = (IEntityContainer) entity;
					// A container itself is listed, plus its nested non-container entities; nested
					// containers are not listed.
					entities.addAll(container.getLabelEntities().getNonContainerEntities());
				}
			}
			return entities;
		}
	}

	/**
	 * Returns a list containing all the entities in this collection. If any of the objects in this collection are
	 * {@link IEntityContainer} objects, all of the entities in that container are also added to the list
	 */
	public List<EntityBase> getNonContainerEntities()
	{
		List<EntityBase> allEntities = new ArrayList<>();
		synchronized (lock)
		{
			for (EntityBase entity : this)
			{
				if (entity instanceof IEntityContainer)
				{
					IEntityContainer container = (IEntityContainer) entity;
					allEntities.addAll(container.getLabelEntities().getNonContainerEntities());
				}
				else
				{
					allEntities.add(entity);
				}
			}
			return allEntities;
		}
	}

	public boolean containsPrintEntities()
	{
		synchronized (lock)
		{
			for (EntityBase entity : this)
			{
				if (entity.canPrint())
				{
					return true;
				}
			}
		}
		return false;
	}

	public boolean containsCutEntities()
	{
		synchronized (lock)
		{
			for (EntityBase l : this)
			{
				// Group members are checked one level deep, before the group itself.
				if (l instanceof GroupEntity)
				{
					GroupEntity g = (GroupEntity) l;
					for (EntityBase o : g.getEntityList())
					{
						if (o.canCut())
						{
							return true;
						}
					}
				}
				if (l.canCut())
				{
					return true;
				}
			}
		}
		return false;
	}

	public boolean containsOnlyReadOnlyTemplateObjects()
	{
		// An empty collection counts as read-only and returns true.
		for (EntityBase entity : this)
		{
			if (entity.isTemplate() && !entity.canMove() && !entity.canSelect())
			{
				continue;
			}
			return false;
		}
		return true;
	}

	public void refreshZOrder()
	{
		// Sorting first makes the renumbering follow the current z-order.
		sortByZOrder();

		synchronized (lock)
		{
			// Renumbers to 1..n. For example, three entities get 1, 2 and 3 and maxZOrder becomes
			// 3; an empty collection leaves maxZOrder at 0.
			double z = 0;
			maxZOrder = 0;
			for (EntityBase o : this)
			{
				z++;
				o.setzOrder(z);
				maxZOrder++;
			}
		}
	}
}
