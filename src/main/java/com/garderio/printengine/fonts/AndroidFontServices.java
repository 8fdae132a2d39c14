/*
 * Fills the font cache kept by FontMapper from TrueType files in device font folders and from the
 * app's raw resources, and turns a cached FontFile back into a Typeface. Creating the single
 * instance scans the system folders. LoadEmbeddedFonts must then run to store the Context and
 * resource ids that HydrateFontFileFromPath and LoadTypeface read. Both loaders pass each stream
 * to getTtfFontNameAndFamily, and only fonts whose family and full name are both non-blank reach
 * the cache. The parser keeps its stream and byte count in fields, so one instance parses one font
 * at a time.
 */
package com.garderio.printengine.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

public class AndroidFontServices {
    /**
     * Created on the first instance() call, which is also when the system font scan runs.
     */
    public static AndroidFontServices sInstance;
    /**
     * Parser state: the stream being read and, in bytesRead, how many bytes readUnsignedByte has
     * taken from it, which skipTo uses to reach a table offset.
     */
    public InputStream stream = null;
    public Context context;
    public int[] resourceIds;
    public int bytesRead = 0;

    public AndroidFontServices() {
        LoadSystemFonts();
    }

    /**
     * Big-endian 16-bit value from two bytes of b; for example, bytes 0x01 0x02 give 258. offset +
     * 1 must lie inside b.
     */
    public static int readUnsignedShort(byte[] b, int offset) {

        int value;
        int b2 = b[offset] & 0xff;
        int b3 = b[offset + 1] & 0xff;

        value = (b2 << 8 | b3);

        return value;
    }

    public static AndroidFontServices instance() {
        if (sInstance == null) {
            sInstance = new AndroidFontServices();
        }

        return sInstance;
    }

    /**
     * Calls FontMapper with cachedOnlySearch false, which tries an exact cache match, then a
     * name-or-family match in the cache, then the substitution map. It returns null when none
     * applies.
     */
    public FontFile GetSubstituteFont(FontFile fontFile) {
        fontFile = FontMapper.GetCachedOrMappedFont(fontFile, false);

        return fontFile;
    }

