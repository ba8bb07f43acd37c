package com.velsanix.cat.shared.util;

import com.velsanix.platform.translation.Translation;

/**
 * Helpers tied to the Velsanix platform.
 */
public class VelsanixUtilities
{
	private VelsanixUtilities()
	{
	}

	/**
	 * The text with its $&lt;key&gt; and $(number) tokens translated; null stays null.
	 */
	public static String getLocalizedString(String s)
	{
		return Translation.translate(s);
	}

	/**
	 * A new array with each string localized; null stays null.
	 */
	public static String[] getLocalizedStrings(String[] strings)
	{
		if (strings == null)
		{
			return null;
		}
		String[] result = new String[strings.length];
		for (int i = 0; i < strings.length; i++)
		{
			result[i] = getLocalizedString(strings[i]);
		}
		return result;
	}
}
