package com.garderio.printengine.labeleditor.renderers.droid;

import android.graphics.Bitmap;

import androidx.core.util.Pair;

import com.garderio.printengine.renderers.Int32Rect;
import com.garderio.printengine.renderers.RenderTargetBitmap;

/**
 * An ARGB_8888 Android bitmap with the resolution it is drawn at. It starts fully transparent.
 */
public class DroidRenderTargetBitmap extends RenderTargetBitmap {
    public final Bitmap bitmap;
    public final int dpiX;
    public final int dpiY;

    public DroidRenderTargetBitmap(int widthPixels, int heightPixels, int dpiX, int dpiY) {
        bitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
        this.dpiX = dpiX;
        this.dpiY = dpiY;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public int getDpiX() {
        return dpiX;
    }

    public int getDpiY() {
        return dpiY;
    }

    @Override
    public int GetBitmapWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int GetBitmapHeight() {
        return bitmap.getHeight();
    }

    /**
     * An Android bitmap hands out ARGB ints, so only the int form is filled and first stays
     * null. The given int buffer is reused when it is large enough.
     */
    @Override
    public Pair<byte[], int[]> GetBitmapPixelValues(byte[] bytes, int[] pixels) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (pixels == null || pixels.length < width * height) {
            pixels = new int[width * height];
        }
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new Pair<>(null, pixels);
    }

    @Override
    public void CopyPixels(Int32Rect rect, int[] pixels, int stride, int offset) {
        bitmap.getPixels(pixels, offset, stride / 4, rect.X, rect.Y, rect.Width, rect.Height);
    }

    @Override
    public void close() {
        bitmap.recycle();
    }
}
