package com.garderio.printengine.Types;

import java.util.HashMap;

/**
 * Process-wide store of decoded images keyed by name, shared by every design. The first image
 * stored under a name stays; later ones with that name are ignored.
 */
public class AndroidImageCache
{
	//region Static

	private static final AndroidImageCache instance = new AndroidImageCache();

	public static AndroidImageCache getInstance()
	{
		return instance;
	}

	//endregion Static

	//region Private Fields

	private final HashMap<String, BitmapImage> images = new HashMap<>();

	//endregion Private Fields

	//region Constructor

	private AndroidImageCache()
	{
	}

	//endregion Constructor

	//region Public Methods

	public synchronized void AddImage(final String name, final BitmapImage image)
	{
		this.images.putIfAbsent(name, image);
	}

	/**
	 * Null when no image is stored under the name.
	 */
	public synchronized BitmapImage GetImage(final String name)
	{
		return this.images.get(name);
	}

	public synchronized boolean HasImage(final String name)
	{
		return this.images.containsKey(name);
	}

	//endregion Public Methods
}
