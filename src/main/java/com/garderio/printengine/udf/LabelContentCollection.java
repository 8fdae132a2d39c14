/*
 * Keeps the per-label contents of a label design in a TreeMap keyed by label number, while
 * presenting them as an ArrayList. The overridden list methods read and write that map, so an int
 * index means a label number and iteration runs in ascending label order. Alongside the map it
 * tracks lastPrintableLabelNumber. insertLabel and deleteLabel shift that value as they move later
 * labels up or down by one number, and removeEmptyContents and removeEmptyContent recompute it
 * from what the labels hold. The other methods find, remove or reorder entities, either in one
 * label number or across all labels, matching them by id or looking inside zone containers.
 */
package com.garderio.printengine.udf;

import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.EntityType;
import com.garderio.printengine.udf.entities.IDataBoundEntity;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;
import com.garderio.printengine.udf.enumerations.VerticalAlignment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Spliterator;
import java.util.TreeMap;
import java.util.UUID;

import labelcontent.EntityHolderList;
import labelcontent.EntityHolder;

public class LabelContentCollection extends ArrayList<LabelContent>
{
	/**
	 * Removes the label numbered labelNbr and returns holders for the entities it held. It passes
	 * the affected data scheme ids to the design, then closes the gap by moving each later label
	 * down one number. If labelNbr has no content, the result is empty, but later labels are still
	 * renumbered and lastPrintableLabelNumber can still drop.
	 */
	public EntityHolderList deleteLabel(int labelNbr)
	{
		EntityHolderList entityList = new EntityHolderList();
		ArrayList<UUID> labelSchemeIds = new ArrayList<UUID>();
		LabelContent deletedLabelContent = null;
		boolean includesBinding = false;
		Region region = null;

		// the region of the first entity found gives access to the owner design
		for (LabelContent labelContent : contentsByNumber.values()) {
			for (EntityBase basicEntity : labelContent.getLabelEntities()) {
				region = basicEntity.getParentRegion();
				// Here the flag only records that a region was found, so the outer loop stops
				// after the first entity of the lowest-numbered label that has any.
				includesBinding = true;
				break;
			}
			if (includesBinding) {
				break;
			}
		}
		if (contentsByNumber.containsKey(labelNbr)) {
			deletedLabelContent = contentsByNumber.get(labelNbr);
			contentsByNumber.remove(labelNbr);
			for (EntityBase entity : deletedLabelContent.getLabelEntities()) {
				// For a zone container, its children are collected rather than the zone itself,
				// and their data scheme ids count the same as those of top-level entities.
				if (entity.getTypeId().equals(EntityType.ZoneContainer)) {
					ZoneContainerEntity zone = (ZoneContainerEntity)entity;
					for (EntityBase basicEntity : zone.getLabelEntities()) {
						if (basicEntity.supportsDataBinding()) {
							UUID schemeId = ((IDataBoundEntity)basicEntity).getDataSchemeId();
							if (!labelSchemeIds.contains(schemeId)) {
								labelSchemeIds.add(schemeId);
							}
						}
						if (basicEntity instanceof RichTextEntity) {
							RichTextEntity richTextEntity = (RichTextEntity)basicEntity;
							if (richTextEntity.getLineNumber() <= zone.getLastOriginalLineNumber()) {
								entityList.holders.add(new EntityHolder(richTextEntity));
							}
							continue;
						}
						entityList.holders.add(new EntityHolder(basicEntity));
					}
					continue;
				}
				if (entity.supportsDataBinding()) {
					UUID schemeId = ((IDataBoundEntity)entity).getDataSchemeId();
					if (!labelSchemeIds.contains(schemeId)) {
						labelSchemeIds.add(schemeId);
					}
				}
				entityList.holders.add(new EntityHolder(entity));
			}
		}

		// Scheme ids of data-bound entities in later labels join the list, skipping entities that
		// were also in the deleted label, so each of these ids is also passed to
		// removeSchemeIfNotUsed.
		ArrayList<LabelContent> contentsToRenumber = new ArrayList<LabelContent>();
		Iterator<Integer> iterator = contentsByNumber.keySet().iterator();
		while (iterator.hasNext()) {
			Integer number = iterator.next();
			if (number > labelNbr) {
				contentsToRenumber.add(contentsByNumber.get(number));
			}
		}
		Iterator<LabelContent> iterator2 = contentsToRenumber.iterator();
		while (iterator2.hasNext()) {
			LabelContent labelContent = iterator2.next();
			for (EntityBase basicEntity : labelContent.getLabelEntities()) {
				if (!basicEntity.supportsDataBinding()) {
					continue;
				}
				if (deletedLabelContent == null || !deletedLabelContent.getLabelEntities().contains(basicEntity)) {
					UUID schemeId = ((IDataBoundEntity)basicEntity).getDataSchemeId();
					if (!labelSchemeIds.contains(schemeId)) {
						labelSchemeIds.add(schemeId);
					}
				}
			}
		}

		// without any entity there is no region and no scheme to remove
		if (region != null) {
			// The region of the first entity found supplies the design that every collected scheme
			// id is handed to.
			Design parentDesign = region.getOwnerDesign();
			Iterator<UUID> iterator3 = labelSchemeIds.iterator();
			while (iterator3.hasNext()) {
				UUID schemeId = iterator3.next();
				parentDesign.removeSchemeIfNotUsed(schemeId);
			}
		}
		// rearranging contents
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		// The keys are gathered before anything moves, because changing the TreeMap while walking
		// its key set would break that iterator. Ascending order keeps each target key free: with
		// labelNbr 2 and keys {0,1,3,4}, 3 moves to 2, then 4 moves to 3, which the previous step
		// just emptied.
		iterator = contentsByNumber.keySet().iterator();
		while (iterator.hasNext()) {
			Integer number = iterator.next();
			if (number > labelNbr) {
				numbers.add(number);
			}
		}
		Iterator<Integer> iterator4 = numbers.iterator();
		while(iterator4.hasNext()) {
			Integer number = iterator4.next();
			LabelContent labelContent = contentsByNumber.get(number);
			int oldNbr = number;
			int newNbr = oldNbr - 1;
			labelContent.setLabelNumber(newNbr);
			contentsByNumber.remove(oldNbr);
			contentsByNumber.put(newNbr, labelContent);
		}

		// Deleting at or below the last printable label lowers it by one. With a value of 4,
		// deleting label 4 or any lower label gives 3, while deleting label 5 leaves 4.
		if (labelNbr < lastPrintableLabelNumber + 1) {
			--lastPrintableLabelNumber;
		}
		return entityList;
	}