    /**
     * Acts only on embedded fonts and needs the Context set by LoadEmbeddedFonts. The asset is
     * opened first, so a missing file throws and leaves fontFile unchanged. Otherwise both names
     * are blanked, and bold and italic come from the style the platform reports for the built
     * Typeface.
     */
    public void HydrateFontFileFromPath(FontFile fontFile) {
        if (fontFile.isEmbedded()) {
            try (InputStream is = this.context.getAssets().open(String.format("Fonts/" + fontFile.getPath()))) {

                fontFile.setFontFamily("");
                fontFile.setFullFontName("");
                Typeface font = Typeface.createFromAsset(this.context.getAssets(), String.format("Fonts/" + fontFile.getPath()));

                fontFile.setSupportsBold(font.isBold());
                fontFile.setSupportsItalic(font.isItalic());

            } catch (
                    IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Must run before LoadTypeface and HydrateFontFileFromPath, which read the Context and ids
     * stored here. Each path is the part of the resource name after the colon; for example,
     * "pkg:font/sans" gives "font/sans", the same form LoadTypeface compares against. A failing
     * resource is logged and the loop moves on.
     */
    public void LoadEmbeddedFonts(Context context, int[] resourceIds) {
        this.context = context;
        this.resourceIds = resourceIds;

        //Load the embedded fonts
        for (int resourceId : resourceIds) {
            FontFile fontFile = new FontFile();

            try (InputStream is = context.getResources().openRawResource(resourceId)) {
                fontFile.setPath(this.context.getResources().getResourceName(resourceId).split(":")[1]);
                fontFile.setIsEmbedded(true);

                getTtfFontNameAndFamily(is, fontFile);

                // A font with a blank family or full name is parsed but never cached.
                if (fontFile.getFullFontName() != null && !fontFile.getFullFontName().trim().isEmpty() && fontFile.getFontFamily() != null && !fontFile.getFontFamily().trim().isEmpty()) {
                    FontMapper.AddFontToFontCache(fontFile);
                }
            } catch (Exception e) {
                Log.w(this.getClass().getName(), String.format("Error loading embedded fonts %s: %s.", resourceId, e.getMessage()), e);
            }


        }
    }

    /**
     * Only files ending exactly in ".ttf" are parsed, and folders that do not exist are skipped.
     * An exception ends the scan of that folder only. Fonts with non-blank names are returned and
     * also offered to the cache, which ignores exact duplicates.
     */
    public ArrayList<FontFile> LoadSystemFonts() {

        String[] sFontsDirs = {"/system/fonts", "/system/font", "/data/fonts"};
        var files = new ArrayList<FontFile>();

        //Read fonts from common Android system font paths
        for (String path : sFontsDirs) {
            try {
                File fontsDir = new File(path);

                if(fontsDir.exists()) {
                    fontsDir.listFiles();

                    for(var fontFile : Arrays.stream(fontsDir.listFiles()).distinct().toArray()) {
                        var file = (File) fontFile;

                        if(file != null && file.getName().endsWith(".ttf")) {
                            var fontFileInfo = new FontFile();
                            fontFileInfo.setPath(file.getPath());

                            try(InputStream is = file.toURI().toURL().openStream()) {
                                getTtfFontNameAndFamily(is, fontFileInfo);

                                if( fontFileInfo.getFullFontName() != null &&
                                    fontFileInfo.getFullFontName().trim().length() != 0 &&
                                    fontFileInfo.getFontFamily() != null &&
                                    fontFileInfo.getFontFamily().trim().length() != 0)
                                {
                                    files.add(fontFileInfo);
                                    FontMapper.AddFontToFontCache(fontFileInfo);
                                }
                            }
                        }
                    }

                }
            } catch (Exception e) {
                Log.w(this.getClass().getName(), String.format("Error enumerating system fonts from folder %s: %s.", path, e.getMessage()));
            }
        }

        return files;
    }

    public FontFile getDefaultFont() {
        return FontMapper.getDefaultFont();
    }

    public Object LoadTypeface(FontFile fontFile) {
        String filePath = fontFile.getPath();

        // Starts as the first resource id, or 0 when there are none. It is then replaced by the
        // last id whose name part equals the font's path.
        int resourceKey = this.resourceIds.length == 0 ? 0 : this.resourceIds[0];

        for (int resourceId : this.resourceIds) {
            if (this.context.getResources().getResourceName(resourceId).split(":")[1].equals(filePath))
                resourceKey = resourceId;
        }

        if (filePath.startsWith("/"))
            filePath.substring(1);

        Typeface typeface;

        // Only embedded fonts with a nonzero key load from a resource; every other font loads from
        // its path as a file.
        if (fontFile.isEmbedded() && resourceKey != 0) {
            typeface = ResourcesCompat.getFont(this.context, resourceKey);
        } else {
            typeface = Typeface.createFromFile(fontFile.getPath());
        }

        // The flags pick the style: both set gives BOLD_ITALIC, one gives BOLD or ITALIC, and none
        // gives NORMAL. The Typeface is re-created only when its own style differs.
        int style = Typeface.NORMAL;
        if (fontFile.getSupportsBold() && fontFile.getSupportsItalic())
            style = Typeface.BOLD_ITALIC;
        else if (fontFile.getSupportsBold())
            style = Typeface.BOLD;
        else if (fontFile.getSupportsItalic())
            style = Typeface.ITALIC;

        //If the style is different to the defined style of the typeface, have java create it.
        if (typeface.getStyle() != style)
            typeface = Typeface.create(typeface, style);

        return typeface;
    }

    /**
     * Reads the header and table directory from is, then takes the family (name ID 1) and full
     * font name (name ID 4) from the matching table. An unaccepted header, a read error or
     * malformed data stops parsing with fontFile only partly filled or unchanged. The stream is
     * closed on every exit path.
     */
    public void getTtfFontNameAndFamily(InputStream is, FontFile fontFile) {
        byte[] b;
        int sfntTag;
        int numTables;
        int idTag;
        int offsetTable;
        int length;
        int table;
        int m;
        int platformID;
        int nameID;
        Integer strLen;
        Integer strOff;

        type:
        try {

            bytesRead = 0;
            this.stream = is;
            sfntTag = readInt();
            // Only these two header tags are accepted; any other tag stops parsing with no names
            // set.
            if (sfntTag != 0x74727565
                    && sfntTag != 0x00010000) {
                break type;
            }
            // The table count is a big-endian 16-bit value. The next six header bytes are
            // discarded, so 12 bytes are consumed before the first directory record.
            numTables = readUnsignedByte() << 8;
            numTables |= readUnsignedByte();
            readUnsignedByte();
            readUnsignedByte();
            readUnsignedByte();
            readUnsignedByte();
            readUnsignedByte();
            readUnsignedByte();
            // Each directory record is 16 bytes: tag, a discarded field, offset and length. After
            // reading the fifth record, bytesRead is 12 + 5 * 16 = 92, so a table at offset 400
            // needs a skip of 308.
            for (table = 0; table < numTables; table++) {
                idTag = this.readInt();
                readInt();
                offsetTable = this.readInt();
                length = this.readInt();
                if (idTag == 0x6e616d65) {
                    b = new byte[length];
                    // Skip to the offset.
                    skipTo(offsetTable, bytesRead);
                    // Ask to read "length" bytes.
                    int got = 0;
                    // read may return fewer bytes than asked, so it loops until the whole table is
                    // in b. A table cut short raises IOException.
                    while (got < length) {
                        int n = this.stream.read(b, got, length - got);
                        if (n < 0) break;
                        got += n;
                    }
                    if (got != length) {
                        throw new IOException();
                    }
                    // Assume that the offset is 0, and skip the Format Selector Record.
                    final int STRING_RECORD_LENGTH = 12;
                    // String records follow a 6-byte header that holds the record count at byte 2
                    // and the start of string storage at byte 4. Record m begins at 6 + 12 * m;
                    // for example, 30 for m = 2.
                    int offStrRecords = 6;
                    int cntStrRec = readUnsignedShort(b, 0 + 0x2);
                    int offStrings = readUnsignedShort(b, 0 + 0x4);
                    for (m = 0; m < cntStrRec; offStrRecords += STRING_RECORD_LENGTH, ++m) {
                        // The platform ID is at offset 0 of the record, the name ID at offset 6
                        platformID = readUnsignedShort(b, offStrRecords);
                        nameID = readUnsignedShort(b, offStrRecords + 0x6);

                        if (nameID == 1) // Font Family
                        {
                            strLen = Integer.valueOf(readUnsignedShort(b, offStrRecords + 0x8));
                            // String offsets count from the start of string storage, and the check
                            // keeps each slice inside b.
                            strOff = Integer.valueOf(readUnsignedShort(b, offStrRecords + 0xa)) + offStrings;
                            if (strOff >= 0 && strOff + strLen <= length) {
                                // Platform 1 strings are decoded with the default charset; all
                                // others are decoded as UTF-16BE.
                                if (platformID == 1) {
                                    String family = new String(b, strOff, strLen);
                                    fontFile.setFontFamily(family);
                                } else {
                                    String family2 = new String(Arrays.copyOfRange(b, strOff, strOff + strLen), Charset.forName("UTF-16BE"));
                                    fontFile.setFontFamily(family2);
                                }
                            }

                        } else if (nameID == 4) // Full Font Name
                        {
                            strLen = Integer.valueOf(readUnsignedShort(b, offStrRecords + 0x8));
                            strOff = Integer.valueOf(readUnsignedShort(b, offStrRecords + 0xa)) + offStrings;
                            if (strOff >= 0 && strOff + strLen <= length) {
                                String ffn = platformID == 1 ? new String(b, strOff, strLen) : new String(b, strOff, strLen, Charset.forName("UTF-16BE"));
                                fontFile.setFullFontName(ffn);
                            }
                        }
                        // Once both names are set, parsing stops, so later records cannot
                        // overwrite them.
                        if (fontFile.getFontFamily() != null && fontFile.getFullFontName() != null) {
                            this.stream.close();
                            return;
                        }

                    }
                }
            }
            this.stream.close();
        } catch (IOException ex) {
            try {
                this.stream.close();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
        } catch (Exception ex) {
            try {
                this.stream.close();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Counts every byte read through here, which keeps bytesRead equal to the stream position
     * while the directory is read.
     */
    public final int readUnsignedByte() throws IOException {
        this.bytesRead++;
        return this.stream.read() & 0xff;
    }

    /**
     * Skips offset - bytesRead bytes. When skip moves nothing, one byte is read to tell end of
     * stream (IOException) from a stream that will not skip, and that byte counts as skipped. The
     * recursive call then skips what remains.
     */
    public final void skipTo(int offset, int bytesRead) throws IOException {
        int skip = offset - bytesRead;
        int skipped = (int) this.stream.skip(skip);
        if (skipped < skip) {
            if (skipped <= 0) {
                if (this.stream.read() < 0) {
                    throw new IOException();
                }
                skipped = 1;
            }
            skipTo(skip, skipped);
        }
    }

    // Read an integer (32-bit value) or a string of 4 bytes.
    public final int readInt() throws IOException {
        int ch1 = readUnsignedByte();
        int ch2 = readUnsignedByte();
        int ch3 = readUnsignedByte();
        int ch4 = readUnsignedByte();

        // Big-endian; for example, bytes 00 01 00 00 give 65536.
        return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4);
    }
}
