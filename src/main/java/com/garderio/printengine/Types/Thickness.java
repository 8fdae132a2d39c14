package com.garderio.printengine.Types;

import util.DoubleComparer;

/**
 * Per-side lengths for left, top, right and bottom. Nothing is range-checked on construction or in
 * the setters, so negative, NaN or infinite sides are stored as given. IsValid decides which of
 * them a caller accepts.
 */
public class Thickness
{
	//region Static

	/**
	 * This method compares whether the two Thickness values match from a double-precision value comparison.
	 */
	public static boolean AreClose(final Thickness thickness1, final Thickness thickness2)
	{
		return thickness1.IsClose(thickness2);
	}

	public static boolean equals(final Thickness thickness1, final Thickness thickness2)
	{
		// Sides compare with ==, except that a NaN side matches a NaN side. Under ==, -0.0 equals
		// 0.0.
		return (thickness1.left == thickness2.left || Double.isNaN(thickness1.left) && Double.isNaN(thickness2.left)) &&
				(thickness1.top == thickness2.top || Double.isNaN(thickness1.top) && Double.isNaN(thickness2.top)) &&
				(thickness1.right == thickness2.right || Double.isNaN(thickness1.right) && Double.isNaN(thickness2.right)) &&
				(thickness1.bottom == thickness2.bottom || Double.isNaN(thickness1.bottom) && Double.isNaN(thickness2.bottom));
	}

	public static boolean notEquals(final Thickness thickness1, final Thickness thickness2)
	{
		return !equals(thickness1, thickness2);
	}

	//endregion

	//region Public Fields

	public double bottom;
	public double right;
	public double top;
	public double left;

	//endregion

	//region Constructor

	/**
	 * Initializes a new instance of the Thickness structure from specific sizes for the left, top, right, and bottom sides.
	 * The thickness of the frame on each side of the element that is associated with the Thickness value.
	 */
	public Thickness(final double left, final double top, final double right, final double bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * Initializes a new instance of the Thickness structure that has specific lengths (expressed as Double values)
	 * applied to all sides (left, top, right, bottom).
	 * The thickness of the frame on each side of the element that is associated with the Thickness value.
	 */
	public Thickness(final double uniformLength)
	{
		this.left = this.top = this.right = this.bottom = uniformLength;
	}

	//endregion

	//region Public Methods

	/**
	 * Compares this Thickness with the specified one by reference.
	 *
	 * return <code>true</code> if the given Thickness is this same instance; otherwise, <code>false</code>.
	 */
	public boolean Equals(final Thickness thickness)
	{
		return this == thickness;
	}

	/**
	 * Compares this Thickness structure with the specified object by reference.
	 *
	 * @param object
	 * Structure to compare against.
	 *
	 * @return <code>true</code> if the object is this same Thickness instance; otherwise, <code>false</code>.
	 */
	public boolean Equals(final Object object)
	{
		if (object instanceof Thickness)
		{
			return this.equals((Thickness)object);
		}

		return false;
	}

	/**
	 * This compares Thickness objects side by side with DoubleComparer.
	 *
	 * @param other
	 * Structure to compare with this instance..
	 *
	 * @return <code>true</code> if this instance is close in value to the other instance, otherwise <code>false</code>.
	 */
	public boolean IsClose(final Thickness other)
	{
		return DoubleComparer.areClose(this.getLeft(), other.getLeft()) &&
				DoubleComparer.areClose(this.getTop(), other.getTop()) &&
				DoubleComparer.areClose(this.getRight(), other.getRight()) &&
				DoubleComparer.areClose(this.getBottom(), other.getBottom());
	}

	/**
	 * Gets a value that indicates whether all sides have the same value.
	 *
	 * @return <code>true</code> if the left, top, right, and bottom values are equal; otherwise, <code>false</code>.
	 */
	public boolean IsUniform()
	{
		// Left is the reference: each other side is compared with it, not with one another.
		return DoubleComparer.areClose(this.getLeft(), this.getTop()) && DoubleComparer.areClose(this.getLeft(), this.getRight()) && DoubleComparer.areClose(this.getLeft(), this.getBottom());
	}

	/**
	 * Each flag relaxes one rule; with all four false, every side must be finite and non-negative.
	 * NaN and negative infinity both fail the >= 0 test. A NaN side therefore also needs
	 * allowNegative, and so does a negative-infinite side.
	 */
	public boolean IsValid(final boolean allowNegative, final boolean allowNan, final boolean allowPositiveInfinity, final boolean allowNegativeInfinity)
	{
		return (allowNegative || this.getLeft() >= 0 && this.getRight() >= 0 && this.getTop() >= 0 && this.getBottom() >= 0)
				&&
				(allowNan || !Double.isNaN(this.getLeft()) && !Double.isNaN(this.getRight()) && !Double.isNaN(this.getTop()) && !Double.isNaN(this.getBottom()))
				&&
				(allowPositiveInfinity || (this.getLeft() != Double.POSITIVE_INFINITY && this.getRight() != Double.POSITIVE_INFINITY && this.getTop() != Double.POSITIVE_INFINITY && this.getBottom() != Double.POSITIVE_INFINITY))
				&&
				(allowNegativeInfinity || (this.getLeft() != Double.NEGATIVE_INFINITY && this.getRight() != Double.NEGATIVE_INFINITY && this.getTop() != Double.NEGATIVE_INFINITY && this.getBottom() != Double.NEGATIVE_INFINITY));
	}

	/**
	 * Tolerance test, not exact equality: each side's magnitude must be below the fixed threshold.
	 * A NaN side fails.
	 */
	public boolean isZero()
	{
		return Math.abs(getLeft()) < 2.22044604925031e-15 &&
				Math.abs(getTop()) < 2.22044604925031e-15 &&
				Math.abs(getRight()) < 2.22044604925031e-15 &&
				Math.abs(getBottom()) < 2.22044604925031e-15;
	}

	/**
	 * A floating-point value size of the Thickness on the bottom side of the object.
	 *
	 * @return The Thickness bottom value.
	 */
	public double getBottom()
	{
		return this.bottom;

	}

	/**
	 * A floating-point value size of the Thickness on the left side of the object.
	 *
	 * @return The Thickness left value.
	 */
	public double getLeft()
	{
		return this.left;
	}

	/**
	 * A floating-point value size of the Thickness on the right side of the object.
	 *
	 * @return The Thickness right value.
	 */
	public double getRight()
	{
		return this.right;
	}

	/**
	 * A floating-point value size of the Thickness on the top side of the object.
	 *
	 * @return The Thickness top value.
	 */
	public double getTop()
	{
		return this.top;
	}

	public void setBottom(final double bottom)
	{
		this.bottom = bottom;
	}

	public void setLeft(final double left)
	{
		this.left = left;
	}

	public void setRight(final double right)
	{
		this.right = right;
	}

	public void setTop(final double top)
	{
		this.top = top;
	}

	/**
	 * Total horizontal and vertical extent: left 1, right 2, top 3, bottom 4 gives 3 x 7. A
	 * negative sum throws from Size's constructor, while a NaN sum passes because NaN < 0 is
	 * false.
	 */
	public Size size()
	{
		final var width = this.getLeft() + this.getRight();
		final var height = this.getTop() + this.getBottom();

		return new Size(width, height);
	}

	//endregion
}
