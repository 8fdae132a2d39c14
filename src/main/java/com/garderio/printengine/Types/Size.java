/*
 * Holds a width and a height as doubles, with an empty state marked by a negative width. The
 * constructor rejects negative values, so that state can only come from a direct write to the
 * public fields. Equality and hashing treat every empty size alike and otherwise compare both
 * values exactly, while the setters refuse to change an empty size.
 */
package com.garderio.printengine.Types;

import com.garderio.printengine.udf.serialization.InvalidOperationException;

public class Size
{
	//region Static

	public static Size emptyInstance;

	/**
	 * Creates one zero-by-zero instance lazily and returns it on every later call; Rect.getSize
	 * hands out this same object for empty rects.
	 */
	public static Size Empty()
	{
		if (emptyInstance == null)
		{
			emptyInstance = new Size(0d, 0d);
		}

		return emptyInstance;
	}

	public static boolean equals(final Size one, final Size two)
	{
		if (one.IsEmpty())
		{
			return two.IsEmpty();
		}

		return Double.valueOf(one.getWidth()).equals(two.getWidth()) &&
				Double.valueOf(one.getHeight()).equals(two.getHeight());
	}

	//endregion Static

	//region Public Fields

	public double height;
	public double width;

	//endregion Public Fields

	//region Constructor

	public Size(final double width, final double height)
	{
		if (width < 0 || height < 0)
		{
			throw new IllegalArgumentException("Width and height cannot be negative");
		}

		this.width = width;
		this.height = height;
	}

	//endregion Constructor

	//region Public Methods

	public String ConvertToString(final String prefix)
	{
		if (this.IsEmpty())
		{
			return "Empty";
		}

		// With an empty prefix, width 3 and height 4 read 3.0,4.0.
		return this.width + prefix + ',' + this.height + prefix;
	}

	public boolean IsEmpty()
	{
		return this.width < 0;
	}

	public String ToString()
	{
		return this.ConvertToString("");
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (obj == null || !(obj instanceof Size))
		{
			return false;
		}

		return Size.equals(this, (Size)obj);
	}

	@Override
	public int hashCode()
	{
		if (this.IsEmpty())
		{
			return 0;
		}

		// Double.hashCode comes from the same bits that Double.equals compares, so the hash stays
		// consistent with equals.
		return 31 * Double.valueOf(this.getWidth()).hashCode() + Double.valueOf(this.getHeight()).hashCode();
	}

	public double getHeight()
	{
		return this.height;
	}

	public double getWidth()
	{
		return this.width;
	}

	public void setHeight(final double height)
	{
		if (this.IsEmpty())
		{
			try {
				throw new InvalidOperationException("Cannot modify empty size");
			} catch (InvalidOperationException e) {
				// The exception is rethrown unchecked, so an empty size really cannot be modified,
				// unlike Rect, whose setters only print the trace.
				throw new IllegalStateException(e.getMessage(), e);
			}
		}

		if (height < 0)
		{
			throw new IllegalArgumentException("Height cannot be negative");
		}

		this.height = height;
	}

	public void setWidth(final double width)
	{
		if (this.IsEmpty())
		{
			try {
				throw new InvalidOperationException("Cannot modify emptysize");
			} catch (InvalidOperationException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}

		if (width < 0)
		{
			throw new IllegalArgumentException("Width cannot be negative");
		}

		this.width = width;
	}

	//endregion Public Methods
}
