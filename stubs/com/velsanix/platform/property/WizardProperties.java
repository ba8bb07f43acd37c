/* Stand-in for the maker's wizard properties: the wizard's "PROP_*" settings from settings.properties. */
package com.velsanix.platform.property;

import com.velsanix.platform.subroutine.ConfigLib;

/**
 * Properties of the running wizard.
 */
public class WizardProperties
{
	/** Returns the property, or the default when it is not set. */
	public static String getProperty(String name, String defaultValue)
	{
		String v = ConfigLib.getConfig(name);
		return (v == null) ? defaultValue : v;
	}
}
