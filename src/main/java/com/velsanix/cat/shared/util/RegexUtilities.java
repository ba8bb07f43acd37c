package com.velsanix.cat.shared.util;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Regular expression helpers.
 */
public class RegexUtilities
{
	private RegexUtilities()
	{
	}

	/**
	 * True when the whole value matches regex. A null regex sets no rule and matches anything; a
	 * null value matches only a null regex. A regex that does not compile sets no rule either.
	 */
	public static boolean matches(String regex, String value)
	{
		if (regex == null)
		{
			return true;
		}
		if (value == null)
		{
			return false;
		}
		try
		{
			return Pattern.matches(regex, value);
		}
		catch (PatternSyntaxException e)
		{
			return true;
		}
	}
}
