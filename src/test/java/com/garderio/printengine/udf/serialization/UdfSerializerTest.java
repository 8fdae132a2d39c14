/*
 * Builds a one-region design that holds a rich text, a barcode with its human-readable text, an
 * image, a grouped rectangle, a line, a polyline, a zone container, a plain dynamic-property
 * entity and a numbered-label data scheme. The test writes the design with a header map into a
 * byte array, then reads the header and the design back from one stream. Every entity is compared
 * by id, class, type, position and size, and each kind's own values are checked. buildDesign must
 * run first because it fills the id fields that the lookups use. The test ends by writing both
 * designs again and requiring identical bytes.
 */
package com.garderio.printengine.udf.serialization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.TemplateObjectHelper;
import com.garderio.printengine.udf.databinding.UdfDataScheme;
import com.garderio.printengine.udf.databinding.serializeddata.NumberedLabels;
import com.garderio.printengine.udf.databinding.serializeddata.SerializedDataAdapter;
import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.EntityType;
import com.garderio.printengine.udf.entities.EntityWithDynamicProperties;
import com.garderio.printengine.udf.entities.GroupEntity;
import com.garderio.printengine.udf.entities.ImageEntity;
import com.garderio.printengine.udf.entities.LineEntity;
import com.garderio.printengine.udf.entities.PolyLine;
import com.garderio.printengine.udf.entities.PolyPolyLineEntity;
import com.garderio.printengine.udf.entities.RectangleEntity;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.entities.ZoneContainerEntity;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.VerticalAlignment;
import com.garderio.printengine.udf.enumerations.WeedingType;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.richtextdocument.RichTextLineMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A design built in code goes through UdfSerializer.serialize and back through the reader, the way
 * the template files are made and loaded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UdfSerializerTest {

    /**
     * Stored in the image entity's hashes field before the design is written; the loaded design is
     * later asked through hasImage about the hashes that the read entity carries.
     */
    private static final String IMAGE_NAME = "udf-round-trip-image";

    @Test(timeout = 60000)
    public void designWithEveryEntityTypeReadsBackEqual() throws Exception {
        Design design = buildDesign();
        Map<String, String> header = new HashMap<>();
        header.put("Note", "round trip");
        byte[] file = write(design, header);

        Map<String, String> headerRead = new HashMap<>();
        UdfSerializer serializer = new UdfSerializer();
        BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(file));
        // Both reads consume the same buffered stream in order, so the header data has to be taken
        // before deserializeDesignOnly starts on the design.
        serializer.getHeaderData(in, headerRead);
        Design loaded = serializer.deserializeDesignOnly(in);
        // Map equality compares every entry, so an extra, missing or changed header key fails
        // here.
        assertEquals(header, headerRead);

        Region region = loaded.getRegions().get(0);
        Region original = design.getRegions().get(0);
        assertEquals(original.getId(), region.getId());
        assertEquals(original.getLabelContents().size(), region.getLabelContents().size());
        for (LabelContent content : original.getLabelContents()) {
            // Contents are matched by label number rather than list position, so the order in
            // which labels are read back does not matter.
            LabelContent read = region.getLabelContents().find(content.getLabelNumber());
            assertEquals(content.getLabelEntities().size(), read.getLabelEntities().size());
            // Entities are paired by index, so each label must return its entities in the order
            // they were written.
            for (int i = 0; i < content.getLabelEntities().size(); i++) {
                EntityBase entity = content.getLabelEntities().get(i);
                EntityBase readEntity = read.getLabelEntities().get(i);
                assertEquals(entity.getId(), readEntity.getId());
                assertEquals(entity.getClass(), readEntity.getClass());
                assertEquals(entity.getTypeId(), readEntity.getTypeId());
                assertEquals(entity.getPosition(), readEntity.getPosition());
                assertEquals(entity.getWidth(), readEntity.getWidth(), 0);
                assertEquals(entity.getHeight(), readEntity.getHeight(), 0);
                // The read entity must point at the loaded Region object itself, not merely an
                // equal one.
                assertSame(region, readEntity.getParentRegion());
            }
        }

        RichTextEntity text = (RichTextEntity) region.getLabelEntities().findLabelEntity(textId);
        // The embedded newline must survive the round trip as part of one text value.
        assertEquals("Hello\nworld", text.getValue().getText());
        assertTrue(TemplateObjectHelper.isPlaceholder(text));
        assertEquals("Your name", TemplateObjectHelper.getTemplatePrompt(text));
        // The order was stored as the int 3 through setProperty under the raw key
        // TEMPLATE_PROMPT_ORDER, and the helper is expected to return it as Integer 3 after
        // loading.
        assertEquals(Integer.valueOf(3), TemplateObjectHelper.getTemplatePromptOrder(text));
        assertEquals(1.25, text.getOriginalFontSizeForLinemodeAutosizeFont(), 0);
        assertEquals(WeedingType.WeedLine, text.getWeeding());
        // buildDesign added exactly one empty line metric to the first paragraph, and it has to
        // come back.
        assertEquals(1, text.getValue().getParagraphs().get(0).lineMetrics.size());

        BarcodeEntity barcode = (BarcodeEntity) region.getLabelEntities().findLabelEntity(barcodeId);
        assertEquals("12345", barcode.getValue());
        assertEquals(BarcodeType.QR, barcode.getBarcodeType());
        // The list holds the id of the text entity that was added to the region before the
        // barcode.
        assertEquals(1, barcode.getHumanReadableEntities().size());

        ZoneContainerEntity zone = (ZoneContainerEntity) region.getLabelEntities().findLabelEntity(zoneId);
        assertEquals(2, zone.getLabelEntities().size());
        // After loading, the zone's child must point back at the same zone object.
        assertSame(zone, zone.getLabelEntities().get(1).getParent());
        assertEquals("second line", ((RichTextEntity) zone.getLabelEntities().get(1)).getValue().getText());
        assertEquals(new Rect(0.5, 0.5, 2, 1), zone.getZoneBounds());
        assertEquals(VerticalAlignment.Bottom, zone.getVerticalAlignment());

        GroupEntity group = (GroupEntity) region.getLabelEntities().findLabelEntity(groupId);
        // The group's member must be the very object found in the region under the rectangle's id,
        // not a separate copy.
        assertSame(region.getLabelEntities().findLabelEntity(rectangleId), group.getEntityList().iterator().next());

        ImageEntity image = (ImageEntity) region.getLabelEntities().findLabelEntity(imageId);
        assertTrue(loaded.hasImage(image.getHashes()));

        UdfDataScheme scheme = loaded.getDataScheme(schemeId);
        // These expected texts come from the "N-" prefix and the count of 3 given to
        // NumberedLabels.number in buildDesign.
        assertEquals("N-002", scheme.getResultTable().getRecord(0, 1).getText());
        assertEquals("N-003", ((RichTextEntity) region.getLabelContents().find(2).getLabelEntities().get(0)).getValue().getText());
        assertEquals(1, ((SerializedDataAdapter) scheme.getDataAdapter()).getCounters().size());

        // Written again, the loaded design gives the same bytes as the original. Loading
        // renumbers the z-orders and the images stay with the entities that loaded them, so those
        // two are carried over; both are written again because a line's getWidth() stores its
        // width.
        for (EntityBase entity : original.getLabelEntities().getAllEntities()) {
            // The lookup is by id, so the loop works even though getAllEntities may list the
            // entities in a different order.
            EntityBase readEntity = region.getLabelEntities().findLabelEntity(entity.getId());
            readEntity.setzOrder(entity.getzOrder());
            if (entity instanceof ImageEntity) {
                ((ImageEntity) readEntity).imageData = ((ImageEntity) entity).getImageData();
            }
        }
        // A fresh serializer and the same header map are used for both writes, so any difference
        // in bytes comes from the designs themselves.
        assertArrayEquals(write(design, header), write(loaded, header));
    }

    /**
     * Set by buildDesign so the test can find the same entities in the loaded design. JUnit makes
     * a new instance for each test, so they are only filled after buildDesign has run in that
     * instance.
     */
    private UUID textId;
    private UUID barcodeId;
    private UUID zoneId;
    private UUID groupId;
    private UUID rectangleId;
    private UUID imageId;
    private UUID schemeId;

    /**
     * Gives each entity non-default values wherever a setter exists, so a value dropped by the
     * writer or reader shows up as a failed assertion or a byte difference.
     */
    private Design buildDesign() throws IOException {
        Design design = new Design();
        Region region = new Region();
        // The region is linked both ways: it is given its owner design and then put into the
        // design's region list.
        region.setOwnerDesign(design);
        design.getRegions().add(region);

        RichTextEntity text = new RichTextEntity();
        text.initialize();
        text.getValue().setText("Hello\nworld");
        // An empty RichTextLineMetrics is enough here, because the test only counts the line
        // metrics that are read back.
        text.getValue().getParagraphs().get(0).lineMetrics.add(new RichTextLineMetrics());
        text.setPosition(new Point(0.25, 0.5));
        text.setWidth(2);
        text.setHeight(0.4);
        TemplateObjectHelper.setIsPlaceholder(text, true);
        TemplateObjectHelper.setTemplatePrompt(text, "Your name");
        text.setProperty("TEMPLATE_PROMPT_ORDER", 3);
        text.setOriginalFontSizeForLinemodeAutosizeFont(1.25);
        text.setWeeding(WeedingType.WeedLine);
        text.setTrimVerticalMargins(true);
        text.setUnique(true);
        textId = text.getId();
        region.addLabelEntity(text, 0);

        // This entity is added before the barcode so that the id the barcode refers to already
        // belongs to an entity in the region.
        RichTextEntity humanReadable = new RichTextEntity();
        humanReadable.getValue().setText("12345");
        region.addLabelEntity(humanReadable, 0);

        BarcodeEntity barcode = new BarcodeEntity();
        barcode.initialize();
        barcode.setValue("12345");
        barcode.setBarcodeType(BarcodeType.QR);
        barcode.setPosition(new Point(1, 1));
        // The barcode links to its human-readable text by id, not by object reference.
        barcode.getHumanReadableEntities().add(humanReadable.getId());
        barcode.setColumnFormatIndex(1);
        barcodeId = barcode.getId();
        region.addLabelEntity(barcode, 0);

        // With GraphicsMode NATIVE, Robolectric runs the real native graphics code, so compress
        // produces actual PNG bytes. PNG is lossless, so the quality value of 100 is ignored.
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        ImageEntity image = new ImageEntity();
        image.load(png.toByteArray(), "logo.png");
        // Overwrites the hashes value after load has run, so the image is written under the fixed
        // name.
        image.hashes = IMAGE_NAME;
        imageId = image.getId();
        region.addLabelEntity(image, 0);

        RectangleEntity rectangle = new RectangleEntity();
        rectangle.setFilled(true);
        // The rectangle is marked as grouped and added to the region, and the same object then
        // goes into the group's list.
        rectangle.setIsInGroup(true);
        rectangleId = rectangle.getId();
        region.addLabelEntity(rectangle, 0);

        LineEntity line = new LineEntity();
        // set(1, ...) only succeeds if the new line already has at least two points; it moves the
        // end point to (1.5, 0).
        line.points.set(1, new Point(1.5, 0));
        line.setLineThickness(0.02);
        region.addLabelEntity(line, 0, 1);

        PolyPolyLineEntity poly = new PolyPolyLineEntity();
        PolyLine triangle = new PolyLine();
        triangle.points.add(new Point(0, 0));
        triangle.points.add(new Point(1, 0));
        triangle.points.add(new Point(0.5, 1));
        // The triangle is left open: its first point is not repeated at the end.
        poly.addPolyLine(triangle);
        region.addLabelEntity(poly, 0);

        ZoneContainerEntity zone = new ZoneContainerEntity();
        // A random id differs on each run, but both designs written in the final comparison carry
        // the same id, so their bytes still match.
        zone.setZoneId(UUID.randomUUID());
        zone.setZoneBounds(new Rect(0.5, 0.5, 2, 1));
        zone.setVerticalAlignment(VerticalAlignment.Bottom);
        zone.setIsFixedSize(true);
        // The lines are added in order, so "second line" is the child at index 1 that the test
        // checks.
        for (String lineText : new String[]{"first line", "second line"}) {
            RichTextEntity zoneLine = new RichTextEntity();
            zoneLine.getValue().setText(lineText);
            zone.addLabelEntity(zoneLine);
        }
        zoneId = zone.getId();
        region.addLabelEntity(zone, 0);

        GroupEntity group = new GroupEntity();
        // Adds the rectangle object itself, so the group and the region share one instance.
        group.entityList.add(rectangle);
        groupId = group.getId();
        region.addLabelEntity(group, 0);

        EntityWithDynamicProperties plain = new EntityWithDynamicProperties();
        plain.setProperty("IsPrePrintedImage", true);
        region.addLabelEntity(plain, 0);

        UdfDataScheme scheme = NumberedLabels.number(design, "N-", 3, 1.5, 0.3);
        schemeId = scheme.getSchemeId();
        // Checked before writing, so a failure here points at the numbering step and not at
        // serialization.
        assertEquals(EntityType.RichTextEntity, region.getLabelContents().find(1).getLabelEntities().get(1).getTypeId());
        return design;
    }

    /**
     * Each call uses a fresh serializer and returns every byte written for the design and header.
     */
    private static byte[] write(Design design, Map<String, String> header) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new UdfSerializer().serialize(new DataOutputStream(out), design, header);
        return out.toByteArray();
    }
}
