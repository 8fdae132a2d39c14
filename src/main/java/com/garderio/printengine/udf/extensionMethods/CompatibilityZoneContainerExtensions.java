/*
 * Keeps the text lines of a zone container matched to the container's height and vertical
 * alignment. CompatibilityAddRemoveLinesToStackedText sends centered containers to
 * TrimOrFillLinesForCenter and top or bottom ones to FillAndTrimLinesForBottomOrTop. Both add
 * blank lines built by CloneTextLine and drop lines that no longer fit; GetOverflowingEmptyLines
 * picks the empty lines that spill past the height. MoveEntitiesForBottomAndTopAlignment reorders
 * the list so the used lines sit at the top or the bottom. Each method that edits the list ends
 * with ZoneContainerExtension.RenumberLines, so line numbers follow list order afterwards.
 */
package com.garderio.printengine.udf.extensionMethods;

import android.text.TextUtils;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.udf.EntityCollection;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.databinding.UdfDataScheme;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;
import com.garderio.printengine.udf.enumerations.VerticalAlignment;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CompatibilityZoneContainerExtensions {
    /**
     * Fills the zone container with empty lines up to its height and removes empty lines that overflow it,
     * for top or bottom vertical alignment.
     *
     * @return a value indicating whether any lines were removed
     */
    public static boolean FillAndTrimLinesForBottomOrTop(ZoneContainerEntity zoneContainerEntity, boolean preserveExisting) {
        // Centered containers add lines in pairs instead, through TrimOrFillLinesForCenter.
        if (zoneContainerEntity.getVerticalAlignment() == VerticalAlignment.Center) {
            throw new IllegalArgumentException("This method should not be called for vertical centering.");
        }

        ArrayList linesToRemove = new ArrayList();

        Rect bounds = ZoneContainerExtension.RotatedBoundsInInches(zoneContainerEntity);
        double totalBounds = ZoneContainerExtension.GetTotalLineBounds(zoneContainerEntity);
        // The list must hold at least one line, because its last entry sets the height used to
        // count the lines to add.
        double lineHeight = zoneContainerEntity.getLabelEntities().get(zoneContainerEntity.getLabelEntities().size() - 1).getHeight();

        // Number of lines of the last line's height that still fit into the container
        int fillLines = (int) java.lang.Math.floor((bounds.getHeight() - totalBounds) / lineHeight);

        boolean changesOccured = false;

        // With a 2.0 in container, 1.2 in of lines and a 0.25 in last line, fillLines is
        // floor(3.2) = 3, so three lines are added. When the lines already exceed the height the
        // count is negative and the loop does not run.
        for (int fillLine = 0; fillLine < fillLines; fillLine++) {
            // The seed is read from the end of the list on every pass, so a line added by an
            // earlier pass can become the next seed.
            RichTextEntity newLine = CloneTextLine(zoneContainerEntity,
                    (RichTextEntity) zoneContainerEntity.getLabelEntities().get(zoneContainerEntity.getLabelEntities().size() - 1));
            Point position;
            // Bottom alignment without preserveExisting grows upward instead: the first line is
            // cloned and the copy is placed one line height above it, so blank space is added over
            // the content.
            if (zoneContainerEntity.getVerticalAlignment() == VerticalAlignment.Bottom && !preserveExisting) {
                newLine = CloneTextLine(zoneContainerEntity,
                        (RichTextEntity) zoneContainerEntity.getLabelEntities().get(0));
                position = new Point(newLine.getPosition().getX(), newLine.getPosition().getY() - newLine.getHeight());
            } else {
                position = new Point(newLine.getPosition().getX(), newLine.getPosition().getY() + newLine.getHeight());
            }

            // The copy is stripped of picklist, placeholder and prompt markers and its text is
            // cleared, so it starts as a blank line.
            newLine.setPosition(position);
            newLine.removeBoolProperty("HAS_PICKLIST");
            newLine.removeBoolProperty("Placeholder");
            newLine.removeStringProperty("TEMPLATE_PROMPT");
            newLine.setDataSchemeId(new UUID(0L, 0L));
            newLine.getValue().setText("");
            newLine.setPreservedOnEmptyText(true);
            // Lines appended below get the seed's number plus one and lines added above get 0.
            // These numbers are provisional, because RenumberLines runs at the end.
            if (zoneContainerEntity.getVerticalAlignment() == VerticalAlignment.Top || preserveExisting) {
                newLine.setLineNumber(newLine.getLineNumber() + 1);
            } else {
                newLine.setLineNumber(0);
            }

            zoneContainerEntity.addLabelEntity(newLine);
        }

        // Wiremark containers keep their overflowing empty lines
        if (!zoneContainerEntity.isWiremark()) {
            /// Trim
            linesToRemove = GetOverflowingEmptyLines(zoneContainerEntity);
        }

        // Bottom alignment with preserveExisting keeps every line, including empty ones past the
        // height.
        if (zoneContainerEntity.getVerticalAlignment() == VerticalAlignment.Bottom && preserveExisting) {
            linesToRemove.clear();
        }

        // The result reports only overflow: it is true whenever overflowing lines were found, even
        // if the guard below keeps them. Lines added by the fill loop do not set it.
        if (linesToRemove.size() > 0) {
            changesOccured = true;
        }

        for (Object line : linesToRemove) {
            // At least one line is always left in the container.
            if (zoneContainerEntity.getLabelEntities().size() > 1) {
                zoneContainerEntity.getLabelEntities().remove(line);
            }
        }

        ZoneContainerExtension.RenumberLines(zoneContainerEntity);

        zoneContainerEntity.isWiremark();

        return changesOccured;
    }

    /**
     * Makes a blank copy of seedLine for the given container. The copy is reparented to the
     * container and its region, has wrapping on and resizing off, and has its property collections
     * and text cleared. Its width and rendered line-mode width are set to the container's rotated
     * width.
     */
    public static RichTextEntity CloneTextLine(ZoneContainerEntity zoneContainerEntity, RichTextEntity seedLine) {
        if (seedLine == null) {
            throw new IllegalArgumentException("richTextEntity cannot be null");
        }
        RichTextEntity clonedLine = seedLine.clone();
        clonedLine.setParent(zoneContainerEntity);
        clonedLine.setParentRegion(zoneContainerEntity.getParentRegion());
        clonedLine.setWrapedText(true);
        clonedLine.setCanResize(false);
        // This check runs before the property collections are cleared.
        if (EntityBase.IsPlaceholderOrHasPickList(clonedLine))
            clonedLine.setHintText(new RichTextDocument());
        clonedLine.ClearAllPropertyCollections();
        clonedLine.getValue().setText("");
        clonedLine.setWidth(ZoneContainerExtension.RotatedBoundsInInches(zoneContainerEntity).getWidth());

        // Copies in wiremark containers keep the seed's data scheme id, while copies in other
        // containers get the all-zero UUID.
        if (!zoneContainerEntity.isWiremark()) {
            clonedLine.setDataSchemeId(new UUID(0L, 0L));
        }

        clonedLine.setRenderedWidthInLinemode(ZoneContainerExtension.RotatedBoundsInInches(zoneContainerEntity).getWidth());

        return clonedLine;
    }

    /**
     * A wiremark container with printing disabled is left as it is and reports false. Centered
     * containers receive enableDigitalRendering as the flag that keeps empty lines, and top or
     * bottom containers receive preserveTopOrBottomEmptyLines.
     */
    public static boolean CompatibilityAddRemoveLinesToStackedText(ZoneContainerEntity zoneContainerEntity, boolean enableDigitalRendering, boolean isPrintEnabled, boolean preserveTopOrBottomEmptyLines) {
        if (zoneContainerEntity.isWiremark() && !isPrintEnabled) return false;
        if (zoneContainerEntity.getVerticalAlignment() == VerticalAlignment.Center)
            return TrimOrFillLinesForCenter(zoneContainerEntity, enableDigitalRendering);

        return FillAndTrimLinesForBottomOrTop(zoneContainerEntity, preserveTopOrBottomEmptyLines);
    }

    public static void MoveEntitiesForBottomAndTopAlignment(ZoneContainerEntity zoneContainerEntity) {
        MoveEntitiesForBottomAndTopAlignment(zoneContainerEntity, false);
    }

    /**
     * Builds the wanted order in sorted, treating the indices from GetFirstUsedLine and
     * GetLastUsedLine as list positions. It then moves each container line to its index in that
     * order.
     */
    public static void MoveEntitiesForBottomAndTopAlignment(
            ZoneContainerEntity zoneContainerEntity,
            boolean isOverflow) {
        int lastUsedLine = ZoneContainerExtension.GetLastUsedLine(zoneContainerEntity);
        int firstUsedLine = ZoneContainerExtension.GetFirstUsedLine(zoneContainerEntity);
        int lastLineIndex = zoneContainerEntity.getLabelEntities().size() - 1;

        EntityCollection sorted = new EntityCollection();

        // Overflow ignores the alignment and uses the same order as Top.
        if (isOverflow) {
            for (int i = 0; i <= firstUsedLine - 1; i++) {
                sorted.add(zoneContainerEntity.getLabelEntities().get(i));
            }

            for (int i = lastUsedLine; i >= firstUsedLine; i--) {
                sorted.insertElementAt(zoneContainerEntity.getLabelEntities().get(i), 0);
            }
        } else {
            switch (zoneContainerEntity.getVerticalAlignment()) {
                // Bottom: the lines after the last used line move to the front, keeping their
                // order. With 5 lines and lastUsed 2, sorted becomes [3, 4, 0, 1, 2], which pushes
                // the content down.
                case Bottom:
                    for (int i = 0; i <= lastUsedLine; i++) {
                        sorted.add(zoneContainerEntity.getLabelEntities().get(i));
                    }

                    for (int i = lastLineIndex; i > lastUsedLine; i--) {
                        sorted.insertElementAt(zoneContainerEntity.getLabelEntities().get(i), 0);
                    }
                    break;
                // Top: the used range moves ahead of the empty lines before it. Lines after
                // lastUsed are not in sorted and stay at the end, so with 5 lines and a used range
                // of 2 to 3 the result is [2, 3, 0, 1, 4].
                case Top:
                    for (int i = 0; i <= firstUsedLine - 1; i++) {
                        sorted.add(zoneContainerEntity.getLabelEntities().get(i));
                    }

                    // Inserting from lastUsed down to firstUsed, each at index 0, leaves the range
                    // in ascending order.
                    for (int i = lastUsedLine; i >= firstUsedLine; i--) {
                        sorted.insertElementAt(zoneContainerEntity.getLabelEntities().get(i), 0);
                    }
                    break;
                // Center and any other alignment build no order, so only the renumbering takes
                // effect.
                default:
                    break;
            }
        }

        // Move each line of the container to its position in the sorted order
        for (Object sortedItem : sorted) {
            EntityBase sortedEntity = (EntityBase) sortedItem;
            // Both the target index and the match use equals, so two equal lines would both
            // resolve to their first occurrence.
            int targetIndex = sorted.indexOf(sortedEntity);
            EntityBase existingEntity = null;
            if (zoneContainerEntity.getLabelEntities().stream().filter(lineEntity -> lineEntity.equals(sortedEntity)).findFirst().isPresent()) {
                existingEntity = zoneContainerEntity.getLabelEntities().stream().filter(lineEntity -> lineEntity.equals(sortedEntity)).findFirst().get();
            }
            if (existingEntity != null) {
                // Each line is removed and then reinserted at its target; the lines already placed
                // sit before it, so every move fixes one more leading position.
                zoneContainerEntity.getLabelEntities().remove(existingEntity);
                zoneContainerEntity.getLabelEntities().insertElementAt(existingEntity, targetIndex);
            }
        }

        ZoneContainerExtension.RenumberLines(zoneContainerEntity);
    }

    /**
     * Removes lines outside of the used range, inclusive.
     *
     * @param zoneContainerEntity the zone container object to remove lines outside of the used range from
     * @return a value indicating whether any lines were removed
     */
    public static boolean RemoveLinesOutsideUsedRange(ZoneContainerEntity zoneContainerEntity) {
        // Only centered containers are trimmed; any other alignment returns false and leaves the
        // list untouched.
        if (zoneContainerEntity.getVerticalAlignment() != VerticalAlignment.Center) return false;
        int firstUsedLine = ZoneContainerExtension.GetFirstUsedLine(zoneContainerEntity);
        int lastUsedLine = ZoneContainerExtension.GetLastUsedLine(zoneContainerEntity);

        ArrayList<RichTextEntity> linesToTrim = new ArrayList<>();

        for (RichTextEntity lineToCheck : zoneContainerEntity.getLabelEntities().stream().filter(l -> l instanceof RichTextEntity).map(l -> (RichTextEntity) l).collect(Collectors.toList())) {
            // The used range is compared against each line's line number rather than its list
            // position, and non-text entities are never removed.
            if (lineToCheck.getLineNumber() < firstUsedLine || lineToCheck.getLineNumber() > lastUsedLine) {
                linesToTrim.add(lineToCheck);
            }
        }

        boolean results = false;
        for (RichTextEntity lineToTrim : linesToTrim) {
            zoneContainerEntity.getLabelEntities().remove(lineToTrim);
            results = true;
        }
        ZoneContainerExtension.RenumberLines(zoneContainerEntity);
        return results;
    }

    public static boolean TrimOrFillLinesForCenter(ZoneContainerEntity zoneContainerEntity, boolean preserveEmptyLines) {
        if (zoneContainerEntity.getVerticalAlignment() == VerticalAlignment.Top || zoneContainerEntity.getVerticalAlignment() == VerticalAlignment.Bottom) {
            throw new IllegalArgumentException("This method should not be called for vertical top/bottom.");
        }

        boolean changesOccurred = false;
        // When some line is used (lastUsed is not -1) and empty lines are not preserved, lines
        // outside the used range are dropped first.
        if (ZoneContainerExtension.GetLastUsedLine(zoneContainerEntity) != -1 && !preserveEmptyLines) {
            changesOccurred = RemoveLinesOutsideUsedRange(zoneContainerEntity);
        }

        Rect bounds = ZoneContainerExtension.RotatedBoundsInInches(zoneContainerEntity);
        double totalBounds = ZoneContainerExtension.GetTotalLineBounds(zoneContainerEntity);
        double vHeight = bounds.getHeight();

        /// Trim
        int counter = zoneContainerEntity.getLabelEntities().size() - 1;
        // Lines are removed from the end while the total exceeds the height. Index 0 is never
        // removed, so one line always remains.
        while (counter > 0 && totalBounds > vHeight) {
            EntityBase lineToDelete = zoneContainerEntity.getLabelEntities().get(counter);
            totalBounds -= lineToDelete.getHeight();
            zoneContainerEntity.removeLabelEntity(lineToDelete);
            counter--;
            changesOccurred = true;
        }

        /// Fill
        RichTextEntity clonedLine = (RichTextEntity) zoneContainerEntity.getLabelEntities().get(zoneContainerEntity.getLabelEntities().size() - 1);
        // The line that is now last is the seed for every new line, and its height is the padding
        // unit.
        double veritcalPaddingSize = clonedLine.getHeight();
        // Each pass counts two padding heights and stops before the total exceeds the height. With
        // a height of 2.0, a total of 1.0 and 0.25 padding, the first pass reaches 1.5 and adds a
        // pair and the second reaches exactly 2.0 and adds a pair. The loop then ends with four
        // lines added.
        while (totalBounds < vHeight) {
            totalBounds += (2 * veritcalPaddingSize);
            if (totalBounds > vHeight)
                break;

            changesOccurred = true;
            RichTextEntity newLine;

            // The scheme is looked up by the first line's id through the parent region's owner
            // design, so the container needs a parent region here.
            UdfDataScheme dataScheme = zoneContainerEntity.getParentRegion().getOwnerDesign().getDataScheme(((RichTextEntity) zoneContainerEntity.getLabelEntities().get(0)).getDataSchemeId());

            newLine = CloneTextLine(zoneContainerEntity, clonedLine);
            newLine.setLineNumber(0);

            // Insert only single column data schemes
            if (dataScheme == null || dataScheme.getColumnFormats().size() < 2) {
                zoneContainerEntity.addLabelEntity(newLine);
            }

            newLine = CloneTextLine(zoneContainerEntity, clonedLine);
            // The second copy goes straight onto the end of the list.
            zoneContainerEntity.getLabelEntities().add(newLine);
        }
        ZoneContainerExtension.RenumberLines(zoneContainerEntity);

        if (zoneContainerEntity.getParentRegion() != null && zoneContainerEntity.getParentRegion().getHasMirrorLinkedEntities()) {
            for (LabelContent labelContent : zoneContainerEntity.getParentRegion().getLabelContents().stream().filter(l -> zoneContainerEntity.getParentRegion().getLabelContents().findLabelEntity(zoneContainerEntity).getLabels().contains(l.getLabelNumber())).collect(Collectors.toList())) {
            }
        }

        zoneContainerEntity.isWiremark();

        return changesOccurred;
    }

    /**
     * Sums line heights in order and collects the empty text lines whose running total passes the
     * container height; it removes nothing itself.
     */
    public static ArrayList GetOverflowingEmptyLines(ZoneContainerEntity zoneContainerEntity) {
        ArrayList results = new ArrayList();
        double vHeight = ZoneContainerExtension.RotatedBoundsInInches(zoneContainerEntity).getHeight();
        double totalBounds = 0;

        Stream<EntityBase> lineStream = zoneContainerEntity.getLabelEntities().stream();

        if ((zoneContainerEntity.getVerticalAlignment() == VerticalAlignment.Bottom)) {
            // For Bottom, a stable sort puts non-empty text first and empty text last (false sorts
            // before true), so content is counted first and only trailing empties can overflow.
            // Every entity is cast to RichTextEntity here without a type filter.
            lineStream = lineStream.sorted(Comparator.comparing(l -> TextUtils.isEmpty(((RichTextEntity) l).getValue().getText())));
            for (RichTextEntity lineToCheck : (List<RichTextEntity>) (List) lineStream.collect(Collectors.toList())) {
                totalBounds += lineToCheck.getHeight();
                // Example: a height of 1.0 with four 0.3 lines gives running totals of 0.3, 0.6,
                // 0.9 and 1.2, so only the fourth line is collected, and only if its text is
                // empty.
                if (totalBounds > vHeight && "".equals(lineToCheck.getValue().getText())) {
                    results.add(lineToCheck);
                }
            }
        } else {
            // Other alignments keep list order and skip entities that are not text lines.
            for (RichTextEntity lineToCheck : lineStream.filter(l -> l instanceof RichTextEntity).map(l -> (RichTextEntity) l).collect(Collectors.toList())) {
                totalBounds += lineToCheck.getHeight();
                if (totalBounds > vHeight && "".equals(lineToCheck.getValue().getText())) {
                    results.add(lineToCheck);
                }
            }
        }

        return results;
    }
}