	/**
	 * Matches by entity id through each label's findLabelEntity and stops at the first label that
	 * has it.
	 */
	public boolean isLabelEntityUsed(EntityHolder entity) {
		for (LabelContent labelContent : contentsByNumber.values()) {
			if (labelContent.getLabelEntities().findLabelEntity(entity._entity.getId()) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops the trailing run of labels that have no entities, then recomputes
	 * lastPrintableLabelNumber as the highest label number whose entities count as content.
	 */
	public boolean removeEmptyContents() {
		// The copy goes through the overridden toArray, so it is in ascending label order;
		// reversed, it is walked from the highest number. Removing from this collection while
		// walking the copy leaves the iteration undisturbed.
		ArrayList<LabelContent> labelContents = new ArrayList<LabelContent>(this);
		Collections.reverse(labelContents);
		boolean result = false;
		Iterator<LabelContent> iterator = labelContents.iterator();
		while (iterator.hasNext()) {
			LabelContent labelContent = iterator.next();
			// The loop stops at the first label that has entities, so an empty label lying between
			// two filled ones is kept.
			if (labelContent.getLabelEntities().size() > 0) break;
			remove(labelContent);
			result = true;
		}
		ArrayList<Integer> labelNumbers = new ArrayList<Integer>();
		iterator = iterator();
		while (iterator.hasNext()) {
			LabelContent labelContent = iterator.next();
			boolean hasContent = false;
			Iterator<ZoneContainerEntity> iterator2 = labelContent.getLabelEntities().getEntitiesOfClass(ZoneContainerEntity.class).iterator();
			while (iterator2.hasNext()) {
				ZoneContainerEntity zoneEntity = iterator2.next();
				// A wiremark zone, a rotated zone or a zone that is not top-aligned makes the
				// label count as content. preserveTrailingContent has this effect only when the
				// label holds at least one zone container.
				if (zoneEntity.isWiremark() || preserveTrailingContent || zoneEntity.getRotation() != 0 || zoneEntity.getVerticalAlignment() != VerticalAlignment.Top) {
					hasContent = true;
					break;
				}
			}
			if (!hasContent) {
				hasContent = false;
				Iterator<EntityBase> iterator3 = labelContent.getLabelEntities().getNonContainerEntities().iterator();
				while (iterator3.hasNext()) {
					EntityBase basicEntity = iterator3.next();
					// Entities that cannot be selected never make a label count as content.
					if (!basicEntity.canSelect()) continue;

					// a template entity only counts as content when it differs from its template
					boolean equivalent = false;
					if (basicEntity.isTemplate()) {
						Design design = basicEntity.getParentRegion().getOwnerDesign();
						if (design.getTemplateRegions().size() != 0 ) {
							EntityBase templateEntity = null;
							// The template region is taken at the same index that the entity's
							// parent region has in design.getRegions(), so the two lists are read
							// as parallel.
							Iterator<EntityBase> iterator4 = design.getTemplateRegions().get(design.getRegions().indexOf(basicEntity.getParentRegion())).getLabelEntities().getNonContainerEntities().iterator();
							while(iterator4.hasNext()) {
								EntityBase candidate = iterator4.next();
								if (candidate.getId().equals(basicEntity.getTemplateObjectId())) {
									templateEntity = candidate;
									break;
								}
							}
							// If no template entity matches getTemplateObjectId, equivalent stays
							// false and the entity counts as content.
							if (templateEntity != null) {
								if (templateEntity instanceof BarcodeEntity)
									equivalent = ((BarcodeEntity) templateEntity).getValue().equals(((BarcodeEntity) basicEntity).getValue());
								else if (templateEntity instanceof RichTextEntity)
									equivalent = ((RichTextEntity) templateEntity).getValue().equals(((RichTextEntity) basicEntity).getValue());
								else
									equivalent = templateEntity.isVisuallyEquivalent(basicEntity);
							}
						}
					}
					if (!equivalent) {
						hasContent = true;
						break;
					}

				}
				if (!hasContent) continue;
			}
			labelNumbers.add(labelContent.getLabelNumber());
		}
		// The descending sort puts the highest number first. If labels 0 and 3 have content, the
		// value becomes 3; if none has content, it becomes 0.
		Collections.sort(labelNumbers);
		Collections.reverse(labelNumbers);
		if (labelNumbers.size() == 0)
			lastPrintableLabelNumber = 0;
		else
			lastPrintableLabelNumber = labelNumbers.get(0);
		// The result reports only the trailing removals; the printable number is recomputed even
		// when nothing was removed.
		return result;
	}

	/**
	 * Takes a label number, not a position, and gives null for a number with no content; with keys
	 * {0,2}, get(1) is null.
	 */
	@Override
	public LabelContent get(int index) {
		return contentsByNumber.get(index);
	}

	public LabelContentCollection() {
		super();
		preserveTrailingContent = false;
		// A TreeMap keeps values(), keySet() and lastKey() in ascending label order, which the
		// renumbering loops, getLabelQty and iteration rely on.
		contentsByNumber = new TreeMap<Integer, LabelContent>();
		lastPrintableLabelNumber = 0;
	}

	/**
	 * When true, removeEmptyContent removes nothing, and removeEmptyContents counts any label that
	 * holds a zone container as content.
	 */
	public boolean preserveTrailingContent;
	public boolean isPreserveTrailingContent() {
		return preserveTrailingContent;
	}
	public void setPreserveTrailingContent(boolean preserveTrailingContent) {
		this.preserveTrailingContent = preserveTrailingContent;
	}

	/*
	 * Data
	 */
	public TreeMap<Integer, LabelContent> contentsByNumber;
	/**
	 * The highest label number treated as printable; getPrintableLabelQty adds one. It is 0 both
	 * when nothing qualifies and when only label 0 has content.
	 */
	public int lastPrintableLabelNumber;

	public void refreshZOrder()
	{
		for (LabelContent p: contentsByNumber.values()) {
			p.getLabelEntities().refreshZOrder();
		}
	}

	public void sortByZOrder()
	{
		for (LabelContent p: contentsByNumber.values()) {
			p.getLabelEntities().sortByZOrder();
		}
	}

	public LabelContent CreateLabelContent(int labelNumber) {
		throw new NullPointerException();

	}

	/**
	 * Makes room at labelNumber by moving every label at or above it up one number, then stores
	 * new empty content there. Prepending each key builds a descending list, so the highest moves
	 * first into a free key: with keys {0,1,2} and labelNumber 1, 2 becomes 3, then 1 becomes 2.
	 */
	public void insertLabel(int labelNumber)
	{
		ArrayList<Integer> labelNumbers = new ArrayList<Integer>();
		Iterator<Integer> labelNumbersList = contentsByNumber.keySet().iterator();
		while (labelNumbersList.hasNext()) {
			Integer number = labelNumbersList.next();
			if (number >= labelNumber) {
				labelNumbers.add(0, number);
			}
		}
		for (Integer value : labelNumbers) {
			LabelContent labelContent = contentsByNumber.get(value);
			int newValue = value + 1;
			labelContent.setLabelNumber(newValue);
			contentsByNumber.remove(value);
			contentsByNumber.put(newValue, labelContent);
		}
		// lastPrintableLabelNumber stays unchanged only when inserting at 0 and no existing label
		// contains print entities, which includes an empty collection. Otherwise it grows by one,
		// for example from 2 to 3.
		boolean newContentIsPrintable = labelNumber == 0;
		if (newContentIsPrintable && contentsByNumber.size() > 0) {
			for (LabelContent labelContent : contentsByNumber.values()) {
				if (labelContent.getLabelEntities().containsPrintEntities()) {
					newContentIsPrintable = false;
					break;
				}
			}
		}
		if (!newContentIsPrintable) {
			++lastPrintableLabelNumber;
		}
		contentsByNumber.put(labelNumber, new LabelContent(labelNumber));
	}

	/**
	 * After sortByZOrder, index 0 is the back, so moving the entity there places it behind the
	 * others in that label. A missing label number or entity leaves everything unchanged.
	 */
	public void dropToBack(EntityBase entity, int labelNumber) {
		if (!contentsByNumber.containsKey(labelNumber))
			return;
		LabelContent labelContent = contentsByNumber.get(labelNumber);
		labelContent.getLabelEntities().sortByZOrder();
		if (labelContent.getLabelEntities().contains(entity)) {
			labelContent.getLabelEntities().remove(entity);
			labelContent.getLabelEntities().add(0, entity);
		}
	}

	/**
	 * Matches by id in every label, so each label holding an entity with that id moves it to the
	 * back; only those labels are re-sorted.
	 */
	public void dropToBack(EntityBase entity) {
		for (LabelContent labelContent : contentsByNumber.values()) {
			EntityBase entityBase = labelContent.getLabelEntities().findLabelEntity(entity.getId());
			if (entityBase != null) {
				labelContent.getLabelEntities().sortByZOrder();
				labelContent.getLabelEntities().remove(entityBase);
				labelContent.getLabelEntities().add(0, entityBase);
			}
		}
	}
	/**
	 * The end of the z-sorted list is the front, so appending the entity after removing it brings
	 * it to the top of that label.
	 */
	public void pullToFront(EntityBase entity, int labelNumber) {
		if (!contentsByNumber.containsKey(labelNumber))
			return;
		LabelContent labelContent = contentsByNumber.get(labelNumber);
		labelContent.getLabelEntities().sortByZOrder();
		if (labelContent.getLabelEntities().contains(entity)) {
			labelContent.getLabelEntities().remove(entity);
			labelContent.getLabelEntities().add(entity);
		}
	}

	public void pullToFront(EntityBase entity) {
		for (LabelContent labelContent : contentsByNumber.values()) {
			EntityBase ety = labelContent.getLabelEntities().findLabelEntity(entity.getId());
			if (ety != null) {
				labelContent.getLabelEntities().sortByZOrder();
				labelContent.getLabelEntities().remove(ety);
				labelContent.getLabelEntities().add(ety);
			}
		}
	}
	/**
	 * Looks in the zone with zoneId in every label. zone.removeLabelEntity is called only where
	 * the child's id is found, and the results are OR-ed, so the method returns true if any label
	 * lost it.
	 */
	public boolean removeLabelEntity(EntityBase child, UUID zoneId)
	{
		boolean result = false;
		for (LabelContent labelContent : contentsByNumber.values()) {
			ZoneContainerEntity zone = labelContent.getLabelEntities().findZoneContainer(zoneId);
			if (zone != null) {
				if (zone.getLabelEntities().findLabelEntity(child.getId()) != null)
					result |= zone.removeLabelEntity(child);
			}
		}
		return result;
	}

	/**
	 * Returns false when the label number or the zone is missing; otherwise it returns the zone's
	 * own result.
	 */
	public boolean removeLabelEntity(EntityBase child, int labelNumber, UUID zoneId)
	{
		if (!contentsByNumber.containsKey(labelNumber))
			return false;
		LabelContent labelContent = contentsByNumber.get(labelNumber);

		ZoneContainerEntity zone = labelContent.getLabelEntities().findZoneContainer(zoneId);
		if (zone != null) {
			return zone.removeLabelEntity(child);
		}
		return false;
	}

	/**
	 * Removes only from the label's own entity list, not from inside its zones.
	 */
	public boolean removeLabelEntity(EntityBase entity, int labelNumber)
	{
		if (contentsByNumber.containsKey(labelNumber)) {
			return contentsByNumber.get(labelNumber).getLabelEntities().remove(entity);
		}
		return false;
	}

	/**
	 * The |= keeps the loop going after the first success, so the entity is removed from every
	 * label that holds it.
	 */
	public boolean removeLabelEntity(EntityBase entity)
	{
		boolean result = false;
		for (LabelContent labelContent : contentsByNumber.values()) {
			result |= labelContent.getLabelEntities().remove(entity);
		}
		return result;
	}

	/**
	 * oldItems and newItems are read as parallel: each entity is replaced by the element of
	 * newItems at that entity's index in oldItems, and the label's order is kept. The replacements
	 * are buffered because the label's list is cleared before it is refilled.
	 */
	public void replaceLabelEntities(EntityCollection oldItems, EntityCollection newItems)
	{
		ArrayList<EntityBase> entities = new ArrayList<EntityBase>();
		for (LabelContent labelContent : contentsByNumber.values()) {
			entities.clear();
			Iterator<EntityBase> iterator = labelContent.getLabelEntities().iterator();
			while (iterator.hasNext()) {
				EntityBase basicEntity = iterator.next();
				entities.add(newItems.get(oldItems.indexOf(basicEntity)));
			}
			labelContent.getLabelEntities().clear();
			Iterator<EntityBase> iterator2 = entities.iterator();
			while(iterator2.hasNext()) {
				EntityBase entity = iterator2.next();
				labelContent.getLabelEntities().add(entity);
			}
		}
	}

	/**
	 * Builds the LabelRange from the numbers of labels holding an entity with that id, added in
	 * ascending order.
	 */
	public LabelRange findLabelEntity(EntityBase pItem)
	{
		LabelRange labels = new LabelRange();

		for (LabelContent labelContent : contentsByNumber.values()) {
			if (labelContent.getLabelEntities().findLabelEntity(pItem.getId()) != null)
				labels.addLabel(labelContent.getLabelNumber());
		}

		return labels;
	}

	public List<LabelContent> findLabelEntityContents(EntityBase entity)
	{
		ArrayList<LabelContent> labelContents = new ArrayList<LabelContent>();
		for (LabelContent labelContent : contentsByNumber.values()) {
			if (labelContent.getLabelEntities().findLabelEntity(entity.getId()) != null)
				labelContents.add(labelContent);
		}
		return labelContents;
	}

	/**
	 * Builds the same LabelRange in the same way as findLabelEntity.
	 */
	public LabelRange getLabelRange(EntityBase pItem)
	{
		LabelRange labels = new LabelRange();

		for (LabelContent labelContent : contentsByNumber.values()) {
			if (labelContent.getLabelEntities().findLabelEntity(pItem.getId()) != null)
				labels.addLabel(labelContent.getLabelNumber());
		}

		return labels;
	}

	/**
	 * Searches only the children of zone containers and returns the zone id from the
	 * lowest-numbered label that matches, or null if none does.
	 */
	public UUID findZoneIdByLabelEntity(EntityBase pItem)
	{
		for (LabelContent labelContent : contentsByNumber.values()) {
			for (ZoneContainerEntity zone : labelContent.getLabelEntities().getEntitiesOfClass(ZoneContainerEntity.class)) {
				EntityBase entity = zone.getLabelEntities().findLabelEntity(pItem.getId());
				if (entity != null) {
					return zone.getZoneId();
				}
			}
		}

		return null;
	}

	/**
	 * Removes labels that are empty or hold only read-only template objects, then sets
	 * lastPrintableLabelNumber to the last label with other content.
	 */
	public boolean removeEmptyContent(boolean ignoreTemplateObjects)
	{
		ArrayList<LabelContent> labelContentsToRemove = new ArrayList<LabelContent>();
		LabelContent lastNonEmptyLabelContent = null;
		Iterator<LabelContent> iterator = iterator();

		while (iterator.hasNext()) {
			LabelContent labelContent = iterator.next();
			// Iteration is ascending, so lastNonEmptyLabelContent ends as the highest
			// non-candidate label at or below the current printable number.
			if (labelContent.getLabelEntities().size() == 0 || labelContent.getLabelEntities().containsOnlyReadOnlyTemplateObjects()) {
				labelContentsToRemove.add(labelContent);
				continue;
			}
			if (labelContent.getLabelNumber() <= lastPrintableLabelNumber) {
				lastNonEmptyLabelContent = labelContent;
			}
		}

		boolean result = false;
		Iterator<LabelContent> iterator2 = labelContentsToRemove.iterator();
		while (iterator2.hasNext()) {
			LabelContent labelContent = iterator2.next();
			// Candidates with a wiremark are always kept, and preserveTrailingContent keeps every
			// candidate.
			if (labelContent.hasWiremark())
				continue;
			if (preserveTrailingContent)
				continue;
			// Because && binds tighter than ||, empty labels are always removed. Template-only
			// labels are removed only when ignoreTemplateObjects is set and they lie above the
			// last non-empty label, or no such label exists. With the last non-empty label at 2
			// and template-only labels at 1 and 4, only label 4 is removed.
			if (labelContent.getLabelEntities().size() == 0 || ignoreTemplateObjects && labelContent.getLabelEntities().containsOnlyReadOnlyTemplateObjects()
					&& (lastNonEmptyLabelContent == null || labelContent.getLabelNumber() > lastNonEmptyLabelContent.getLabelNumber())) {
				remove(labelContent);
				result = true;
			}
		}

		// This runs even when nothing was removed, so it can lower or raise the stored value.
		if (lastNonEmptyLabelContent == null)
			lastPrintableLabelNumber = 0;
		else
			lastPrintableLabelNumber = lastNonEmptyLabelContent.getLabelNumber();
		return result;
	}

	/**
	 * Gaps count toward the quantity: with keys {0,3} the result is 4.
	 */
	public int getLabelQty()
	{
		if (contentsByNumber.isEmpty())
			return 0;
		return contentsByNumber.get(contentsByNumber.lastKey()).getLabelNumber() + 1;
	}

	public int getLastPrintableLabelNumber() { return lastPrintableLabelNumber; }
	public int getPrintableLabelQty() { return lastPrintableLabelNumber + 1; }

	public void setLastPrintableLabelNumber(int pNbr) { lastPrintableLabelNumber = pNbr; }

	@Override
	public LabelContentCollection clone() {

		// super.clone copies fields shallowly, including the map reference. A new map of cloned
		// LabelContent objects keeps the copy from sharing the map with this collection.
		LabelContentCollection labelContentCollection = (LabelContentCollection)super.clone();
		labelContentCollection.setLastPrintableLabelNumber(getLastPrintableLabelNumber());
		labelContentCollection.setPreserveTrailingContent(isPreserveTrailingContent());
		labelContentCollection.contentsByNumber = new TreeMap<>();
		for (Map.Entry<Integer, LabelContent> entry : contentsByNumber.entrySet()) {
			labelContentCollection.contentsByNumber.put(entry.getKey(), entry.getValue().clone());
		}
		return labelContentCollection;
	}

	/*
	 * ReadOnly property:
	 */
	public boolean readOnly;
	public boolean isReadOnly() { return readOnly; }
	public void setReadOnly(boolean value)
	{
		readOnly = value;
	}

	/**
	 * Returns the existing content or creates and stores empty content for that number;
	 * lastPrintableLabelNumber is left unchanged.
	 */
	public LabelContent prepareLabelContent(int labelNumber)
	{
		LabelContent labelContent = find(labelNumber);
		if (labelContent == null) {
			labelContent = new LabelContent(labelNumber);
			contentsByNumber.put(labelNumber, labelContent);
		}
		return labelContent;
	}

	public LabelContent find(int labelNumber) {
		if (contentsByNumber.containsKey(labelNumber))
			return contentsByNumber.get(labelNumber);
		return null;
	}

	@Override
	public void add(int index, LabelContent element) {
		// The index is used as the key and replaces any content already stored there; the
		// element's own label number is not checked.
		contentsByNumber.put(index, element);
	}
	@Override
	public boolean add(LabelContent element) {
		// Content is keyed by its own label number, and a second content with the same number
		// throws.
		if (contentsByNumber.containsKey(element.getLabelNumber()))
			throw new UnsupportedOperationException();
		contentsByNumber.put(element.getLabelNumber(), element);
		return true;
	}

	@Override
	public boolean addAll(int index, Collection<? extends LabelContent> c) {
		return false;
	}

	@Override
	public boolean addAll(Collection<? extends LabelContent> c) {
		return false;
	}

	@Override
	public void clear() {
		// Clearing also resets the printable number, so a cleared collection reports one printable
		// label.
		contentsByNumber.clear();
		setLastPrintableLabelNumber(0);
	}

	@Override
	public boolean contains(Object o) {
		if (o instanceof LabelContent) {
			LabelContent labelContent = (LabelContent) o;
			// Only the same instance stored under its label number matches; an equal but distinct
			// object gives false.
			return contentsByNumber.containsKey(labelContent.getLabelNumber()) && contentsByNumber.get(labelContent.getLabelNumber()) == (LabelContent)o;
		}
		return false;
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return false;
	}

	@Override
	public int indexOf(Object o) {
		return 0;
	}

	@Override
	public boolean isEmpty() {
		return contentsByNumber.isEmpty();
	}

	@Override
	public Iterator<LabelContent> iterator() {
		return contentsByNumber.values().iterator();
	}

	@Override
	public int lastIndexOf(Object o) {
		return 0;
	}

	@Override
	public ListIterator<LabelContent> listIterator() {
		// The iterator walks a snapshot, so changes made through it never reach the map.
		return new ArrayList<>(contentsByNumber.values()).listIterator();
	}

	@Override
	public ListIterator<LabelContent> listIterator(int index) {
		return null;
	}

	@Override
	public LabelContent remove(int index) {
		// The index is a label number. remove(key, value) takes out only that exact mapping, and
		// the method returns null when the number is absent.
		LabelContent labelContent = contentsByNumber.get(index);
		contentsByNumber.remove(index, labelContent);
		return labelContent;
	}

	@Override
	public boolean remove(Object o) {
		if (!(o instanceof LabelContent)) {
			return false;
		}
		LabelContent labelContent = (LabelContent)o;
		// Only the exact instance stored under its own label number is removed.
		if (contentsByNumber.containsKey(labelContent.getLabelNumber()) && contentsByNumber.get(labelContent.getLabelNumber()) == (LabelContent)o && contentsByNumber.remove(labelContent.getLabelNumber()) != null)
			return true;
		return false;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return false;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return false;
	}

	@Override
	public LabelContent set(int index, LabelContent element) {
		// Stores under the label number given and returns the previous content, or null if there
		// was none.
		return contentsByNumber.put(index, element);
	}

	@Override
	public Spliterator<LabelContent> spliterator() {
		return contentsByNumber.values().spliterator();
	}

	@Override
	public int size() {
		return contentsByNumber.size();
	}

	@Override
	public List<LabelContent> subList(int fromIndex, int toIndex) {
		return null;
	}

	@Override
	public Object[] toArray() {
		return contentsByNumber.values().toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return contentsByNumber.values().toArray(a);
	}

}
