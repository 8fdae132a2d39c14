/*
 * Builds label designs in code and serializes each one to a file in the output folder, one file
 * per template name. main passes the folder as a system property, runs the nested Writer through
 * JUnit so its runner supplies the Android environment, and turns the JUnit result into the
 * process exit code. writeAll first fills the parts and folder fields, which design and write
 * read. For each template it then creates a one-region design from a part, adds entities made by
 * the static helpers through add, and passes the design to write. Any exception stops the run, so
 * templates after a failing one are not written.
 */
package com.example.garderio.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.barcodelibrary.renderers.CommonBarcodeRenderer;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.labelpartsdb.PartsDatabase;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.TemplateObjectHelper;
import com.garderio.printengine.udf.databinding.serializeddata.NumberedLabels;
import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.ImageEntity;
import com.garderio.printengine.udf.entities.PolyLine;
import com.garderio.printengine.udf.entities.PolyPolyLineEntity;
import com.garderio.printengine.udf.entities.RectangleEntity;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.enumerations.BarcodeType;
import com.garderio.printengine.udf.enumerations.PositionPoint;
import com.garderio.printengine.udf.serialization.UdfSerializer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes the template files of src/main/res/raw (every R.raw entry but the images arrow and
 * labelnottemplatetwo) through the project's own UdfSerializer.serialize, from designs built here.
 * Each design takes its part from the parts catalogue asset as its PartInfo header. Not a test:
 * main runs the writer under Robolectric (the part XML, the PNG and the barcode checks need the
 * Android classes), with the test class path and the resource APK the tests use; the first
 * argument is the output folder (default src/main/res/raw).
 */
public class TemplateFiles {

    /**
     * The folder travels as a system property because JUnitCore creates Writer itself and passes
     * it no arguments; with no argument the property stays unset and writeAll uses its default.
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("templates.dir", args[0]);
        }
        Result result = JUnitCore.runClasses(Writer.class);
        // runClasses collects failures without printing them, so their traces are sent to standard
        // error here.
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit status is 0 only if writeAll finished without an exception and 1 otherwise, so a
        // calling script can detect a partial run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * A JUnit test class only so the Robolectric runner can give it Android classes; native
     * graphics mode makes the Canvas drawing and PNG compression in image produce real pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Writer {
        /**
         * Both fields are set at the start of writeAll; design and write must not be called before
         * that.
         */
        private PartsDatabase parts;
        private File folder;

