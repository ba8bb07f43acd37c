/* Stand-in for the maker's platform configuration library: settings come from settings.properties on the classpath; a Java system property of the same name overrides a value. */
package com.velsanix.platform.subroutine;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the station's system and configuration settings.
 */
public class ConfigLib
{
	private static Properties s_settings;

	/**
	 * Returns a setting by name, or null; a system property of the same name wins.
	 */
	private static synchronized String value(String name)
	{
		if (s_settings == null)
		{
			s_settings = new Properties();
			try (InputStream in = ConfigLib.class.getResourceAsStream("/settings.properties"))
			{
				if (in != null)
					s_settings.load(in);
			}
			catch (Exception e)
			{
				Subroutine.printException(e);
			}
		}
		return (name == null) ? null : System.getProperty(name, s_settings.getProperty(name));
	}

	/** Returns a system-wide setting (e.g. recordeditorvalidation_global). */
	public static String getSystem(String name)
	{
		return value(name);
	}

	/** Returns a configuration setting (e.g. _CFG_MULTI). */
	public static String getConfig(String name)
	{
		return value(name);
	}

	/** Returns true when the configuration setting is exactly the given value. */
	public static boolean isConfigured(String name, String expected)
	{
		String v = value(name);
		return v != null && v.trim().equals(expected);
	}

	/** Returns true when the configuration setting is "1". */
	public static boolean isConfiguredToOne(String name)
	{
		return isConfigured(name, "1");
	}

	/** Returns true when policy descriptions are shown instead of codes (displaypolicydescription_global=Y). */
	public static boolean isDisplayPolicyDescription()
	{
		return "Y".equals(value("displaypolicydescription_global"));
	}

	/** Returns the configured date pattern for SimpleDateFormat (_CFG_DATE_PATTERN). */
	public static String getConfigDatePattern()
	{
		String pattern = value("_CFG_DATE_PATTERN");
		return (pattern == null || pattern.length() == 0) ? "MM/dd/yyyy" : pattern;
	}
}
