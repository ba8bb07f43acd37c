/* Stand-in for the maker's platform C-style string library. */
package com.velsanix.platform.subroutine;

/**
 * Null-safe string helpers.
 */
public class Clib
{
	/** Unicode right-to-left mark. */
	public static final char RLM = '\u200F';

	/** Returns true when both strings are null or equal. */
	public static boolean strEqual(String s1, String s2)
	{
		return (s1 == null) ? s2 == null : s1.equals(s2);
	}

	/** Returns the length of the string, 0 for null. */
	public static int strLength(String s)
	{
		return (s == null) ? 0 : s.length();
	}

	/** Returns true when the string holds a right-to-left mark. */
	public static boolean strContainsRLM(String s)
	{
		return s != null && s.indexOf(RLM) >= 0;
	}
}
