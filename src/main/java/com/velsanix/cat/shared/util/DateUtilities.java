package com.velsanix.cat.shared.util;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date parsing and formatting in the default locale.
 */
public class DateUtilities
{
	private DateUtilities()
	{
	}

	/**
	 * Parses the whole of s with a SimpleDateFormat pattern; null when s is null, does not fit the
	 * pattern or has text left over. Field values roll over (an hour 14 under "hh" is 2 PM).
	 */
	public static Date parse(String s, String pattern)
	{
		if (s == null || pattern == null)
		{
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(s, position);
		return (position.getIndex() == s.length()) ? date : null;
	}

	/**
	 * The date and time in the DateFormat styles given (FULL 0, LONG 1, MEDIUM 2, SHORT 3).
	 */
	public static String format(Date date, int dateStyle, int timeStyle)
	{
		return (date != null) ? DateFormat.getDateTimeInstance(dateStyle, timeStyle).format(date) : null;
	}

	/**
	 * The date alone in the DateFormat style given.
	 */
	public static String formatDate(Date date, int style)
	{
		return (date != null) ? DateFormat.getDateInstance(style).format(date) : null;
	}
}
