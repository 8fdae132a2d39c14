/*
 * Lays out the zone containers of a label design after text changes. updateZoneContainers, reached
 * through the two BWS overloads, walks every region in two passes. First, for each zone id in the
 * region's first label content, it formats the first non-empty container with that id found in any
 * content. Then, for each label content, it moves the containers to the printable zone positions
 * from LabelPartInfo and formats them all. formatZoneContainer does the per-container work:
 * cleaning duplicate lines, sizing each rich text item to the container and arranging the items.
 */
package com.garderio.printengine.helpers;

import android.util.Log;

import com.garderio.printengine.common.TextMetrics;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.labelpartsdb.ZoneInfo;
import com.garderio.printengine.renderers.ExtensionMethods;
import com.garderio.printengine.renderers.textrendering.CommonTextHelper;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;
import com.garderio.printengine.udf.enumerations.TextWrapping;
import com.garderio.printengine.udf.enumerations.VerticalAlignment;
import com.garderio.printengine.udf.extensionMethods.CompatibilityZoneContainerExtensions;
import com.garderio.printengine.udf.extensionMethods.RichTextEntityExtensions;
import com.garderio.printengine.udf.extensionMethods.ZoneContainerExtension;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

public class UpdateZoneContainerEntitiesHelper {

    /**
     * Updates each zone container to reflect text changes.
     * Also Use the Position of the ZoneInfo objects to position the LabelEntity Objects.
     * Note: Only Works with BWS Labels.
     *
     * @param design descriptor of the design we are updating
     * @param info   Label part info for pass in.
     */
    public static void UpdateZoneContainerEntitiesForBWS(Design design, LabelPartInfo info, boolean ignoreOverrideLength) {
        // Same as the four-argument overload with useexactLineNumbers false, so no container's
        // fixed-size flag is touched.
        UpdateZoneContainerEntitiesForBWS(design, info,ignoreOverrideLength,false);
    }

    /**
     * Updates each zone container to reflect text changes.
     * Also Use the Position of the ZoneInfo objects to position the LabelEntity Objects.
     * Note: Only Works with BWS Labels.
     *
     * @param design descriptor of the design we are updating
     * @param info   Label part info for pass in.
     */
    public static void UpdateZoneContainerEntitiesForBWS(Design design, LabelPartInfo info, boolean ignoreOverrideLength, boolean useexactLineNumbers) {
        // Passes every argument through unchanged.
        updateZoneContainers(design, info,ignoreOverrideLength,useexactLineNumbers);
    }

