/*
 * Models a mutable axis-aligned rectangle of doubles as left, top, width and height, with an empty
 * state marked by a negative width. makeEmpty writes that state with infinite fields. Inflate and
 * Intersect fall back to it when the size would be negative or nothing overlaps, and the
 * Size-based constructors and setSize do so when given an empty Size. getRight and getBottom
 * return negative infinity for it, so bound comparisons treat it apart. Several mutators only
 * print a stack trace on an empty rect and then go on assigning, and the static Intersect changes
 * its first argument.
 */
package com.garderio.printengine.Types;

import android.graphics.RectF;

import java.util.Objects;

import com.garderio.printengine.udf.serialization.InvalidOperationException;

public class Rect
{
	//region Static

	public static Rect emptyInstance;

	/**
	 * Creates the shared zero-size rect at the origin on the first call and returns that same
	 * object afterwards, so any change made to it is seen by every caller.
	 */
	public static Rect Empty()
	{
		if (emptyInstance == null)
		{
			emptyInstance = new Rect(0d, 0d, 0d, 0d);
		}

		return emptyInstance;
	}

	/**
	 * Works in place: the first argument is modified and returned, not copied, and the second is
	 * left as is.
	 */
	public static Rect Intersect(final Rect one, final Rect two)
	{
		one.Intersect(two);

		return one;
	}

	/**
	 * All empty rects compare equal whatever their fields hold. Otherwise each field goes through
	 * Double.equals, which treats NaN as equal to NaN and 0.0 as different from -0.0.
	 */
	public static boolean equals(final Rect one, final Rect two)
	{
		if (one.IsEmpty())
		{
			return two.IsEmpty();
		}

		return Double.valueOf(one.getX()).equals(two.getX()) &&
				Double.valueOf(one.getY()).equals(two.getY()) &&
				Double.valueOf(one.getWidth()).equals(two.getWidth()) &&
				Double.valueOf(one.getHeight()).equals(two.getHeight());
	}

	public static boolean notEquals(final Rect one, final Rect two)
	{
		return !equals(one, two);
	}

	//endregion Static

	//region Public Fields

	public double height;
	public double left;
	public double top;
	public double width;

	//endregion Public Fields

	//region Constructor

	public Rect(final double x, final double y, final double width, final double height)
	{
		// NaN passes this check, because any comparison with NaN is false.
		if (width < 0 || height < 0)
		{
			throw new IllegalArgumentException("Size_WidthAndHeightCannotBeNegative");
		}

		this.left = x;
		this.top = y;
		this.width = width;
		this.height = height;
	}

	public Rect(final Point point1, final Point point2)
	{
		// The smaller coordinates become the corner, so the points may come in any order: (5,2)
		// and (1,8) give left 1, top 2, width 4, height 6.
		this.left = Math.min(point1.getX(), point2.getX());
		this.top = Math.min(point1.getY(), point2.getY());

		this.width = Math.max(Math.max(point1.getX(), point2.getX()) - this.left, 0);
		this.height = Math.max(Math.max(point1.getY(), point2.getY()) - this.top, 0);
	}

	public Rect(final Point location, final Size size)
	{
		if (size.IsEmpty())
		{
			this.makeEmpty();
		}
		else
		{
			this.left = location.getX();
			this.top = location.getY();
			this.width = size.getWidth();
			this.height = size.getHeight();
		}
	}

	public Rect(final Size size)
	{
		if (size.IsEmpty())
		{
			this.makeEmpty();
		}
		else
		{
			this.left = this.top = 0.0;

			this.width = size.getWidth();
			this.height = size.getHeight();
		}
	}

	//endregion Constructor

	//region Public Methods

	public boolean Contains(final double x, final double y)
	{
		// Edges are inclusive, and x - width <= left is x <= left + width rearranged. For
		// (0,0,10,10) the point (10,10) is inside and (10.5,0) is not.
		return !this.IsEmpty() &&
				x >= this.left &&
				x - this.width <= this.left &&
				y >= this.top &&
				y - this.height <= this.top;
	}

	public boolean Contains(final Point point)
	{
		return this.Contains(point.getX(), point.getY());
	}

	public boolean Contains(final Rect rect)
	{
		// True when rect lies wholly inside this one, with shared edges allowed; an empty rect
		// neither contains nor is contained.
		return !this.IsEmpty() &&
				!rect.IsEmpty() &&
				!(this.left > rect.left) &&
				!(this.top > rect.top) &&
				!(this.left + this.width < rect.left + rect.width) &&
				this.top + this.height >= rect.top + rect.height;
	}

	public String ConvertToString(final String separator)
	{
		if (this.IsEmpty())
		{
			return "Empty";
		}

		// The separator follows each value, before its comma; with an empty separator, (0,0,2,3)
		// reads 0.0,0.0,2.0,3.0.
		return this.left + separator + ',' + this.top + separator + ',' + this.width + separator + ',' + this.height + separator;
	}