        @Test
        public void writeAll() throws IOException {
            // Needs the application context Robolectric provides, and every design call below
            // depends on this database.
            parts = new PartsDatabase(RuntimeEnvironment.getApplication());
            // Without a folder from main this is a relative path, resolved against the working
            // directory.
            folder = new File(System.getProperty("templates.dir", "src/main/res/raw"));

            // Each call builds, validates and writes one file; a value its symbology refuses
            // throws from barcode, which ends the run here.
            linearBarcode("code128anotexttemplate", "M21-137-499", BarcodeType.Code128A, "CODE 128A", PositionPoint.None);
            linearBarcode("code128bnotexttemplate", "M21-137-499", BarcodeType.Code128B, "Code 128b", PositionPoint.None);
            linearBarcode("code128cnotexttemplate", "M21-137-499", BarcodeType.Code128C, "12345678", PositionPoint.None);
            linearBarcode("code128notexttemplate", "M21-137-499", BarcodeType.Code128, "Code128", PositionPoint.None);
            linearBarcode("code39barcodetemplate", "M6-2000x1000", BarcodeType.Code39, "CODE39", PositionPoint.BottomMiddle);
            linearBarcode("code39fullasciibarcodetoptexttemplate", "M6-2000x1000", BarcodeType.Code39FullASCII, "Code39", PositionPoint.TopMiddle);
            linearBarcode("code93barcodenotexttemplate", "M6-2000x1000", BarcodeType.Code93, "CODE93", PositionPoint.None);
            linearBarcode("code93fullasciibarcodetemplate", "M6-2000x1000", BarcodeType.Code93FullASCII, "Code93", PositionPoint.BottomMiddle);
            linearBarcode("ean13barcodetemplate", "M21-136-499", BarcodeType.EAN13, "590123412345", PositionPoint.BottomMiddle);
            linearBarcode("hrbasemiddleeanbarcodetemplate", "M21-136-499", BarcodeType.EAN13, "400638133393", PositionPoint.HRBaseMiddle);
            linearBarcode("interleaved2of5barcodetemplate", "M21-136-499", BarcodeType.Interleaved2of5, "12345678", PositionPoint.BottomMiddle);
            linearBarcode("upcabarcodetemplate", "M21-136-499", BarcodeType.UPCA, "03600029145", PositionPoint.BottomMiddle);
            linearBarcode("upcebarcodetemplate", "M21-136-499", BarcodeType.UPCE, "0123456", PositionPoint.BottomMiddle);

            Design design = design("M6-1000x1000");
            // The height 0.6 is only the starting bar height: barcode replaces width and height
            // with the rendered bounds before the offset 0.1, 0.1 is applied.
            add(design, barcode("QR Code", BarcodeType.QR, "https://example.com/qr", PositionPoint.None, 0.025, 0.6), 0.1, 0.1);
            write("qrbarcodetemplate", design);

            design = design("M6-2000x1000");
            add(design, barcode("QR Code", BarcodeType.QR, "QR1234", PositionPoint.None, 0.025, 0.6), 0.1, 0.1);
            // The offsets 0, 0 leave the position given to text in place, since add only moves an
            // entity for a non-zero offset.
            add(design, text("Free Text", "Free text", 20, 1.0, 0.35, 0.95, 0.3, true), 0, 0);
            write("qrbarcodewithfreetext", design);

            design = design("M6-2000x1000");
            add(design, barcode("QR Code", BarcodeType.QR, "TEST 42", PositionPoint.None, 0.025, 0.6), 0.1, 0.1);
            add(design, text("Test Text", "TEST", 28, 1.0, 0.3, 0.9, 0.4, false), 0, 0);
            write("qrcodewithtest", design);

            design = design("M6-2000x1000");
            RectangleEntity frame = rectangle("RectangleFrame", 0.05, 0.05, 1.9, 0.9, 0.03, false);
            // Only the frame is marked unselectable; the text entity added next keeps its default.
            frame.setCanSelect(false);
            add(design, frame, 0, 0);
            add(design, text("Framed Text", "Inside the frame", 20, 0.2, 0.3, 1.6, 0.4, true), 0, 0);
            write("framewithtext", design);

            design = design("M6-2000x1000");
            add(design, rectangle("Rectangle", 0.1, 0.1, 0.5, 0.3, 0.02, false), 0, 0);
            add(design, rectangle("Filled Rectangle", 0.8, 0.1, 0.4, 0.3, 0.02, true), 0, 0);
            RectangleEntity turned = rectangle("Rotated Rectangle", 1.4, 0.15, 0.45, 0.15, 0.02, true);
            // Rotation is set after construction because rectangle takes no rotation argument.
            turned.setRotation(45);
            add(design, turned, 0, 0);
            add(design, roundedRectangle("Rounded Rectangle", 0.1, 0.55, 0.6, 0.35, 0.08, false, 0), 0, 0);
            // open is true, so these four points form a line that is neither closed nor filled;
            // the triangle below passes false and becomes a closed shape filled black.
            add(design, polyline("Polyline", true, 0.85, 0.9, 1.05, 0.55, 1.25, 0.9, 1.45, 0.55), 0, 0);
            add(design, polyline("Triangle", false, 1.55, 0.9, 1.75, 0.55, 1.95, 0.9), 0, 0);
            write("lotsofshapes", design);

            design = design("M5-1000x500");
            add(design, roundedRectangle("Rounded Rectangle", 0.1, 0.1, 0.8, 0.3, 0.08, false, 0), 0, 0);
            write("plainroundedrecttemplate", design);

            design = design("M5-1000x500");
            add(design, rectangle("Rectangle", 0.1, 0.1, 0.8, 0.3, 0.03, false), 0, 0);
            write("rectangletemplate", design);

            design = design("M6-1000x1000");
            add(design, roundedRectangle("Rotated Rounded Rectangle", 0.15, 0.35, 0.7, 0.3, 0.08, true, 30), 0, 0);
            write("rotatedroundrectangle", design);

            design = design("M6-1000x1000");
            add(design, roundedRectangle("Rounded Rectangle", 0.1, 0.2, 0.8, 0.6, 0.12, true, 0), 0, 0);
            write("roundedrectangle", design);

            design = design("M6-2000x1000");
            add(design, rectangle("Rectangle", 0.1, 0.1, 1.8, 0.8, 0.03, false), 0, 0);
            add(design, text("Text", "Text in a rectangle", 20, 0.25, 0.3, 1.5, 0.4, true), 0, 0);
            write("templatewithrectangle", design);

            design = design("M21-500-499");
            RichTextEntity bordered = text("Single Line", "Single line", 18, 0.05, 0.1, 0.9, 0.3, true);
            // The same text entity as singlelinewithoutborder apart from the drawn border, so the
            // two files differ only in that flag.
            bordered.setDrawBorder(true);
            bordered.setAutoFit(true);
            add(design, bordered, 0, 0);
            write("singleline", design);

            design = design("M21-500-499");
            RichTextEntity plain = text("Single Line", "Single line", 18, 0.05, 0.1, 0.9, 0.3, true);
            plain.setAutoFit(true);
            add(design, plain, 0, 0);
            write("singlelinewithoutborder", design);

            design = design("M21-375-499");
            // editable false gives a locked text that is not a placeholder.
            add(design, text("Static Text", "STATIC", 20, 0.05, 0.05, 0.9, 0.27, false), 0, 0);
            write("static_text", design);

            // The barcode's own text is off (Free becomes None on load); the linked text below it
            // is its human-readable text and follows the barcode's placeholder state.
            design = design("M6-2000x1000");
            // The text is created before the barcode so its id exists when the barcode records it
            // as its human-readable entity.
            RichTextEntity readable = text("Human Readable", "HR-2024", 18, 0.3, 0.7, 1.4, 0.25, false);
            BarcodeEntity linked = barcode("Barcode", BarcodeType.Code128, "HR-2024", PositionPoint.Free, 0.013, 0.5);
            linked.getHumanReadableEntities().add(readable.getId());
            TemplateObjectHelper.setIsPlaceholder(linked, true);
            // The barcode goes in at 0.3, 0.1; the linked text was given 0.3, 0.7, so it starts at
            // the same x below the bars.
            add(design, linked, 0.3, 0.1);
            add(design, readable, 0, 0);
            write("human_readable_template", design);

            design = design("M6-1000x1000");
            add(design, image("Image", "imagetemplate-disc.png", 0.2, 0.2, 0.6, 0.6), 0, 0);
            write("imagetemplate", design);

            design = design("M21-750-499");
            // The title is fixed and locked; the three texts after it are editable placeholders
            // that prompt with their names.
            add(design, text("Title", "ORGANE", 14, 0.05, 0.03, 0.9, 0.17, false), 0, 0);
            add(design, text("Repere", "Repère A12", 12, 0.05, 0.22, 0.9, 0.15, true), 0, 0);
            add(design, text("Designation", "Pompe hydraulique", 12, 0.05, 0.39, 0.9, 0.15, true), 0, 0);
            add(design, text("Date", "01/2024", 12, 0.05, 0.56, 0.9, 0.15, true), 0, 0);
            write("etq_organe", design);

            design = design("M21-18-499");
            add(design, text("Title", "OUTILLAGE", 14, 0.05, 0.03, 0.9, 0.17, false), 0, 0);
            add(design, text("Numero", "N° 0457", 12, 0.05, 0.22, 0.9, 0.15, true), 0, 0);
            add(design, text("Emplacement", "Armoire 3", 12, 0.05, 0.39, 0.9, 0.15, true), 0, 0);
            add(design, text("Controle", "Contrôle 06/2024", 12, 0.05, 0.56, 0.9, 0.15, true), 0, 0);
            write("etq_outillage", design);

            // Written last; prodmulti places its numbered entities through NumberedLabels instead
            // of add.
            write("prodmulti", prodmulti());
        }