    /**
     * Updates each zone container to reflect text changes.
     * Also Use the Position of the ZoneInfo objects to position the LabelEntity Objects.
     * Note: Only Works with BWS Labels.
     *
     * @param design descriptor of the design we are updating
     * @param info   Label part info for pass in.
     */
    public static void updateZoneContainers(Design design, LabelPartInfo info, boolean ignoreOverrideLength, boolean useexactLineNumbers) {
        if (design == null) {
            throw new IllegalArgumentException("Design passed in cannot be null.");
        }

        // Gathers containers from the first region's own label entities only as an early-exit
        // test: when that region has none, no region of the design is processed.
        List<ZoneContainerEntity> zoneContainers = design.getRegions()
                .firstElement()
                .getLabelEntities()
                .stream()
                .filter(ZoneContainerEntity.class::isInstance)
                .map(ZoneContainerEntity.class::cast)
                .collect(Collectors.toList());
        if (zoneContainers.size() == 0) {
            return;
        }

        LabelContent DefaultContent = design.getRegions().firstElement().getLabelContents().get(0);
        // Because && binds tighter than ||, this reads (content present && no override length &&
        // !ignoreOverrideLength) || useexactLineNumbers. With useexactLineNumbers true the result
        // is true whatever the content holds.
        boolean IsFixedSize = DefaultContent != null && DefaultContent.getOverrideLabelLength() == null && !ignoreOverrideLength || useexactLineNumbers;

        // Update the widths of all label text.
        for (Region region : design.getRegions()) {
            // Holds one entry per zone id of this region: the container formatted for it, or null
            // when no content holds a non-empty container with that id.
            ArrayList<ZoneContainerEntity> PreviousContent = new ArrayList<ZoneContainerEntity>();
            if (region.getLabelContents().size() > 0) {
                // Zone ids come from the region's first label content, in entity order.
                List<UUID> ZoneIds = region.getLabelContents()
                        .get(0)
                        .getLabelEntities()
                        .stream()
                        .filter(ZoneContainerEntity.class::isInstance).map(a-> (ZoneContainerEntity)a)
                        .map(ZoneContainerEntity::getZoneId)
                        .collect(Collectors.toList());

                // For each id, scans the contents in order and stops at the first one holding a
                // container with that id and at least one entity.
                for(UUID id : ZoneIds){
                    LabelContent pc = null;
                    for(LabelContent content : region.getLabelContents() ) {
                        if (pc != null) {
                            break;
                        }
                        for(EntityBase b : content.getLabelEntities()) {
                            if (b instanceof ZoneContainerEntity) {
                                if (Objects.equals(((ZoneContainerEntity)b).getZoneId(), id) && ((ZoneContainerEntity)b).getLabelEntities().size() > 0) {
                                    pc = content;
                                    break;
                                }
                            }
                        }
                    }
                    // entityContent is found again in pc by the same test that chose pc, so it is
                    // not null here.
                    if (pc != null) {
                        ZoneContainerEntity entityContent = null;
                        for(Object b : pc.getLabelEntities().stream()
                                .filter(ZoneContainerEntity.class::isInstance).map(a-> (ZoneContainerEntity)a).collect(Collectors.toList())) {
                            if (b instanceof ZoneContainerEntity) {
                                if (Objects.equals(((ZoneContainerEntity) b).getZoneId(), id) && ((ZoneContainerEntity) b).getLabelEntities().size() > 0) {
                                    entityContent = (ZoneContainerEntity)b;
                                    break;
                                }
                            }
                        }
                        // The flag is only written when exact line numbers are requested, and in
                        // that case IsFixedSize is true.
                        if(useexactLineNumbers)
                            entityContent.setIsFixedSize(IsFixedSize);
                        formatZoneContainer(entityContent);
                        PreviousContent.add(entityContent);
                    } else {
                        // No content holds a populated container for this zone, so only a log line
                        // and a null placeholder are produced.
                        Log.d(" :( ", "Looks like you have to enable this ugly section of code :( :( :( :( :( :( :( :( :( :( :( :( :( :( :( ");

                        PreviousContent.add(null);
                    }

                }
            }
            // Second pass over every label content of the region, including the one already
            // handled above.
            List<LabelContent> entities = region.getLabelContents().stream().collect(Collectors.toList());
            ArrayList<ZoneContainerEntity> NextContent = new ArrayList<ZoneContainerEntity>();
            for (LabelContent labelContent : entities) {
                ArrayList<ZoneContainerEntity> zoneContainerEntity = (ArrayList<ZoneContainerEntity>) labelContent.getLabelEntities().stream().filter(a -> a instanceof ZoneContainerEntity).map(a -> (ZoneContainerEntity) a).collect(Collectors.toList());
                // Moves the containers to their zone positions before formatting, so formatting
                // works from the zone's top-left.
                positionEntitiesInZones(zoneContainerEntity, info);
                for (ZoneContainerEntity containerEntity : zoneContainerEntity) {
                    if (info != null && info.getZones().size() > 1) {
                        Log.d(" :( ", "Looks like you have to enable this section of code :( :( :( :( :( :( :( :( :( :( :( :( :( :( :( ");

                    }
                    if(useexactLineNumbers)
                        containerEntity.setIsFixedSize(IsFixedSize);

                    // Empty containers are still formatted; the log is the only extra effect.
                    if(containerEntity.getLabelEntities().size()==0){
                        Log.d(" :( ", "Looks like you have to enable this other section of code :( :( :( :( :( :( :( :( :( :( :( :( :( :( :( ");
                    }
                    // Containers formatted in the first pass are formatted again here, since they
                    // belong to one of these contents.
                    formatZoneContainer(containerEntity);
                    // Drops the earlier entry with the same zone id before appending this one.
                    // With no match, remove(null) drops the first null placeholder instead; for
                    // example [A(z1), null] with a z2 container becomes [A, C].
                    PreviousContent.remove(PreviousContent.stream().filter(a->a != null && Objects.equals(a.getZoneId(), containerEntity.getZoneId())).findFirst().isPresent()? PreviousContent.stream().filter(a->a != null && Objects.equals(a.getZoneId(), containerEntity.getZoneId())).findFirst().get():null);
                    PreviousContent.add(containerEntity);

                }
            }
            if(NextContent.size()>0){

                Log.d(" :( ", "Looks like you have to enamble region.RemoveLabelEntites :( :( :( :( :( :( :( :( :( :( :( :( :( :( :( ");
            }
        }
    }

