package com.garderio.printengine.common;

import android.graphics.Bitmap;

import com.garderio.printengine.Types.AndroidImageCache;
import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.Types.Color;

/**
 * Two-colour versions of cached images.
 */
public class MonoImageHelper {
    /**
     * The image cached under hashes with every pixel set to fore or back: pixels that are opaque
     * enough (alpha of 128 or more) and dark (luminance 0.299 R + 0.587 G + 0.114 B below 128)
     * take fore, all others back. The cached image is left unchanged. Null when nothing is cached
     * under the name.
     */
    public static BitmapImage GetMonoImage(String hashes, Color fore, Color back) {
        BitmapImage source = AndroidImageCache.getInstance().GetImage(hashes);
        if (source == null) {
            return null;
        }

        Bitmap bitmap = source.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int foreArgb = fore.ToArgb();
        int backArgb = back.ToArgb();
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int luminance = (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
            pixels[i] = (p >>> 24) >= 128 && luminance < 128 ? foreArgb : backArgb;
        }

        Bitmap mono = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mono.setPixels(pixels, 0, width, 0, 0, width, height);
        mono.setDensity(bitmap.getDensity());

        return new BitmapImage(mono);
    }
}
