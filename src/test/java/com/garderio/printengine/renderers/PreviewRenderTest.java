/*
 * Builds 2 x 1 inch labels in code, draws label 0 through preview(), and samples pixels by inch
 * position. The samples check where text, rectangles, polylines and images land, including rotated
 * ones and empty texts with hint text. setUp gives each test a fresh design with one portrait
 * region, and the helpers create entities; blackImage also adds PNG bytes to the design. Other
 * tests check which renderer RendererFactory returns for each entity type, and how
 * RichTextRenderer measures wrapped text and AutoFitEngine shrinks or grows a single line.
 */
package com.garderio.printengine.renderers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.labeleditor.renderers.droid.DroidDrawingContext;
import com.garderio.printengine.labeleditor.renderers.droid.DroidDrawingContextFactory;
import com.garderio.printengine.labelpartsdb.LabelOutputOrientation;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.renderers.AutoFit.AutoFitEngine;
import com.garderio.printengine.renderers.textrendering.CommonTextHelper;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.EntityType;
import com.garderio.printengine.udf.entities.ImageEntity;
import com.garderio.printengine.udf.entities.PolyLine;
import com.garderio.printengine.udf.entities.PolyPolyLineEntity;
import com.garderio.printengine.udf.entities.RectangleEntity;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.enumerations.UDFUuids;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Optional;