	public Point GetCenter()
	{
		// For (2,4,6,10) the center is (5,9).
		double xCoord = this.left + this.width / 2;
		double yCoord = this.top + this.height / 2;

		return new Point(xCoord, yCoord);
	}

	public void Inflate(final double x, final double y)
	{
		double num1;
		double num2;

		if (this.IsEmpty())
		{
			try {
				// The exception is caught at once and only its stack trace is printed, so the
				// inflation below still runs on an empty rect.
				throw new InvalidOperationException("Rect_CannotCallMethod");
			} catch (InvalidOperationException e) {
				e.printStackTrace();
			}
		}

		// Grows by x on the left and right and by y on the top and bottom, while negative values
		// shrink it. For example, left 10, width 4 and Inflate(-3,0) give left 13, width -2, which
		// then leads to makeEmpty.
		this.left -= x;
		this.top -= y;
		this.width = num1 = this.width + x + x;
		this.height = num2 = this.height + y + y;

		// The negated test also empties the rect when the width or height is NaN.
		if (!(num1 >= 0 && num2 >= 0))
		{
			this.makeEmpty();
		}
	}

	public void Intersect(final Rect rect)
	{
		// Touching edges count as intersecting and give a zero width or height rather than an
		// empty rect.
		if (!this.IntersectsWith(rect))
		{
			this.makeEmpty();
		}
		else
		{
			// The overlap runs from the larger left/top to the smaller right/bottom: (0,0,10,10)
			// with (5,5,10,10) gives (5,5,5,5).
			var xCoord = Math.max(this.getLeft(), rect.getLeft());
			var yCoord = Math.max(this.getTop(), rect.getTop());

			this.width = Math.max(Math.min(this.getRight(), rect.getRight()) - xCoord, 0);
			this.height = Math.max(Math.min(this.getBottom(), rect.getBottom()) - yCoord, 0);
			this.left = xCoord;
			this.top = yCoord;
		}
	}

	public boolean IntersectsWith(final Rect rect)
	{
		// Bounds are inclusive; the IsEmpty checks settle the empty case before any infinite bound
		// is compared.
		return !this.IsEmpty() && !rect.IsEmpty() && !(rect.getLeft() > this.getRight()) && !(rect.getRight() < this.getLeft()) && !(rect.getTop() > this.getBottom()) && rect.getBottom() >= this.getTop();
	}

	public boolean IsEmpty()
	{
		// Only the width is tested, though makeEmpty sets both width and height negative.
		return this.width < 0;
	}

	public void Offset(final double x, final double y)
	{
		if (this.IsEmpty())
		{
			try {
				throw new InvalidOperationException("CannotCallMethod");
			} catch (InvalidOperationException e) {
				e.printStackTrace();
			}
		}

		this.left += x;
		this.top += y;
	}

	public void Scale(final double x, final double y)
	{
		if (this.IsEmpty())
		{
			return;
		}

		double num1;
		double num2;

		this.left *= x;
		this.top *= y;

		this.width = num1 = this.width * x;
		this.height = num2 = this.height * y;

		// A negative factor mirrors the rect, so left moves by the now negative width and the
		// width is made positive again. For example, left 2, width 3 and x = -2 give left -4,
		// width -6, then left -10, width 6.
		if (x < 0)
		{
			this.left += num1;
			this.width = num1 * -1;
		}

		if (!(y >= 0))
		{
			this.top += num2;
			this.height = num2 * -1;
		}
	}

	public RectF ToNativeRectF()
	{
		// Turns the width/height form into the left, top, right, bottom form that RectF takes,
		// narrowing each value to float.
		final var x = (float)getLeft();
		final var y = (float)getTop();
		final var right = (float)(getLeft() + getWidth());
		final var bottom = (float)(getTop() + getHeight());

		return new RectF(x, y, right, bottom);
	}

	public String ToString()
	{
		return this.ConvertToString("");
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (obj == null || !(obj instanceof Rect))
		{
			return false;
		}

		return equals(this, (Rect)obj);
	}

	@Override
	public int hashCode()
	{
		// Every empty rect hashes to 0, which agrees with equals treating them all as equal.
		if (this.IsEmpty())
		{
			return 0;
		}

		return Objects.hash(this.left, this.top, this.width, this.height);
	}

	public double getBottom()
	{
		if (this.IsEmpty())
		{
			return Double.NEGATIVE_INFINITY;
		}

		return this.top + this.height;
	}

	public Point getBottomLeft()
	{
		return new Point(this.getLeft(), this.getBottom());
	}

	public Point getBottomRight()
	{
		return new Point(this.getRight(), this.getBottom());
	}

	public double getHeight()
	{
		return this.height;
	}

	public double getLeft()
	{
		return this.left;
	}

	public Point getLocation()
	{
		return new Point(this.left, this.top);
	}

	public double getRight()
	{
		if (this.IsEmpty())
		{
			return Double.NEGATIVE_INFINITY;
		}

		return this.left + this.width;
	}

