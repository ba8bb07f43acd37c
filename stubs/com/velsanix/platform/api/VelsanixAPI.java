/* Stand-in for the maker's host API: host permissions from settings.properties. */
package com.velsanix.platform.api;

import com.velsanix.platform.subroutine.ConfigLib;

/**
 * What the host lets the wizard do.
 */
public class VelsanixAPI
{
	/** Returns true when the user may edit an item's current location (editcurrentlocation_global=Y). */
	public static boolean isCurrentLocationEditable()
	{
		return "Y".equals(ConfigLib.getSystem("editcurrentlocation_global"));
	}
}
