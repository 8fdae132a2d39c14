package com.garderio.printengine.fonts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The names Template.storeFonts needs before it stores a font, read from a font of
 * Robolectric's runtime whose name table has only Windows records (UTF-16BE strings).
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidFontServicesTest {
    @Test(timeout = 60000)
    public void fontWithOnlyWindowsNameRecordsGetsItsFamilyAndFullName() throws IOException {
        FontFile font = new FontFile();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/DroidSans.ttf")) {
            new AndroidFontServices().getTtfFontNameAndFamily(new ByteArrayInputStream(in.readAllBytes()), font);
        }
        // name ids 1 and 4 of its platform 3 records
        assertEquals("Roboto21382017", font.getFontFamily());
        assertEquals("Roboto21382017 Regular", font.getFullFontName());
    }
}
