package com.garderio.printengine.fonts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Process-wide font cache and substitution map. All lookups scan in order and take the first
 * match.
 */
public class FontMapper {
    /**
     * Insertion order decides which font wins a partial match.
     */
    public static final Collection<FontFile> FontCache = new ArrayList<>();
    /**
     * FontFile does not override equals or hashCode, so keys compare by identity. Lookups
     * therefore scan the keys with MatchesFontFile.
     */
    public static final Map<FontFile, FontFile> FontMap = new HashMap<>();

    /**
     * Skipped when a font with the same names and style flags is already cached.
     */
    public static void AddFontToFontCache(FontFile fontFile){
        var matchingFont = FontMapper.GetCachedFont(fontFile, true);

        //If there is no exact match in the cache, add this font to the cache.
        if(matchingFont == null) {
            FontCache.add(fontFile);
        }
    }

    /**
     * Returns the flagged default first, else the first cached font, else null when the cache is
     * empty.
     */
    public static FontFile getDefaultFont() {

        if (FontCache.stream().anyMatch(c -> c.isDefault()))
            return FontCache.stream().filter(c -> c.isDefault()).findFirst().get();
        else if (FontCache.size() == 0) {
            return null;
        } else {
            return FontCache.stream().findFirst().get();
        }
    }

    public static void setDefaultFont(FontFile value) {

        if(value == null)
            return;

        // Only a cached exact match becomes the default. All other cached fonts lose the flag,
        // leaving at most one flagged.
        var fontFile = FontMapper.GetCachedFont(value, true);

        if(fontFile != null){
            for (var tempFontFile : FontCache){
                tempFontFile.setIsDefault(false);
            }

            fontFile.setIsDefault(true);
        }
    }

    public static void AddOrReplaceFontMapping(FontFile wrongFont, FontFile correctFont) {
        AddOrReplaceFontMapping(wrongFont, correctFont, true);
    }

    /***
     *
     * @param wrongFont Bad Font you're trying to map to a correctFont
     * @param correctFont Replacement font
     * @param throwException Report a replacement font missing from the cache
     */
    public static void AddOrReplaceFontMapping(FontFile wrongFont, FontFile correctFont, boolean throwException) {
        //Fall back to the default font when the replacement font isn't cached.
        if (FontMapper.GetCachedFont(correctFont, true) == null) {
            if(throwException) {
                try {
                    throw new NoReplacementFontException("The replacement font was not found in the font cache.");
                } catch (NoReplacementFontException e) {
                    e.printStackTrace();
                }
            }

            correctFont = getDefaultFont();
        }

        FontFile matchedCachedFont = FontCache.stream().filter(font -> font.MatchesFontFile(wrongFont, true)).findFirst().orElse(null);
        FontFile matchedMappedFont = FontMap.keySet().stream().filter(font -> font.MatchesFontFile(wrongFont, true)).findFirst().orElse(null);

        //If the font is already mapped and also cached, drop the mapping
        if(matchedMappedFont != null){
            if(matchedCachedFont != null) {
                FontMap.remove(matchedMappedFont);
                return;
            }
        }else if (matchedCachedFont != null){
            //The font isn't mapped, but is found in the cache; Do not map.
             return;
        }

        //Otherwise map the font to its replacement, replacing the mapping it already has
        FontMap.put(matchedMappedFont != null ? matchedMappedFont : wrongFont, correctFont);
    }

    /**
     * A Font is cached if it's found on the Device (System or Embedded).
     *
     * @param fontFile   Font to find in the cache
     * @param fullMatch **true**: Exact Font Name, Family and Style Match; **false**: Either name or family matches
     * @return The cached FontFile
     */
    public static FontFile GetCachedFont(FontFile fontFile, boolean fullMatch) {
        Optional<FontFile> cachedFont = FontCache.stream().filter(font -> font.MatchesFontFile(fontFile, fullMatch)).findFirst();

        if(cachedFont.isPresent()) {
            return cachedFont.get();
        }

        return null;
    }

    /**
     * Searches the exact cache match first, then a partial cache match, then a partial match
     * against mapping keys. With cachedOnlySearch only the exact match is tried. Returns null when
     * nothing matches.
     */
    public static FontFile GetCachedOrMappedFont(FontFile fontFile, boolean cachedOnlySearch) {
        //First check the cache to see if the font has been cached. The fontFile will have to match exactly.
        FontFile fontInCache = FontMapper.GetCachedFont(fontFile, true);

        //If the font is not found in the cache, search the cache again for an exact match
        if (fontInCache == null) {
            Optional<FontFile> cachedFont = FontCache.stream().filter(font -> font.MatchesFontFile(fontFile, true)).findFirst();
            if (cachedFont.isPresent()) {
                fontInCache = cachedFont.get();
            }
        }

        //If we haven't been restricted to search just the cache, we'll continue checking the
        //substitute mapping
        if (!cachedOnlySearch && fontInCache == null) {

            //Check the cache for a partial match (FullFontName || FontFamily)
            fontInCache = FontMapper.GetCachedFont(fontFile, false);

            //Otherwise, check if the font is in the Substitutions
            if (fontInCache == null) {
                Optional<FontFile> keyValuePair = FontMap.keySet().stream().filter(sub -> sub.MatchesFontFile(fontFile, false)).findFirst();

                if (keyValuePair.isPresent()) {
                    fontInCache = FontMap.get(keyValuePair.get());
                }

            }
        }

        return fontInCache;
    }


    public static boolean IsSupportedFontFile(String fileName){
        return false;
    }
}
