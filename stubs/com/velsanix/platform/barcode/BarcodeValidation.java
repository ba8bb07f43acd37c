/* Stand-in for the maker's barcode validation: format policies come from settings.properties (keys "barcode.format.<name>"). */
package com.velsanix.platform.barcode;

import com.velsanix.platform.subroutine.ConfigLib;

/**
 * Looks up barcode format policies.
 */
public class BarcodeValidation
{
	private static final BarcodeValidation s_instance = new BarcodeValidation();

	public static BarcodeValidation getInstance()
	{
		return s_instance;
	}

	/** Returns the named format policy, or null when there is none. */
	public BarcodeBARFEntry getBarcodeFormatPolicy(String name)
	{
		String format = (name == null) ? null : ConfigLib.getConfig("barcode.format." + name);
		return (format == null || format.trim().length() == 0) ? null : new BarcodeBARFEntry(format.trim());
	}
}
