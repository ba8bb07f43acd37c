package com.velsanix.cat.shared.util;

/**
 * Null-safe string helpers.
 */
public class StringUtilities
{
	private StringUtilities()
	{
	}

	/**
	 * The length of s, 0 for null.
	 */
	public static int length(String s)
	{
		return (s != null) ? s.length() : 0;
	}

	/**
	 * True when both are null or both hold the same text.
	 */
	public static boolean equals(String s1, String s2)
	{
		return (s1 == null) ? (s2 == null) : s1.equals(s2);
	}

	/**
	 * True when s is exactly the one character c.
	 */
	public static boolean equals(String s, char c)
	{
		return s != null && s.length() == 1 && s.charAt(0) == c;
	}

	/**
	 * Compares like String.compareTo, with null before any text and equal to null.
	 */
	public static int compare(String s1, String s2)
	{
		if (s1 == null)
		{
			return (s2 == null) ? 0 : -1;
		}
		return (s2 == null) ? 1 : s1.compareTo(s2);
	}

	/**
	 * A string of count copies of c ("" for count 0 or less).
	 */
	public static String valueOf(char c, int count)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++)
		{
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Overwrites s with part from offset on, as many characters as part has: replace("abcd", "x",
	 * 1) gives "axcd", replace("ab", "xyz", 1) gives "axyz". An offset past the end pads with
	 * spaces; null s counts as "", null part changes nothing.
	 */
	public static String replace(String s, String part, int offset)
	{
		String text = (s != null) ? s : "";
		if (part == null || offset < 0)
		{
			return text;
		}
		StringBuilder sb = new StringBuilder(text);
		while (sb.length() < offset)
		{
			sb.append(' ');
		}
		int end = Math.min(offset + part.length(), sb.length());
		sb.replace(offset, end, part);
		return sb.toString();
	}
}
