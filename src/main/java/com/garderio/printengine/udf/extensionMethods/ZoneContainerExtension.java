package com.garderio.printengine.udf.extensionMethods;

import android.text.TextUtils;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Line-mode geometry of a zone container. Its children are lines stacked from top to bottom in
 * list order; a line's number is its position in that list. Sizes are in inches.
 */
public class ZoneContainerExtension {

    /**
     * The zone's bounds as its lines see them: at the zone's position, with width and height
     * swapped when the zone is turned by 90 or 270 degrees.
     */
    public static Rect RotatedBoundsInInches(ZoneContainerEntity zoneContainerEntity) {
        Rect bounds = zoneContainerEntity.getZoneBounds();
        boolean quarterTurn = Math.round(zoneContainerEntity.getRotation()) % 180 == 90;
        return new Rect(zoneContainerEntity.getPosition().getX(), zoneContainerEntity.getPosition().getY(),
                quarterTurn ? bounds.getHeight() : bounds.getWidth(),
                quarterTurn ? bounds.getWidth() : bounds.getHeight());
    }

    /**
     * The summed height of the text lines.
     */
    public static double GetTotalLineBounds(ZoneContainerEntity zoneContainerEntity) {
        double total = 0;
        for (EntityBase entity : zoneContainerEntity.getLabelEntities()) {
            if (entity instanceof RichTextEntity) {
                total += entity.getHeight();
            }
        }
        return total;
    }

    /**
     * The height of the stacked children.
     */
    public static double GetMaxHeight(ZoneContainerEntity zoneContainerEntity) {
        double total = 0;
        for (EntityBase entity : zoneContainerEntity.getLabelEntities()) {
            total += entity.getHeight();
        }
        return total;
    }

    /**
     * The width of the widest child, 0 for an empty zone.
     */
    public static double GetMaxWidth(ZoneContainerEntity zoneContainerEntity) {
        double max = 0;
        for (EntityBase entity : zoneContainerEntity.getLabelEntities()) {
            max = Math.max(max, entity.getWidth());
        }
        return max;
    }

    /**
     * The index of the first line that holds something (a text line with text, or any other
     * entity), -1 when there is none.
     */
    public static int GetFirstUsedLine(ZoneContainerEntity zoneContainerEntity) {
        for (int i = 0; i < zoneContainerEntity.getLabelEntities().size(); i++) {
            if (isUsed(zoneContainerEntity.getLabelEntities().get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The index of the last line that holds something, -1 when there is none.
     */
    public static int GetLastUsedLine(ZoneContainerEntity zoneContainerEntity) {
        for (int i = zoneContainerEntity.getLabelEntities().size() - 1; i >= 0; i--) {
            if (isUsed(zoneContainerEntity.getLabelEntities().get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives each text line its position in the list as its line number.
     */
    public static void RenumberLines(ZoneContainerEntity zoneContainerEntity) {
        for (int i = 0; i < zoneContainerEntity.getLabelEntities().size(); i++) {
            EntityBase entity = zoneContainerEntity.getLabelEntities().get(i);
            if (entity instanceof RichTextEntity) {
                ((RichTextEntity) entity).setLineNumber(i);
            }
        }
    }

    /**
     * Where several text lines share a line number, the empty ones go; when all of them are empty
     * the first stays.
     */
    public static void RemoveEmptyDuplicateLines(ZoneContainerEntity zoneContainerEntity) {
        LinkedHashMap<Integer, List<RichTextEntity>> linesByNumber = new LinkedHashMap<>();
        for (RichTextEntity line : textLines(zoneContainerEntity)) {
            linesByNumber.computeIfAbsent(line.getLineNumber(), number -> new ArrayList<>()).add(line);
        }
        for (List<RichTextEntity> lines : linesByNumber.values()) {
            boolean anyText = false;
            for (RichTextEntity line : lines) {
                anyText |= isUsed(line);
            }
            for (int i = anyText ? 0 : 1; i < lines.size(); i++) {
                if (!isUsed(lines.get(i))) {
                    zoneContainerEntity.getLabelEntities().remove(lines.get(i));
                }
            }
        }
    }

    /**
     * True when two text lines share a line number.
     */
    public static boolean ContainsDuplicateLines(ZoneContainerEntity zoneContainerEntity) {
        HashSet<Integer> numbers = new HashSet<>();
        for (RichTextEntity line : textLines(zoneContainerEntity)) {
            if (!numbers.add(line.getLineNumber())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Orders the children by line number (stable; entities that are not text lines go last), so
     * that list positions follow the line numbers.
     */
    public static void AssignEntitiesToMatchLineNumbers(ZoneContainerEntity zoneContainerEntity) {
        zoneContainerEntity.getLabelEntities().sort(Comparator.comparingInt(
                entity -> entity instanceof RichTextEntity ? ((RichTextEntity) entity).getLineNumber() : Integer.MAX_VALUE));
    }

    /**
     * Stacks the children in list order inside the rotated bounds, at the top, the bottom or the
     * middle as the zone's vertical alignment says, each at the left edge.
     */
    public static void ArrangeTextItems(ZoneContainerEntity zoneContainerEntity) {
        Rect bounds = RotatedBoundsInInches(zoneContainerEntity);
        double total = GetMaxHeight(zoneContainerEntity);
        double top;
        switch (zoneContainerEntity.getVerticalAlignment()) {
            case Bottom:
                top = bounds.getY() + bounds.getHeight() - total;
                break;
            case Center:
                top = bounds.getY() + (bounds.getHeight() - total) / 2;
                break;
            default:
                top = bounds.getY();
                break;
        }
        for (EntityBase entity : zoneContainerEntity.getLabelEntities()) {
            entity.setPosition(new Point(bounds.getX(), top));
            top += entity.getHeight();
        }
    }

    private static boolean isUsed(EntityBase entity) {
        return !(entity instanceof RichTextEntity) || !TextUtils.isEmpty(((RichTextEntity) entity).getValue().getText());
    }

    private static List<RichTextEntity> textLines(ZoneContainerEntity zoneContainerEntity) {
        List<RichTextEntity> lines = new ArrayList<>();
        for (EntityBase entity : zoneContainerEntity.getLabelEntities()) {
            if (entity instanceof RichTextEntity) {
                lines.add((RichTextEntity) entity);
            }
        }
        return lines;
    }
}
