package com.garderio.printengine.Types;

/**
 * Shared named colours. Callers compare with these instances by reference (==), so each name
 * always returns the same object.
 */
public final class Colors
{
	public static final Color BLACK = Color.FromUInt32(0xFF000000);
	public static final Color GRAY = Color.FromUInt32(0xFF808080);
	public static final Color TRANSPARENT = Color.FromUInt32(0x00FFFFFF);
	public static final Color WHITE = Color.FromUInt32(0xFFFFFFFF);
	public static final Color YELLOW = Color.FromUInt32(0xFFFFFF00);

	private Colors()
	{
	}
}
