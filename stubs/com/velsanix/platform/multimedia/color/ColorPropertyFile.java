/* Stand-in for the maker's colour theme file: colours come from settings.properties (keys "color.*", e.g. color.wizardscreen.background=#E8EEF4). */
package com.velsanix.platform.multimedia.color;

import java.awt.Color;

import javax.swing.UIManager;

import com.velsanix.platform.subroutine.ConfigLib;

/**
 * Named theme colours.
 */
public class ColorPropertyFile
{
	/** Returns the named colour, else the look and feel's panel background. */
	public static Color get(String name)
	{
		String v = ConfigLib.getConfig("color." + name);
		try
		{
			if (v != null)
				return Color.decode(v.trim());
		}
		catch (NumberFormatException e)
		{
		}
		Color c = UIManager.getColor("Panel.background");
		return (c != null) ? c : Color.LIGHT_GRAY;
	}
}
