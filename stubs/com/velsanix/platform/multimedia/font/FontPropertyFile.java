/* Stand-in for the maker's font theme file: fonts come from settings.properties (keys "font.*", Font.decode form, e.g. font.writefield=Dialog-PLAIN-12). */
package com.velsanix.platform.multimedia.font;

import java.awt.Font;

import com.velsanix.platform.subroutine.ConfigLib;

/**
 * Named theme fonts.
 */
public class FontPropertyFile
{
	private static Font get(String name)
	{
		String v = ConfigLib.getConfig("font." + name);
		return Font.decode((v == null) ? "Dialog-PLAIN-12" : v.trim());
	}

	/** Returns the font of lists and combo boxes (verify fields). */
	public static Font getVerifyfieldFont()
	{
		return get("verifyfield");
	}

	/** Returns the font of editable text fields (write fields). */
	public static Font getWritefieldFont()
	{
		return get("writefield");
	}
}