        /**
         * Four labels: a static title on each, and a number from a serialized counter (prefix
         * "LOT-", three digits from 001) placed by the data scheme, one per label.
         */
        private Design prodmulti() {
            Design design = design("M21-500-499");
            Region region = design.getRegions().get(0);

            NumberedLabels.number(design, "LOT-", 4, 0.9, 0.25);

            // The cast assumes every entity in the region at this point is rich text; any other
            // type throws ClassCastException and ends the run.
            for (EntityBase entity : region.getLabelEntities()) {
                RichTextEntity number = (RichTextEntity) entity;
                number.setName("Number");
                number.setPosition(new Point(0.05, 0.2));
                // The size is set on the first run of the first paragraph, so a number text with
                // no paragraph or run would throw here.
                number.getValue().getParagraphs().get(0).getRuns().get(0).getFont().setSize(22);
            }
            // The title is added after the loop so the loop does not rename, move or resize it.
            region.addLabelEntity(text("Title", "PRODUCTION", 12, 0.05, 0.03, 0.9, 0.15, false), 0, 3);
            return design;
        }

        /** A design of one region sized from the part. */
        private Design design(String partId) {
            // An id missing from the catalogue fails at once with the id in the message, before
            // createRegion is called on null.
            LabelPartInfo part = parts.getPartById(partId);
            if (part == null) {
                throw new IllegalArgumentException("No part " + partId);
            }
            Design design = new Design();
            Region region = part.createRegion(design);
            // The region keeps its part, which write reads back for the PartInfo header.
            region.setLabelPartInfo(part);
            design.getRegions().add(region);
            return design;
        }

