/*
 * Drives the ZoneContainerExtension helpers on a zone turned 90 degrees and bottom-aligned:
 * rotated bounds, duplicate-line detection and removal, ordering by line number, and stacking of
 * the lines. The helpers run in that order, and the positions are checked afterwards.
 */
package com.garderio.printengine.udf.extensionMethods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;
import com.garderio.printengine.udf.enumerations.VerticalAlignment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoneContainerExtensionTest {

    /**
     * Each line is 1 wide and 0.25 high and is added to the zone in call order, which is not
     * line-number order.
     */
    private static RichTextEntity line(ZoneContainerEntity zone, String text, int number) {
        RichTextEntity line = new RichTextEntity();
        line.getValue().setText(text);
        line.setLineNumber(number);
        line.setHeight(0.25);
        line.setWidth(1);
        zone.addLabelEntity(line);
        return line;
    }

    @Test
    public void linesAreOrderedByNumberAndStackedAtTheBottomOfTheTurnedZone() {
        ZoneContainerEntity zone = new ZoneContainerEntity();
        zone.setPosition(new Point(1, 2));
        zone.setZoneBounds(new Rect(0, 0, 3, 2));
        zone.setRotation(90);
        zone.setVerticalAlignment(VerticalAlignment.Bottom);
        RichTextEntity second = line(zone, "b", 1);
        RichTextEntity empty = line(zone, "", 2);
        RichTextEntity first = line(zone, "a", 0);
        // This empty line shares number 1 with "b", so the zone holds a duplicate line.
        RichTextEntity emptyDuplicate = line(zone, "", 1);

        // Turned 90 degrees, the 3 by 2 bounds become 2 wide and 3 high, placed at the zone's
        // position (1, 2).
        assertEquals(new Rect(1, 2, 2, 3), ZoneContainerExtension.RotatedBoundsInInches(zone));
        assertTrue(ZoneContainerExtension.ContainsDuplicateLines(zone));
        // Only the empty line among the duplicates of number 1 is removed, leaving the lines
        // numbered 0, 1 and 2.
        ZoneContainerExtension.RemoveEmptyDuplicateLines(zone);
        assertFalse(ZoneContainerExtension.ContainsDuplicateLines(zone));
        ZoneContainerExtension.AssignEntitiesToMatchLineNumbers(zone);
        ZoneContainerExtension.ArrangeTextItems(zone);

        assertEquals(3, zone.getLabelEntities().size());
        assertSame(first, zone.getLabelEntities().get(0));
        assertSame(empty, zone.getLabelEntities().get(2));
        assertEquals(0, ZoneContainerExtension.GetFirstUsedLine(zone));
        assertEquals(1, ZoneContainerExtension.GetLastUsedLine(zone));
        // The three lines give 3 × 0.25 = 0.75.
        assertEquals(0.75, ZoneContainerExtension.GetTotalLineBounds(zone), 1e-9);
        // bottom of the 3 inch high (turned) bounds at y = 2 + 3
        assertEquals(new Point(1, 4.25), first.getPosition());
        assertEquals(new Point(1, 4.75), empty.getPosition());
        assertFalse(zone.getLabelEntities().contains(emptyDuplicate));
        assertSame(second, zone.getLabelEntities().get(1));
    }
}
