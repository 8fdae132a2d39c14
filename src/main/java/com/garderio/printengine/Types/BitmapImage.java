package com.garderio.printengine.Types;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Image held as an android Bitmap, the object the drawing context draws. Sizes are in pixels; the
 * resolution is the bitmap's density, the measure ImageEntity.load also divides by, so both give
 * the same size in inches.
 */
public class BitmapImage
{
	//region Private Fields

	private Bitmap bitmap;

	//endregion Private Fields

	//region Constructor

	public BitmapImage()
	{
	}

	public BitmapImage(final Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	//endregion Constructor

	//region Public Methods

	/**
	 * Decodes encoded image bytes (PNG, JPEG, ...) from the stream. Bytes that do not decode leave
	 * no bitmap, and the size getters then throw NullPointerException.
	 */
	public void LoadBitmap(final InputStream stream)
	{
		this.bitmap = BitmapFactory.decodeStream(stream);
	}

	/**
	 * Horizontal resolution in dots per inch, e.g. 600 pixels at 300 dpi are 2 inches wide.
	 */
	public double DpiX()
	{
		return this.bitmap.getDensity();
	}

	public double DpiY()
	{
		return this.bitmap.getDensity();
	}

	public int PixelHeight()
	{
		return this.bitmap.getHeight();
	}

	public int PixelWidth()
	{
		return this.bitmap.getWidth();
	}

	public Bitmap getBitmap()
	{
		return this.bitmap;
	}

	//endregion Public Methods
}
