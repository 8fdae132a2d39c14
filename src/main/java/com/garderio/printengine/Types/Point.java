package com.garderio.printengine.Types;

/**
 * Mutable point with double coordinates. offset and the setters change it in place, so every
 * holder of a shared instance sees the change.
 */
public class Point
{
	//region Static

	public static boolean equals(final Point point, final Point other)
	{
		return Double.valueOf(point.getX()).equals(other.getX()) &&
				point.getY() == other.getY();
	}

	public static boolean notEquals(final Point point, final Point other)
	{
		return !equals(point, other);
	}

	//endregion Static

	//region Public Fields

	public double xCoord;
	public double yCoord;

	//endregion Public Fields

	//region Constructor

	public Point(final double xCoord, final double yCoord)
	{
		this.xCoord = xCoord;
		this.yCoord = yCoord;
	}

	//endregion Constructor

	//region Public Methods

	public String ConvertToString(final String separator)
	{
		return this.xCoord + separator + ',' + this.yCoord + separator;
	}

	public String ToString()
	{
		return this.ConvertToString("");
	}

	@Override
	public boolean equals(final Object obj)
	{
		// instanceof is already false for null, so the null test only short-circuits.
		if (obj == null || !(obj instanceof Point))
		{
			return false;
		}

		return equals(this, (Point)obj);
	}

	@Override
	public int hashCode()
	{
		// y is compared with ==, so -0.0 is hashed as 0.0 (adding 0.0 turns -0.0 into 0.0).
		return 31 * Double.valueOf(this.xCoord).hashCode() + Double.valueOf(this.yCoord + 0.0).hashCode();
	}

	public double getX()
	{
		return this.xCoord;
	}

	public double getY()
	{
		return this.yCoord;
	}

	/**
	 * Shifts in place by the given deltas, e.g. (1, 2) offset by (3, -1) becomes (4, 1).
	 */
	public void offset(final double offsetX, final double offsetY)
	{
		this.xCoord += offsetX;
		this.yCoord += offsetY;
	}

	public void setX(final double x)
	{
		this.xCoord = x;
	}

	public void setY(final double y)
	{
		this.yCoord = y;
	}

	//endregion Public Methods
}