/**
 * Labels of 2 x 1 inch built in code and drawn as TemplateImpl.getPreview draws them, into a
 * 512 x 256 bitmap (256 pixels per inch).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PreviewRenderTest {
    /**
     * 512 bitmap pixels over the 2 inch width; every inch position is multiplied by this.
     */
    private static final int PIXELS_PER_INCH = 256;

    /**
     * Replaced in setUp, so entities added by one test never reach another.
     */
    private Design design;
    private Region region;

    @Before
    public void setUp() {
        design = new Design();
        region = new Region();
        LabelPartInfo part = new LabelPartInfo();
        // Ten-thousandths of an inch: 2 x 1 inch.
        part.setWidth(20000);
        part.setHeight(10000);
        part.setOutputOrientation(LabelOutputOrientation.Portrait);
        region.setLabelPartInfo(part);
        design.getRegions().add(region);
        // Links the region back to its design, as well as listing it in the design's regions.
        region.setOwnerDesign(design);
    }

    /** The steps of TemplateImpl.getPreview for label 0, at 300 dpi. */
    private Bitmap preview() {
        // The render target is declared at 300 dpi while the bitmap holds 256 pixels an inch; the
        // scale below bridges the two.
        double dpi = 300;
        DroidDrawingContextFactory factory = new DroidDrawingContextFactory();
        DroidDrawingContext context = (DroidDrawingContext) factory.CreateDrawingContext(false,
                factory.CreateRenderTargetBitmap(2 * PIXELS_PER_INCH, PIXELS_PER_INCH, dpi, dpi));
        // 2 * 256 / 300 / 2 is about 0.853, and 300 dots an inch times 0.853 gives the 256 pixels
        // an inch the sampling helpers use.
        double scale = 2 * PIXELS_PER_INCH / dpi / 2.0;
        // Pushed before anything is drawn so every renderer works under the scale; the Pop below
        // removes it.
        context.PushTransform(new ScaleTransform(scale, scale, 0, 0));
        // Draws the label itself in Design mode from its 1 and 2 inch sides in screen dots, before
        // any entity is drawn on top in Print mode.
        new LabelRenderer().Render(context, region.getLabelPartInfo(), DrawMode.Design,
                ExtensionMethods.InchesToScreenDots(1.0), ExtensionMethods.InchesToScreenDots(2.0));
        // Entities are drawn in the order added, so later ones cover earlier ones.
        for (EntityBase entity : region.getLabelContents().find(0).getLabelEntities()) {
            // GetRenderer may return null, e.g. for line and group entities; the null check below
            // skips them.
            IRenderer renderer = RendererFactory.GetRenderer(entity.getTypeId());
            IRenderOverrides overrides = new RenderOverride();
            if (entity instanceof RichTextEntity) {
                // Hint text is hidden and the background left transparent, so a text box paints
                // only its glyphs.
                overrides.setDrawHintText(Optional.of(Boolean.FALSE));
                overrides.setDrawTransparentBackground(Optional.of(Boolean.TRUE));
            }
            overrides.setOverrideShowLinemodeLines(Optional.of(Boolean.TRUE));
            if (renderer != null) {
                renderer.Render(context, entity, DrawMode.Print, overrides);
            }
        }
        context.Pop();
        // Every push of the renderers was popped again, TemplateImpl's scale included.
        assertTrue(context.restoreActions.isEmpty());
        return context.getBitmap();
    }

    private static boolean isDark(int pixel) {
        // Opaque, with channels summing below 300, e.g. (90, 90, 90) is dark and (120, 120, 120)
        // is not.
        return Color.alpha(pixel) == 255 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 3 * 100;
    }

    private static boolean darkAt(Bitmap bitmap, double xInches, double yInches) {
        // Inches become pixels by truncation, e.g. 1.45 inch is pixel 371.
        return isDark(bitmap.getPixel((int) (xInches * PIXELS_PER_INCH), (int) (yInches * PIXELS_PER_INCH)));
    }

    private static boolean whiteAt(Bitmap bitmap, double xInches, double yInches) {
        // Demands exact opaque white, so an anti-aliased edge pixel does not count.
        return bitmap.getPixel((int) (xInches * PIXELS_PER_INCH), (int) (yInches * PIXELS_PER_INCH)) == 0xFFFFFFFF;
    }

    private static boolean anyDarkIn(Bitmap bitmap, double left, double top, double right, double bottom) {
        // Scans from the truncated top left while below bottom * 256 and right * 256.
        for (int y = (int) (top * PIXELS_PER_INCH); y < bottom * PIXELS_PER_INCH; y++) {
            for (int x = (int) (left * PIXELS_PER_INCH); x < right * PIXELS_PER_INCH; x++) {
                if (isDark(bitmap.getPixel(x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static RichTextEntity text(String value, double fontSize, double x, double y, double width, double height) {
        RichTextEntity entity = new RichTextEntity();
        entity.setPosition(new Point(x, y));
        entity.setWidth(width);
        entity.setHeight(height);
        entity.getValue().getFont().setSize(fontSize);
        entity.getValue().setText(value);
        // The size goes on the document font and again on the first run's font, the one the
        // auto-fit assertions read back.
        entity.getValue().getParagraphs().get(0).getRuns().get(0).getFont().setSize(fontSize);
        return entity;
    }

    private static RectangleEntity filledRectangle(double x, double y, double width, double height) {
        RectangleEntity rectangle = new RectangleEntity();
        rectangle.setPosition(new Point(x, y));
        rectangle.setWidth(width);
        rectangle.setHeight(height);
        rectangle.setFilled(true);
        rectangle.setBackColor(Colors.BLACK);
        return rectangle;
    }

    /** A V of 0.04 inch lines, its points relative to the entity as a template file holds them. */
    private static PolyPolyLineEntity vShape(double x, double y, double width, double height) {
        PolyLine v = new PolyLine();
        v.setClosed(false);
        v.setFilled(false);
        v.setThickness(0.04);
        // The points (0, 0), (w/2, h) and (w, 0) form a V opening upwards, its tip at the bottom
        // centre.
        v.getPoints().add(new Point(0, 0));
        v.getPoints().add(new Point(width / 2, height));
        v.getPoints().add(new Point(width, 0));
        PolyPolyLineEntity polyline = new PolyPolyLineEntity();
        polyline.getPolyLines().add(v);
        polyline.setPosition(new Point(x, y));
        polyline.setWidth(width);
        polyline.setHeight(height);
        return polyline;
    }

    /** An image entity showing a black PNG of the entity's proportions. */
    private ImageEntity blackImage(double x, double y, double width, double height) {
        // 100 pixels an inch of entity size, e.g. 0.7 x 0.35 inch gives 70 x 35 pixels.
        Bitmap black = Bitmap.createBitmap((int) (width * 100), (int) (height * 100), Bitmap.Config.ARGB_8888);
        black.eraseColor(0xFF000000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        black.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The name comes from the size, so images of equal size use one name.
        String name = "black-" + width + "x" + height;
        design.AddImage(name, png);
        ImageEntity image = new ImageEntity();
        // Ties the entity to the image just added to the design under that name.
        image.hashes = name;
        image.load(png.toByteArray(), "");
        image.setPosition(new Point(x, y));
        image.setWidth(width);
        image.setHeight(height);
        return image;
    }

    @Test
    public void previewShowsTextRectanglePolylineAndImageOnWhite() {
        region.addLabelEntity(text("HELLO", 30, 0.1, 0.1, 0.8, 0.4), 0);
        region.addLabelEntity(filledRectangle(1.1, 0.1, 0.7, 0.3), 0);

        region.addLabelEntity(vShape(0.1, 0.6, 0.8, 0.3), 0);
        region.addLabelEntity(blackImage(1.1, 0.55, 0.7, 0.35), 0);

        Bitmap bitmap = preview();

        assertTrue("text", anyDarkIn(bitmap, 0.1, 0.1, 0.9, 0.5));
        assertTrue("rectangle", darkAt(bitmap, 1.45, 0.25));
        // The V's left arm runs from (0.1, 0.6) to (0.5, 0.9), so halfway along it, at x 0.3, it
        // is at y 0.75.
        assertTrue("polyline", darkAt(bitmap, 0.3, 0.75));
        // Centre of the image, which spans 1.1 to 1.8 by 0.55 to 0.9 inch.
        assertTrue("image", darkAt(bitmap, 1.45, 0.725));
        // The gap between the two halves, inside the V above its tip, and the bottom right corner
        // must stay bare.
        assertTrue(whiteAt(bitmap, 1.0, 0.5));
        assertTrue(whiteAt(bitmap, 0.5, 0.7));
        assertTrue(whiteAt(bitmap, 1.95, 0.95));
    }

    @Test
    public void barcodesGetTheirCommonRendererAndLinesAndGroupsNone() {
        // The cast throws unless the barcode entity type maps to a BarcodeRenderer.
        BarcodeRenderer barcodeRenderer = (BarcodeRenderer) RendererFactory.GetRenderer(EntityType.BarcodeEntity);
        assertNotNull(barcodeRenderer.getCommonBarcodeRenderer());
        assertTrue(RendererFactory.GetRenderer(UDFUuids.RichText) instanceof RichTextRenderer);
        // Null for lines and groups, which preview() then skips.
        assertNull(RendererFactory.GetRenderer(EntityType.LineEntity));
        assertNull(RendererFactory.GetRenderer(EntityType.GroupEntity));
    }

    @Test
    public void emptyTextsWithHintTextPreviewAndLeaveLaterObjectsInPlace() {
        for (boolean wrap : new boolean[]{false, true}) {
            // The same empty text with hint text, once unwrapped and once wrapped, both at one
            // spot.
            RichTextEntity hinted = text("", 20, 0.1, 0.1, 1.0, 0.4);
            RichTextDocument hint = new RichTextDocument();
            hint.setText("Type here");
            hinted.setHintText(hint);
            hinted.setWrapedText(wrap);
            region.addLabelEntity(hinted, 0);
        }
        region.addLabelEntity(filledRectangle(1.5, 0.5, 0.4, 0.4), 0);

        Bitmap bitmap = preview();

        assertTrue(darkAt(bitmap, 1.7, 0.7));
        // (1.7, 0.2) lies outside every object, since the text boxes end at 1.1 inch, so it must
        // stay white.
        assertTrue(whiteAt(bitmap, 1.7, 0.2));
    }

    @Test
    public void rotatedObjectFillsItsTurnedBoundsOnly() {
        // 1.0 x 0.2 inch at (0.5, 0.4), a quarter turn about its center (1.0, 0.5).
        Rect unrotated = new Rect(48, 38.4, 96, 19.2);
        // A quarter turn swaps width and height about the centre: x = 96 - 9.6 = 86.4 and y = 48 -
        // 48 = 0.
        Rect turned = new RotateTransform(90, 96, 48).TransformBounds(unrotated);
        assertEquals(86.4, turned.getX(), 1e-9);
        assertEquals(0.0, turned.getY(), 1e-9);
        assertEquals(19.2, turned.getWidth(), 1e-9);
        assertEquals(96.0, turned.getHeight(), 1e-9);
        // A 100-unit square turned 45 degrees has bounds 141.42 wide, with top 50 - 70.71 =
        // -20.71.
        Rect diamond = new RotateTransform(45, 50, 50).TransformBounds(new Rect(0, 0, 100, 100));
        assertEquals(100 * Math.sqrt(2), diamond.getWidth(), 1e-9);
        assertEquals(50 - 50 * Math.sqrt(2), diamond.getY(), 1e-9);

        // Turned, the bar runs 0.9 to 1.1 inch across and 0 to 1.0 inch down, so its unturned ends
        // at 0.6 and 1.4 inch stay white.
        RectangleEntity rotated = filledRectangle(0.5, 0.4, 1.0, 0.2);
        rotated.setRotation(90);
        region.addLabelEntity(rotated, 0);
        PolyPolyLineEntity turnedV = vShape(0.1, 0.1, 0.3, 0.2);
        turnedV.setRotation(90);
        region.addLabelEntity(turnedV, 0);
        ImageEntity turnedImage = blackImage(0.1, 0.6, 0.3, 0.3);
        // A half turn keeps the image's bounds, so its centre (0.25, 0.75) is still dark.
        turnedImage.setRotation(180);
        region.addLabelEntity(turnedImage, 0);
        // Drawn after the turned objects, it must stand where it is placed.
        region.addLabelEntity(filledRectangle(1.6, 0.1, 0.3, 0.2), 0);

        Bitmap bitmap = preview();

        assertTrue(darkAt(bitmap, 1.0, 0.1));
        assertTrue(darkAt(bitmap, 1.0, 0.9));
        assertTrue(whiteAt(bitmap, 0.6, 0.5));
        assertTrue(whiteAt(bitmap, 1.4, 0.5));
        assertTrue(darkAt(bitmap, 0.25, 0.75));
        // Centre of the last rectangle, which spans 1.6 to 1.9 by 0.1 to 0.3 inch.
        assertTrue(darkAt(bitmap, 1.75, 0.2));
    }

    @Test
    public void textHelpersWrapAndAutoFitALongValue() {
        String longValue = "The quick brown fox jumps over the lazy dog";
        RichTextEntity wrapped = text(longValue, 12, 0, 0, 1.0, 1.0);
        wrapped.setWrapedText(true);
        // Measured sizes are in 96 units an inch, so 96 is the 1 inch box width.
        Size wrappedSize = new RichTextRenderer().Measure(wrapped);
        wrapped.setWrapedText(false);
        Size oneLine = new RichTextRenderer().Measure(wrapped);
        assertTrue(oneLine.getWidth() > 96);
        assertTrue(wrappedSize.getWidth() <= 96);
        // Wrapping must give at least three lines.
        assertTrue(wrappedSize.getHeight() >= 3 * oneLine.getHeight());

        // Drawn, the lines stay within the inch and stack downwards.
        wrapped.setWrapedText(true);
        wrapped.setPosition(new Point(0.1, 0.1));
        wrapped.setHeight(0.8);
        region.addLabelEntity(wrapped, 0);
        Bitmap bitmap = preview();
        // Ink in the top and bottom bands of the box and none to the right of it.
        assertTrue(anyDarkIn(bitmap, 0.1, 0.1, 1.1, 0.4));
        assertTrue(anyDarkIn(bitmap, 0.1, 0.6, 1.1, 0.9));
        assertFalse(anyDarkIn(bitmap, 1.15, 0.05, 1.95, 0.95));

        // 24 points of the long value cannot fit one line in 96 x 48 units, so the font must
        // shrink.
        RichTextEntity shrunk = text(longValue, 24, 0, 0, 1.0, 0.5);
        assertEquals(AutoFitResult.FontSizeReduced,
                AutoFitEngine.getInstance().SingleLineAutoFitTextToBounds(shrunk, shrunk.getValue(), new Size(96, 48)));
        double shrunkSize = shrunk.getValue().getParagraphs().get(0).getRuns().get(0).getFont().getSize();
        // Shrinking stops no lower than CommonTextHelper.MinFontSize.
        assertTrue(shrunkSize < 24 && shrunkSize >= CommonTextHelper.MinFontSize);
        assertTrue(new RichTextRenderer().Measure(shrunk).getWidth() <= 96);

        // "Hi" at 6 points in a 2 x 1 inch box has room to grow past 12 points.
        RichTextEntity grown = text("Hi", 6, 0, 0, 2.0, 1.0);
        assertEquals(AutoFitResult.FontSizeIncreased,
                AutoFitEngine.getInstance().SingleLineAutoFitTextToBounds(grown, grown.getValue(), new Size(192, 96)));
        assertTrue(grown.getValue().getParagraphs().get(0).getRuns().get(0).getFont().getSize() > 12);
        assertTrue(new RichTextRenderer().Measure(grown).getHeight() <= 96);
        // At half the height the grown size no longer fits, so the growth used most of the room.
        assertFalse(AutoFitEngine.fits(grown, grown.getValue(), new Size(192, 96 * 0.5)));
    }
}