	public Size getSize()
	{
		if (this.IsEmpty())
		{
			return Size.Empty();
		}

		return new Size(this.width, this.height);
	}

	public double getTop()
	{
		return this.top;
	}

	public Point getTopLeft()
	{
		return new Point(this.getLeft(), this.getTop());
	}

	public Point getTopRight()
	{
		return new Point(this.getRight(), this.getTop());
	}

	public double getWidth()
	{
		return this.width;
	}

	public double getX()
	{
		return this.left;
	}

	public double getY()
	{
		return this.top;
	}

	public void setHeight(final double height)
	{
		if (this.IsEmpty())
		{
			// As in the other setters, the empty case only prints a trace; the negative check
			// below still throws.
			try {
				throw new InvalidOperationException("Rect_CannotModifyEmptyRect");
			} catch (InvalidOperationException e) {
				e.printStackTrace();
			}
		}

		if (height < 0.0)
		{
			throw new IllegalArgumentException("Size_HeightCannotBeNegative");
		}

		this.height = height;
	}

	public void setLocation(final Point location)
	{
		if (this.IsEmpty())
		{
			throw new IllegalArgumentException("Rect_CannotModifyEmptyRect");
		}

		this.left = location.getX();
		this.top = location.getY();
	}

	public void setSize(final Size size)
	{
		// An empty size empties the rect. Otherwise only width and height are set, so on an empty
		// rect left and top stay infinite.
		if (size.IsEmpty())
		{
			this.makeEmpty();
		}
		else
		{
			if (this.IsEmpty())
			{
				try {
					throw new InvalidOperationException("Rect_CannotModifyEmptyRect");
				} catch (InvalidOperationException e) {
					e.printStackTrace();
				}
			}

			this.width = size.getWidth();
			this.height = size.getHeight();
		}
	}

	public void setWidth(final double width)
	{
		if (this.IsEmpty())
		{
			try {
				throw new InvalidOperationException("Rect_CannotModifyEmptyRect");
			} catch (InvalidOperationException e) {
				e.printStackTrace();
			}
		}

		if (width < 0.0)
		{
			throw new IllegalArgumentException("Size_WidthCannotBeNegative");
		}

		this.width = width;
	}

	public void setX(final double x)
	{
		if (this.IsEmpty())
		{
			try {
				throw new InvalidOperationException("Rect_CannotModifyEmptyRect");
			} catch (InvalidOperationException e) {
				e.printStackTrace();
			}
		}

		this.left = x;
	}

	public void setY(final double y)
	{
		if (this.IsEmpty())
		{
			try {
				throw new InvalidOperationException("Rect_CannotModifyEmptyRect");
			} catch (InvalidOperationException e) {
				e.printStackTrace();
			}
		}

		this.top = y;
	}

	/**
	 * Grows this rect to the bounding box of both. An empty argument leaves it unchanged. If this
	 * rect is empty, it copies the argument through the setters.
	 */
	public void Union(final Rect rect)
	{
		// While this rect is still empty, setX, setY and setWidth each print a stack trace before
		// assigning; by the time setHeight runs, the width is no longer negative.
		if (this.IsEmpty() && !rect.IsEmpty())
		{
			this.setX(rect.getX());
			this.setY(rect.getY());
			this.setWidth(rect.getWidth());
			this.setHeight(rect.getHeight());
		}
		else
		{
			if (rect.IsEmpty())
			{
				return;
			}

			// Example: (0,0,2,2) with (5,1,1,4) gives left 0, top 0, width max(2,6)-0 = 6 and
			// height max(2,5)-0 = 5.
			var left = Math.min(this.getLeft(), rect.getLeft());
			var top = Math.min(this.getTop(), rect.getTop());

			if (rect.getWidth() == Double.POSITIVE_INFINITY || this.getWidth() == Double.POSITIVE_INFINITY)
			{
				// so that this.getRight() is infinite
				this.width = Double.POSITIVE_INFINITY;
			}
			else
			{
				double right = Math.max(Math.max(this.getRight(), rect.getRight()) - left, 0);
				this.width = right;
			}

			if (rect.getHeight() == Double.POSITIVE_INFINITY || this.getHeight() == Double.POSITIVE_INFINITY)
			{
				// so that this.getBottom() is infinite
				this.height = Double.POSITIVE_INFINITY;
			}
			else
			{
				double bottom = Math.max(Math.max(this.getBottom(), rect.getBottom()) - top, 0);
				this.height = bottom;
			}

			this.left = left;
			this.top = top;
		}
	}

	public final void makeEmpty()
	{
		// getLeft() and getTop() then return Infinity, getRight() and getBottom() -Infinity.
		// The fields are set directly since the setters reject negative sizes.
		this.left = Double.POSITIVE_INFINITY;
		this.top = Double.POSITIVE_INFINITY;
		this.width = Double.NEGATIVE_INFINITY;
		this.height = Double.NEGATIVE_INFINITY;
	}

	//endregion Public Methods

}
