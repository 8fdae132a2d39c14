package com.garderio.printengine.labelpartsdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PartsDatabaseTest {

    @Test(timeout = 20000)
    public void shippedCatalogueFindsAPartByItsYNumberWithItsPrinterTypeAndZone() {
        PartsDatabase database = new PartsDatabase(RuntimeEnvironment.getApplication());

        // The lookup the printer state makes: the part whose related parts hold the Y number
        LabelPartInfo found = null;
        for (LabelPartInfo part : database.getParts()) {
            if (part.getRelatedParts().containsKey("4900654")) {
                found = part;
                break;
            }
        }
        assertNotNull(found);
        assertEquals("M21-750-499", found.getRelatedParts().get("4900654"));
        assertEquals(7500, found.getWidth(), 0);
        assertTrue(found.isContinuous());
        assertEquals(LabelOutputOrientation.Landscape, found.getOutputOrientation());
        // Printer types are the database's own entries, not the id-only ones read with the part
        assertSame(database.getPrinterTypeInfoById("M211"), found.getPrinterTypes().get(0));
        assertEquals(ZoneType.Printable, found.getZones().get(0).getZoneType());
        assertSame(found, database.getPartById("m21-750-499"));
    }
}
