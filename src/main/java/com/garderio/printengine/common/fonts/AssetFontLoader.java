/*
 * Maps font names to Typefaces built from the font files in one asset directory. The constructor
 * lists that directory once into FontEntry records, each holding a base name and an asset path.
 * getFontForName matches a name case-insensitively and builds the entry's Typeface on first use,
 * then keeps it on the entry. Calling scanAssets again rebuilds the list and drops any Typefaces
 * already built.
 */
package com.garderio.printengine.common.fonts;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;

public class AssetFontLoader implements IFontLoader {
    public final HashSet<FontEntry> entries = new HashSet<>();
    public Application application;
    public String assetDir;

    /**
     * Clearing first makes a rescan replace the list; if listing fails, the list stays empty.
     */
    public final void scanAssets() {
        entries.clear();

        AssetManager assetManager = application.getAssets();
        String[] files;
        try {
            files = assetManager.list(assetDir);
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
        for (String filename : files) {
            File f = new File(assetDir, filename);

            FontEntry entry = new FontEntry();
            // The base name is the text before the last dot, so "Serif.Bold.ttf" becomes
            // "Serif.Bold", and a name without a dot is kept whole.
            int dot = filename.lastIndexOf(".");
            entry.name = dot < 0 ? filename : filename.substring(0, dot);
            entry.path = f.getPath();

            entries.add(entry);
        }
    }

    public AssetFontLoader(Application app, String directory) {
        application = app;
        assetDir = directory;

        scanAssets();
    }

    @Override
    public Typeface getFontForName(String fontName) {
        for (FontEntry entry : entries) {
            if (entry.name.toLowerCase(Locale.getDefault()).equals(fontName.toLowerCase(Locale.getDefault()))) {
                if (entry.typeface == null) {
                    entry.typeface = Typeface.createFromAsset(application.getAssets(), entry.path);
                }
                return entry.typeface;
            }
        }
        // An unknown name returns the platform default, never null.
        return Typeface.DEFAULT;
    }

    public static final class FontEntry {
        public String name;
        public String path;
        public Typeface typeface;
    }
}
