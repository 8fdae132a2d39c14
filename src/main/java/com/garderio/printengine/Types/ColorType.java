package com.garderio.printengine.Types;

/**
 * Colour mode of a print job. Only monochrome jobs get a colour panel and are banded.
 */
public enum ColorType
{
	Monochrome
}
