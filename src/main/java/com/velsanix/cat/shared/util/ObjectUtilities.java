package com.velsanix.cat.shared.util;

import java.awt.Color;
import java.awt.Font;

/**
 * Converts loosely typed values, such as client properties, to the types their readers need.
 */
public class ObjectUtilities
{
	private ObjectUtilities()
	{
	}

	/**
	 * A Boolean as is; a Number is true when not zero; a String is true for "true", "y", "yes" or
	 * "1" in any case; anything else, and null, is false.
	 */
	public static boolean asBoolean(Object value)
	{
		if (value instanceof Boolean)
		{
			return ((Boolean)value).booleanValue();
		}
		if (value instanceof Number)
		{
			return ((Number)value).doubleValue() != 0;
		}
		if (value instanceof String)
		{
			String s = ((String)value).trim();
			return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("y") || s.equalsIgnoreCase("yes")
				|| s.equals("1");
		}
		return false;
	}

	/**
	 * A Number's int value, a String parsed as a decimal integer, a Boolean as 1 or 0; anything
	 * else, null and unparsable text give 0.
	 */
	public static int asInteger(Object value)
	{
		if (value instanceof Number)
		{
			return ((Number)value).intValue();
		}
		if (value instanceof Boolean)
		{
			return ((Boolean)value).booleanValue() ? 1 : 0;
		}
		if (value instanceof String)
		{
			try
			{
				return Integer.parseInt(((String)value).trim());
			}
			catch (NumberFormatException e)
			{
				return 0;
			}
		}
		return 0;
	}

	/**
	 * The value's text, or null for null.
	 */
	public static String asString(Object value)
	{
		return (value != null) ? value.toString() : null;
	}

	/**
	 * A Color as is, a String decoded as a number such as "#ff0000" or "0xff0000"; otherwise null.
	 */
	public static Color asColor(Object value)
	{
		if (value instanceof Color)
		{
			return (Color)value;
		}
		if (value instanceof String)
		{
			try
			{
				return Color.decode(((String)value).trim());
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
		return null;
	}

	/**
	 * A Font as is, a String decoded by Font.decode (for example "Dialog-BOLD-12"); otherwise null.
	 */
	public static Font asFont(Object value)
	{
		if (value instanceof Font)
		{
			return (Font)value;
		}
		if (value instanceof String)
		{
			return Font.decode((String)value);
		}
		return null;
	}
}
