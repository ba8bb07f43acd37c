/* Stand-in for the maker's station preferences: read from settings.properties (keys "station.*"); setters keep values for the process. */
package com.velsanix.platform.property;

import java.util.HashMap;
import java.util.Map;

import com.velsanix.platform.subroutine.ConfigLib;

/**
 * Settings of this workstation.
 */
public class StationPreference
{
	private static final Map<String, Integer> s_dividerLocations = new HashMap<String, Integer>();

	private static String get(String name, String defaultValue)
	{
		String v = ConfigLib.getConfig("station." + name);
		return (v == null || v.trim().length() == 0) ? defaultValue : v.trim();
	}

	private static boolean isYes(String name, String defaultValue)
	{
		return get(name, defaultValue).equalsIgnoreCase("Y");
	}

	/** Returns the character set, "UTF8" or "ASCII". */
	public static String getCharacterSet()
	{
		return get("characterset", "UTF8");
	}

	/** Returns false for a right-to-left station. */
	public static boolean getLeftToRight()
	{
		return isYes("lefttoright", "Y");
	}

	/** Returns true when the classic look and feel (no theme colours) is used. */
	public static boolean isVelsanixClassicLookAndFeel()
	{
		return isYes("classiclookandfeel", "N");
	}

	/** Returns the station's library. */
	public static String getStationLibrary()
	{
		return get("library", "MAIN");
	}

	/** Returns the station's user access (module) name. */
	public static String getUserAccess()
	{
		return get("useraccess", "ADMIN");
	}

	/** Returns the station's language, e.g. "ENGLISH". */
	public static String getLanguage()
	{
		return get("language", "ENGLISH");
	}

	/** Returns true when a barcode reader is attached. */
	public static boolean getBarcodeReader()
	{
		return isYes("barcodereader", "N");
	}

	/** Returns the divider location kept under the name, else the setting, else -1. */
	public static synchronized int getDividerLocation(String name)
	{
		Integer kept = s_dividerLocations.get(name);
		if (kept != null)
			return kept.intValue();
		try
		{
			return Integer.parseInt(get("divider." + name, "-1"));
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/** Keeps a divider location under the name for the process. */
	public static synchronized void setDividerLocation(String name, int location)
	{
		s_dividerLocations.put(name, Integer.valueOf(location));
	}
}
