/* Stand-in for the maker's general utility library (com.velsanix.util.Utils). */
package com.velsanix.util;

/**
 * Small static helpers.
 */
public final class Utils
{
	private Utils()
	{
	}

	/**
	 * Null-safe equality: two nulls are equal, a null and a non-null are not.
	 */
	public static boolean equals(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}
}
