package com.garderio.printengine.udf.entities;

import com.garderio.printengine.udf.UdfFont;

/**
 * An entity drawn with a font of its own.
 */
public interface ISupportFont {

    UdfFont getFont();
}
