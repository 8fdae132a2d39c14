/*
 * Tests load templates through TemplateFactory and check what a caller sees: part info, object
 * names, types and values, previews, and which templates are refused. Templates come either from
 * res/raw by name or from a Design built in memory, which load serializes with UdfSerializer and
 * reads back through the stream overload of getTemplate. Robolectric runs with native graphics, so
 * previews are real bitmaps, and Bitmap.sameAs tells whether a change altered the drawing. Font
 * lookups go through static caches that outlive a test, so the @After method empties them after
 * every case.
 */
package com.garderio.printengine.templateinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.garderio.api.templates.Template;
import com.garderio.api.templates.TemplateObjectData;
import com.garderio.api.templates.TemplateObjectType;
import com.garderio.exceptions.InvalidBarcodeData;
import com.garderio.exceptions.SdkApiException;
import com.garderio.exceptions.TemplateNotLoadedException;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.fonts.AndroidFontServices;
import com.garderio.printengine.fonts.FontMapper;
import com.garderio.printengine.labelpartsdb.PartsDatabase;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RectangleEntity;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.renderers.textrendering.FontStylesMap;
import com.garderio.printengine.udf.serialization.UdfSerializer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

/**
 * The template calls a caller makes on the template files of res/raw and on designs built
 * here, the multi-label template whose numbers come from its serialized-counter scheme,
 * and the templates TemplateImpl refuses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateImplTest {
    /**
     * The application context is passed to every factory and parts database call in this class.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * AndroidFontServices.sInstance, FontMapper.FontCache and FontStylesMap.typefaceCache are
     * static. Without this reset, a font stored by one case could still be found by a later one,
     * and that case's previews would depend on the order the cases run in.
     */
    @After
    public void forgetStoredFonts() {
        AndroidFontServices.sInstance = null;
        FontMapper.FontCache.clear();
        FontStylesMap.typefaceCache.clear();
    }

    /**
     * Scans getTemplateData in order and returns the first object with that exact name. It throws
     * an AssertionError instead of returning null, so a missing name fails the test at the lookup
     * rather than as a NullPointerException later on.
     */
    private static TemplateObjectData object(Template template, String name) {
        for (TemplateObjectData data : template.getTemplateData()) {
            if (data.getName().equals(name)) {
                return data;
            }
        }
        throw new AssertionError("no object " + name);
    }

    @Test(timeout = 60000)
    public void rawTemplateGivesItsPartAndObjectsAndALinkedTextFollowsItsBarcode() {
        Template label = TemplateFactory.getTemplate("etq_organe.BWT", "raw", app);
        assertEquals("M21-750-499", label.getPartInfo());
        TemplateObjectData[] data = label.getTemplateData();
        // The four objects are checked partly by index and partly by name: index 0 must be the
        // static title, and the Designation object must be editable Text.
        assertEquals(4, data.length);
        assertEquals("Title", data[0].getName());
        assertEquals(TemplateObjectType.StaticText, data[0].getTemplateObjectType());
        assertEquals("ORGANE", data[0].getValue());
        assertEquals(TemplateObjectType.Text, object(label, "Designation").getTemplateObjectType());
        assertEquals("Pompe hydraulique", object(label, "Designation").getValue());

        // The text linked to a placeholder barcode as its human-readable text is editable too.
        Template linked = TemplateFactory.getTemplate("human_readable_template", "raw", app);
        assertEquals(TemplateObjectType.Barcode, object(linked, "Barcode").getTemplateObjectType());
        assertEquals(TemplateObjectType.Text, object(linked, "Human Readable").getTemplateObjectType());
    }

    /**
     * Previews labels 0 to 3 and requires each to differ from every earlier one. It then checks
     * that index 4 is refused. Finally it shows that the only difference between labels is the
     * serialized number.
     */
    @Test(timeout = 60000)
    public void multiLabelTemplatePreviewsEachLabelWithItsOwnNumber() {
        Template template = TemplateFactory.getTemplate("prodmulti", "raw", app);
        Bitmap[] labels = new Bitmap[4];
        // Each new preview is compared with all earlier ones, so four labels give 0+1+2+3 = 6
        // comparisons.
        for (int i = 0; i < labels.length; i++) {
            labels[i] = template.getPreview(i, 96, 256);
            for (int j = 0; j < i; j++) {
                assertFalse(i + " looks like " + j, labels[i].sameAs(labels[j]));
            }
        }
        // With four labels the valid indices are 0 to 3, so 4 is one past the last and must raise
        // SdkApiException with this exact message.
        try {
            template.getPreview(4, 96, 256);
            fail();
        } catch (SdkApiException e) {
            assertEquals("The specified label number is invalid.", e.getMessage());
        }

        // Label 1 draws the second number: given the first one's value, it looks like label 0.
        for (TemplateObjectData data : template.getTemplateData()) {
            if (data.getValue().equals("LOT-002")) {
                data.setValue("LOT-001");
            }
        }
        assertTrue(template.getPreview(1, 96, 256).sameAs(labels[0]));
    }

    @Test(timeout = 60000)
    public void badBarcodeValueIsRefused() {
        TemplateObjectData ean = TemplateFactory.getTemplate("ean13barcodetemplate", "raw", app).getTemplateData()[0];
        assertEquals(TemplateObjectType.Barcode, ean.getTemplateObjectType());
        ean.setValue("400638133393");
        assertEquals("400638133393", ean.getValue());
        // For the newline value the message must contain "Newline"; for the letter value it must
        // contain "invalid". The message is also the assertion text, so a mismatch shows what was
        // thrown.
        for (String bad : new String[]{"4006381A3393", "12\n34"}) {
            try {
                ean.setValue(bad);
                fail(bad);
            } catch (InvalidBarcodeData e) {
                assertTrue(e.getMessage(), e.getMessage().contains(bad.contains("\n") ? "Newline" : "invalid"));
            }
        }
        // QR takes several lines.
        TemplateObjectData qr = TemplateFactory.getTemplate("qrbarcodetemplate", "raw", app).getTemplateData()[0];
        qr.setValue("first\nsecond");
        assertEquals("first\nsecond", qr.getValue());
    }

    /**
     * A caller's raw font resource (here a font of Robolectric's runtime behind a resource id the
     * caller's Resources answer for) is stored, and a text naming its family is drawn with it.
     */
    @Test(timeout = 60000)
    public void storedFontDrawsTheTextsThatNameItsFamily() throws IOException {
        // A temporary file is used because both FileInputStream and Typeface.createFromFile below
        // take a file, while the font ships as a classpath resource.
        File font = File.createTempFile("mono", ".ttf");
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/DroidSansMono.ttf")) {
            Files.copy(in, font.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The three overrides below answer only for this id; every other id is passed to the
        // application's own Resources.
        int fontId = 0x7f0fff00;
        Resources base = app.getResources();
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                try {
                    // openRawResource cannot throw a checked IOException, so a failure to open the
                    // temporary file is rethrown as Resources.NotFoundException.
                    return id == fontId ? new FileInputStream(font) : base.openRawResource(id);
                } catch (IOException e) {
                    throw new NotFoundException(e.getMessage());
                }
            }

            @Override
            public String getResourceName(int id) {
                // The override answers with a name of the form package:raw/mono for the font id.
                return id == fontId ? app.getPackageName() + ":raw/mono" : base.getResourceName(id);
            }

            @Override
            public Typeface getFont(int id) {
                return id == fontId ? Typeface.createFromFile(font) : base.getFont(id);
            }
        };
        // Only getResources is overridden, so storeFonts reads the font through the custom
        // Resources while everything else comes from the application context.
        Context caller = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };

        Design design = oneRegion();
        // This relies on oneRegion putting its "front" rich text as the first entity of the first
        // region.
        RichTextEntity text = (RichTextEntity) design.getRegions().get(0).getLabelEntities().get(0);
        text.setPosition(new Point(0.1, 0.1));
        text.setWidth(1.8);
        text.setHeight(0.5);
        // the family the font's name table gives
        text.getValue().getParagraphs().get(0).getRuns().get(0).getFont().setFontFamily("Droid Sans Mono100");
        // The text mixes narrow and wide letters. Their widths differ in a proportional font but
        // not in a monospaced one, so the change of font shows in the bitmap.
        text.getValue().setText("iiiiWWWW");
        TemplateImpl template = load(design);
        // This preview is taken before the font is stored, so the named family is not yet
        // available when it is drawn.
        Bitmap before = template.getPreview(0, 96, 256);

        // After storeFonts the same label must draw differently, which can only come from the
        // stored font now matching the family set above.
        template.storeFonts(caller, new int[]{fontId});
        assertFalse(template.getPreview(0, 96, 256).sameAs(before));
    }

    @Test(timeout = 60000)
    public void twoSidedOrUnsupportedSymbologyTemplatesAreRefusedWithTheirMessage() throws IOException {
        RichTextEntity back = new RichTextEntity();
        back.getValue().setText("back");
        assertRefused("Two-sided parts are not supported.", twoRegions(back));
        RectangleEntity frame = new RectangleEntity();
        frame.setName("RectangleFrame");
        assertEquals(2, load(twoRegions(frame)).getDesign().getRegions().size());

        Design design = oneRegion();
        BarcodeEntity pdf = new BarcodeEntity();
        // The barcode is initialized before its type is set, and it is then placed on label 0 next
        // to the front text.
        pdf.initialize();
        pdf.setBarcodeType(BarcodeType.PDF417);
        design.getRegions().get(0).addLabelEntity(pdf, 0);
        assertRefused("Unsupported barcode symbology.", design);
    }

    /**
     * Builds a region from the part M6-2000x1000 in the parts database and puts one rich text,
     * "front", on label 0. The font test and load both expect this same part.
     */
    private Design oneRegion() {
        Design design = new Design();
        Region region = new PartsDatabase(app).getPartById("M6-2000x1000").createRegion(design);
        design.getRegions().add(region);
        RichTextEntity front = new RichTextEntity();
        front.getValue().setText("front");
        region.addLabelEntity(front, 0);
        return design;
    }

    /**
     * The second region is a bare Region whose owner design is set before the region is added. The
     * given entity goes on its label 0, after the part region.
     */
    private Design twoRegions(EntityBase second) {
        Design design = oneRegion();
        Region region = new Region();
        region.setOwnerDesign(design);
        design.getRegions().add(region);
        region.addLabelEntity(second, 0);
        return design;
    }

    /**
     * Serializes the design into memory with a PartInfo entry holding the part's basic data XML,
     * then reads it back through TemplateFactory. The cast gives tests access to getDesign and
     * storeFonts. Refusals surface here as TemplateNotLoadedException.
     */
    private TemplateImpl load(Design design) throws IOException {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        String part = new PartsDatabase(app).getPartById("M6-2000x1000").getBasicDataXmlString();
        new UdfSerializer().serialize(new DataOutputStream(file), design, Collections.singletonMap("PartInfo", part));
        return (TemplateImpl) TemplateFactory.getTemplate(new ByteArrayInputStream(file.toByteArray()), app);
    }

    /**
     * The refusal must be a TemplateNotLoadedException with exactly this message. If load
     * succeeds, fail raises an AssertionError, which this catch does not take, so the test fails
     * with the expected message as its text.
     */
    private void assertRefused(String message, Design design) throws IOException {
        try {
            load(design);
            fail(message);
        } catch (TemplateNotLoadedException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
