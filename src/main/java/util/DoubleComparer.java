package util;

/**
 * Tolerant comparison of doubles.
 */
public final class DoubleComparer
{
	/**
	 * Machine epsilon of a double: the gap between 1.0 and the next larger value.
	 */
	private static final double DBL_EPSILON = 2.2204460492503131e-016;

	private DoubleComparer()
	{
	}

	/**
	 * True when the values are equal or differ by less than (|value1| + |value2| + 10) epsilons, so
	 * the tolerance grows with the magnitude. Equal infinities are close; NaN is close to nothing.
	 */
	public static boolean areClose(final double value1, final double value2)
	{
		if (value1 == value2)
		{
			return true;
		}

		final double eps = (Math.abs(value1) + Math.abs(value2) + 10.0) * DBL_EPSILON;
		final double delta = value1 - value2;

		return -eps < delta && eps > delta;
	}
}