        private void add(Design design, EntityBase entity, double x, double y) {
            // An offset of exactly 0, 0 keeps the entity's own position, so this method cannot
            // move an entity to the origin; helpers that take coordinates are passed 0, 0.
            if (x != 0 || y != 0) {
                entity.setPosition(new Point(x, y));
            }
            // Always the first region; each design built by design has exactly one.
            design.getRegions().get(0).addLabelEntity(entity, 0);
        }

        /** One barcode, placed a tenth of an inch in and centred vertically. */
        private void linearBarcode(String name, String partId, BarcodeType type, String value, PositionPoint text) throws IOException {
            Design design = design(partId);
            Region region = design.getRegions().get(0);
            double labelHeight = region.getPageProperties().getSubLabelHeight();
            double labelWidth = region.getPageProperties().getSubLabelWidth();
            // landscape parts are laid out across their length
            double across = Math.max(labelWidth, labelHeight);
            double down = Math.min(labelWidth, labelHeight);
            // Density and starting bar height step with the part size: a label 2.0 by 1.0 has
            // across 2.0 and down 1.0, giving 0.013 and 0.5, while a label 1.5 by 0.8 gets 0.01
            // and 0.3.
            BarcodeEntity barcode = barcode("Barcode", type, value, text, across < 1.9 ? 0.01 : 0.013, down < 0.9 ? 0.3 : 0.5);
            // Centred across with a 0.05 floor, so a barcode wider than the label starts 0.05 in
            // rather than at a negative x; down has no floor. Example: across 2.0 and width 1.2
            // give x 0.4. As x is never zero, add always applies this position.
            add(design, barcode, Math.max(0.05, (across - barcode.getWidth()) / 2), (down - barcode.getHeight()) / 2);
            write(name, design);
        }

        private static BarcodeEntity barcode(String name, BarcodeType type, String value, PositionPoint text,
                                             double density, double height) {
            BarcodeEntity barcode = new BarcodeEntity();
            barcode.initialize();
            barcode.setName(name);
            barcode.setBarcodeType(type);
            barcode.setValue(value);
            barcode.setHumanReadableLocation(text);
            barcode.setDensity(density);
            barcode.setHeight(height);
            CommonBarcodeRenderer renderer = new CommonBarcodeRenderer();
            // A value the symbology refuses fails here, naming type and value, before any bounds
            // are computed from it.
            if (!renderer.IsBarcodeValid(barcode).isValidBarcode()) {
                throw new IllegalArgumentException(type + " does not take " + value);
            }
            // The bounds replace width and height; with human-readable text shown they exceed the
            // bar height passed in, as the renderer test checks for BottomMiddle.
            Rect bounds = renderer.CalculateBounds(barcode);
            barcode.setWidth(bounds.getWidth());
            barcode.setHeight(bounds.getHeight());
            return barcode;
        }

        /** Editable text is a placeholder prompting with its name; other text is locked. */
        private static RichTextEntity text(String name, String value, double size, double x, double y,
                                           double width, double height, boolean editable) {
            RichTextEntity text = new RichTextEntity();
            text.initialize();
            text.setName(name);
            text.setPosition(new Point(x, y));
            text.setWidth(width);
            text.setHeight(height);
            text.getValue().getFont().setSize(size);
            text.getValue().setText(value);
            // The placeholder flag is written in both cases, false for fixed text.
            TemplateObjectHelper.setIsPlaceholder(text, editable);
            // Editable text prompts with its own name; fixed text is locked instead and gets no
            // prompt.
            if (editable) {
                TemplateObjectHelper.setTemplatePrompt(text, name);
            } else {
                text.setLocked(true);
            }
            return text;
        }

        private static RectangleEntity rectangle(String name, double x, double y, double width, double height,
                                                 double thickness, boolean filled) {
            RectangleEntity rectangle = new RectangleEntity();
            rectangle.initialize();
            rectangle.setName(name);
            rectangle.setPosition(new Point(x, y));
            rectangle.setWidth(width);
            rectangle.setHeight(height);
            rectangle.setLineThickness(thickness);
            rectangle.setFilled(filled);
            // Only filled rectangles get a black back colour; outlines keep whatever initialize
            // set.
            if (filled) {
                rectangle.setBackColor(Colors.BLACK);
            }
            return rectangle;
        }

