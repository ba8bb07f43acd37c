/* Stand-in for the maker's platform properties: facts about the operating system. */
package com.velsanix.platform.property;

/**
 * Operating system checks.
 */
public class VelsanixProperties
{
	private static String osName()
	{
		return System.getProperty("os.name", "").toLowerCase();
	}

	public static boolean isMacOS()
	{
		return osName().startsWith("mac");
	}

	public static boolean isWindowsOS()
	{
		return osName().startsWith("windows");
	}
}
