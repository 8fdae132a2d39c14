package com.garderio.printengine.Types;

/**
 * Colour as four 8-bit channels: alpha, red, green and blue. Packed forms (FromUInt32, ToUInt32,
 * ToArgb) hold them as 0xAARRGGBB, the layout of an android colour int. Instances are never
 * changed after construction, and two colours are equal when their channels are.
 */
public class Color
{
	//region Static

	/**
	 * Static, but also reached through an instance: new Color().FromArgb(a, r, g, b).
	 */
	public static Color FromArgb(final byte a, final byte r, final byte g, final byte b)
	{
		return new Color(a, r, g, b);
	}

	/**
	 * Opaque colour. Each channel keeps its low 8 bits, so a byte argument of -52 is taken as 204.
	 */
	public static Color FromRgb(final int r, final int g, final int b)
	{
		return new Color((byte) 0xff, (byte) r, (byte) g, (byte) b);
	}

	/**
	 * e.g. 0xFF102030 gives A 0xFF, R 0x10, G 0x20, B 0x30.
	 */
	public static Color FromUInt32(final int argb)
	{
		return new Color((byte) (argb >>> 24), (byte) (argb >>> 16), (byte) (argb >>> 8), (byte) argb);
	}

	//endregion Static

	//region Private Fields

	private final byte a;
	private final byte r;
	private final byte g;
	private final byte b;

	//endregion Private Fields

	//region Constructor

	/**
	 * Transparent black: all four channels 0.
	 */
	public Color()
	{
		this((byte) 0, (byte) 0, (byte) 0, (byte) 0);
	}

	public Color(final byte a, final byte r, final byte g, final byte b)
	{
		this.a = a;
		this.r = r;
		this.g = g;
		this.b = b;
	}

	//endregion Constructor

	//region Public Methods

	public byte getA()
	{
		return this.a;
	}

	public byte getR()
	{
		return this.r;
	}

	public byte getG()
	{
		return this.g;
	}

	public byte getB()
	{
		return this.b;
	}

	/**
	 * Packed 0xAARRGGBB as an int, the value android Paint and Bitmap pixels use.
	 */
	public int ToArgb()
	{
		return (this.a & 0xff) << 24 | (this.r & 0xff) << 16 | (this.g & 0xff) << 8 | (this.b & 0xff);
	}

	/**
	 * The same channels as a new Color, read back packed through ToArgb.
	 */
	public Color ToGdiColor()
	{
		return new Color(this.a, this.r, this.g, this.b);
	}

	/**
	 * Packed 0xAARRGGBB as an unsigned value (0 to 2^32 - 1); intValue() gives the ToArgb int.
	 */
	public Long ToUInt32()
	{
		return this.ToArgb() & 0xffffffffL;
	}

	@Override
	public boolean equals(final Object obj)
	{
		return obj instanceof Color && ((Color) obj).ToArgb() == this.ToArgb();
	}

	@Override
	public int hashCode()
	{
		return this.ToArgb();
	}

	//endregion Public Methods
}