        /** A closed polyline tracing a rectangle whose corners are quarter circles of the radius. */
        private static PolyPolyLineEntity roundedRectangle(String name, double x, double y, double width, double height,
                                                           double radius, boolean filled, double rotation) {
            PolyLine outline = new PolyLine();
            // Arc centres sit one radius in from each corner, in the order top right, bottom
            // right, bottom left, top left, with y growing downward. A radius above half the width
            // or height makes the centres cross and the outline fold over itself.
            double[][] centres = {
                    {x + width - radius, y + radius}, {x + width - radius, y + height - radius},
                    {x + radius, y + height - radius}, {x + radius, y + radius}};
            for (int corner = 0; corner < 4; corner++) {
                for (int step = 0; step <= 6; step++) {
                    // Seven points per corner at 15-degree steps sweep a quarter turn, 28 points
                    // in all; corner 0 runs from -90 to 0 degrees. Example: x 0.1, y 0.1, width
                    // 0.8, radius 0.08 give a first centre of 0.82, 0.18, whose -90 degree point
                    // 0.82, 0.1 lies on the top edge. The closed flag joins the last point to the
                    // first.
                    double angle = Math.toRadians(-90 + corner * 90 + step * 15);
                    outline.getPoints().add(new Point(centres[corner][0] + radius * Math.cos(angle),
                            centres[corner][1] + radius * Math.sin(angle)));
                }
            }
            PolyPolyLineEntity shape = shape(name, outline, true, filled);
            // Rotation is set on the entity; the points themselves are traced unrotated.
            shape.setRotation(rotation);
            return shape;
        }

        /** An open line through the points, or a filled closed shape. */
        private static PolyPolyLineEntity polyline(String name, boolean open, double... xy) {
            PolyLine line = new PolyLine();
            // Values are read as x, y pairs; an odd count makes the last read run past the array
            // end and throw.
            for (int i = 0; i < xy.length; i += 2) {
                line.getPoints().add(new Point(xy[i], xy[i + 1]));
            }
            // open sets both flags: an open line is unfilled, and a closed one is filled black by
            // shape.
            return shape(name, line, !open, !open);
        }

        private static PolyPolyLineEntity shape(String name, PolyLine line, boolean closed, boolean filled) {
            // The same 0.03 thickness is set on the line and on the entity.
            line.setThickness(0.03);
            line.setClosed(closed);
            line.setFilled(filled);
            if (filled) {
                line.setFillColor(Colors.BLACK);
            }
            PolyPolyLineEntity shape = new PolyPolyLineEntity();
            shape.initialize();
            shape.setName(name);
            shape.setLineThickness(0.03);
            shape.addPolyLine(line);
            return shape;
        }

        /** An image entity holding a PNG of a black disc on white, drawn here. */
        private static ImageEntity image(String name, String imageName, double x, double y, double width, double height) {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            // Erasing to opaque white first, with anti-aliasing off for the disc, leaves only
            // white and black pixels.
            bitmap.eraseColor(0xFFFFFFFF);
            Paint paint = new Paint();
            paint.setColor(0xFF000000);
            paint.setAntiAlias(false);
            // A disc of radius 28 centred at 32, 32 leaves a 4-pixel white margin on each side of
            // the 64-pixel square.
            new Canvas(bitmap).drawCircle(32, 32, 28, paint);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

            ImageEntity image = new ImageEntity();
            image.initialize();
            image.setName(name);
            image.load(png.toByteArray(), imageName);
            image.hashes = imageName;
            image.setPosition(new Point(x, y));
            image.setWidth(width);
            image.setHeight(height);
            return image;
        }

        private void write(String name, Design design) throws IOException {
            Map<String, String> header = new HashMap<>();
            // The part's basic data XML is the only header entry.
            header.put("PartInfo", design.getRegions().get(0).getLabelPartInfo().getBasicDataXmlString());
            // The name gains a .BWT extension, and an existing file of that name is overwritten.
            File file = new File(folder, name + ".BWT");
            // try-with-resources closes the stream before the size is printed, so the reported
            // length counts every byte written.
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
                new UdfSerializer().serialize(out, design, header);
            }
            System.out.println(file + ": " + file.length() + " bytes");
        }
    }
}
