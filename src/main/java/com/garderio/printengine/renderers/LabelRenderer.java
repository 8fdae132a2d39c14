package com.garderio.printengine.renderers;

import com.garderio.printengine.Types.Color;
import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.labelpartsdb.LabelZoneInfo;
import com.garderio.printengine.labelpartsdb.ZoneInfo;
import com.garderio.printengine.labelpartsdb.ZoneShape;

import java.util.Objects;

/**
 * Draws the label part under its entities: the white label and, in Design mode, the outlines of
 * its printable zones.
 */
public class LabelRenderer {
    /**
     * Light gray, the color ZoneContainerRenderer uses for its guide lines.
     */
    public static final Color zoneColor = Color.FromRgb(204, 204, 204);

    /**
     * Zones are placed as the label content sees them (landscape parts turned), at 96 units per
     * inch, so they line up with the entities drawn after.
     * @param drawingContext The context to draw on; its drawing area is the label.
     * @param labelPart The label part to draw.
     * @param drawMode Zone outlines are drawn in Design mode only.
     * @param height The label height in the caller's dots. Not needed: the drawing area is the
     *               label.
     * @param width The label width in the caller's dots. Not needed, as height.
     */
    public void Render(DrawingContext drawingContext, LabelPartInfo labelPart, DrawMode drawMode, double height, double width) {
        // A new bitmap is transparent; the label is white.
        drawingContext.FillBackgroundWithColor(Colors.WHITE);

        if (drawMode != DrawMode.Design) {
            return;
        }

        Pen zonePen = new Pen(new SolidColorBrush(zoneColor), 1);
        for (ZoneInfo zone : LabelPartInfo.GetPrintableZoneBoundsInInchesForLabelContent(labelPart)) {
            Rect bounds = new Rect(ExtensionMethods.InchesToDots(zone.getBounds().getX()),
                    ExtensionMethods.InchesToDots(zone.getBounds().getY()),
                    ExtensionMethods.InchesToDots(zone.getBounds().getWidth()),
                    ExtensionMethods.InchesToDots(zone.getBounds().getHeight()));

            // Without printable zones the whole label comes back as one zone with no part zone
            // behind it, drawn as a rectangle.
            LabelZoneInfo partZone = labelPart.getZones().stream()
                    .filter(z -> Objects.equals(z.getId(), zone.getZoneID())).findFirst().orElse(null);
            ZoneShape shape = partZone == null ? ZoneShape.Rectangle : partZone.getZoneShape();

            switch (shape) {
                case Circle:
                    drawingContext.DrawEllipse(null, zonePen, bounds.GetCenter(), bounds.getWidth() / 2, bounds.getHeight() / 2);
                    break;
                case RoundedRectangle:
                    double radius = ExtensionMethods.InchesToDots(ExtensionMethods.PartDimensionToInches(partZone.getCornerRadius()));
                    drawingContext.DrawRoundedRectangle(null, zonePen, bounds, radius, radius);
                    break;
                default:
                    drawingContext.DrawRectangle(null, zonePen, bounds);
                    break;
            }
        }
    }
}
