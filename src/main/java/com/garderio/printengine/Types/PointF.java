package com.garderio.printengine.Types;

/**
 * Float counterpart of Point with accessors only. It does not override equals, so two instances
 * compare by reference.
 */
public class PointF
{
	//region Public Fields

	public float xCoord;
	public float yCoord;

	//endregion Public Fields

	//region Constructor

	public PointF(final float xCoord, final float yCoord)
	{
		this.xCoord = xCoord;
		this.yCoord = yCoord;
	}

	//endregion Constructor

	//region Public Methods

	public float getX()
	{
		return this.xCoord;
	}

	public float getY()
	{
		return this.yCoord;
	}

	public void setX(final float x)
	{
		this.xCoord = x;
	}

	public void setY(final float y)
	{
		this.yCoord = y;
	}

	//endregion Public Methods
}