    /**
     * Runs in a fixed order: duplicate-line cleanup, then per-item parent, alignment and size,
     * then line-number assignment, alignment moves and arrangement. Arrangement needs the sizes
     * set in the loop.
     */
    public static void formatZoneContainer(ZoneContainerEntity selectedZoneContainer){
        ZoneContainerExtension.RemoveEmptyDuplicateLines(selectedZoneContainer);
        // Renumbers only when duplicates remain after the empty ones have been removed.
        if(ZoneContainerExtension.ContainsDuplicateLines(selectedZoneContainer))
            ZoneContainerExtension.RenumberLines(selectedZoneContainer);
        // Iterates over a collected list of the container's RichTextEntity items; other entity
        // types are not touched.
        for(RichTextEntity textItem : selectedZoneContainer.getLabelEntities().stream().filter(a->a instanceof RichTextEntity).map(a->(RichTextEntity)a).collect(Collectors.toList())){

            // If either the parent is missing or the item is not preserved on empty text, both are
            // set, so the item stays attached to this container even when its text is empty.
            if(textItem.getParent()==null||!textItem.isPreservedOnEmptyText()) {
                textItem.setParent(selectedZoneContainer);
                textItem.setPreservedOnEmptyText(true);
            }

            if ( textItem.getVerticalAlignment() != selectedZoneContainer.getVerticalAlignment() )
            {
                textItem.setVerticalAlignment(selectedZoneContainer.getVerticalAlignment());
            }

            // Measured without wrapping; metrics stays null if the calculation throws, and is read
            // only when the height is still zero below.
            TextMetrics metrics = null;
            try {
                metrics = CommonTextHelper.CalculateTextMetrics(textItem.getValue(), TextWrapping.NoWrap,null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            textItem.setWrapedText(true);
            RichTextEntityExtensions.SetRichTextBoundsForZoneContainer(textItem);

            // Items are never narrower than the container's rotated bounds: a 1.2 in item in a 2.0
            // in wide container becomes 2.0 in, and a 2.5 in item keeps 2.5 in.
            textItem.setWidth(Math.max(textItem.getWidth(), ZoneContainerExtension.RotatedBoundsInInches(selectedZoneContainer).getWidth()));
            // When the bounds step left the height at zero, the measured text height in dots is
            // converted to inches.
            if(textItem.getHeight() ==  0 ) {
                textItem.setHeight(ExtensionMethods.DotsToInches(metrics.getHeight()));
            }
        }
        // Runs after every item has its size, so line assignment sees final widths and heights.
        ZoneContainerExtension.AssignEntitiesToMatchLineNumbers(selectedZoneContainer);

        // Only bottom alignment needs entities moved before arranging.
        if (selectedZoneContainer.getVerticalAlignment() == VerticalAlignment.Bottom)
        {
            CompatibilityZoneContainerExtensions.MoveEntitiesForBottomAndTopAlignment(selectedZoneContainer);
        }

        ZoneContainerExtension.ArrangeTextItems(selectedZoneContainer);


        // only modify the text for labels that do not support fixed line counts.
        if (!selectedZoneContainer.isWiremark() &&
                !selectedZoneContainer.IsFixedLineCountImplemented()) {

            // Synchronize the line count of all RichText items within the ZoneContainerEntity.
            if (CompatibilityZoneContainerExtensions.CompatibilityAddRemoveLinesToStackedText(selectedZoneContainer,
                    false,
                    false,
                    false))
            {
                // changes were made to the layout, let's reformat.
                ZoneContainerExtension.ArrangeTextItems(selectedZoneContainer);
            }

        }
    }

    /**
     * A null info leaves every container where it is. For each printable zone, the first container
     * whose zone id matches is moved to the zone's top-left corner. Zones without a container, and
     * containers without a zone, are left unchanged.
     */
    public static void positionEntitiesInZones(ArrayList<ZoneContainerEntity> zoneContainerEntity, LabelPartInfo info) {
        if (info == null) return;
        List<ZoneInfo> zone = LabelPartInfo.GetPrintableZoneBoundsInInchesForLabelContent(info).stream().collect(Collectors.toList());
        for(ZoneInfo zoneInfo : zone) {
            ZoneContainerEntity selectedZone = null;
            // The filter runs twice, once to test and once to fetch, both with the same match
            // rule.
            if (zoneContainerEntity.stream().filter(a -> Objects.equals(a.getZoneId(), zoneInfo.getZoneID())).findFirst().isPresent()) {
                selectedZone = zoneContainerEntity.stream().filter(a -> Objects.equals(a.getZoneId(), zoneInfo.getZoneID())).findFirst().get();
            }
            if (selectedZone != null) {
                 selectedZone.setPosition(zoneInfo.getBounds().getTopLeft());
            }
        }
    }

}
