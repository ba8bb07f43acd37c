/* Stand-in for the maker's wizard-framework UI manager: applies the theme colours and fonts to a component tree. */
package com.velsanix.platform.wizard;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.text.JTextComponent;

import com.velsanix.platform.multimedia.color.ColorPropertyFile;
import com.velsanix.platform.multimedia.font.FontPropertyFile;
import com.velsanix.platform.property.StationPreference;

/**
 * Theme and font updates. Tables keep their own fonts and colours and are not entered.
 */
public class WFUIManager
{
	/** Gives panels and viewports the wizard background unless the classic look is used. */
	public static void updateTheme(Component component)
	{
		if (component == null || StationPreference.isVelsanixClassicLookAndFeel())
			return;
		if (component instanceof JPanel || component instanceof JViewport)
			component.setBackground(ColorPropertyFile.get("wizardscreen.background"));
		if (component instanceof Container && !(component instanceof JTable))
		{
			for (Component child : ((Container) component).getComponents())
				updateTheme(child);
		}
	}

	/** Gives text components the write-field font and combo boxes and lists the verify-field font. */
	public static void updateFont(Component component)
	{
		if (component == null)
			return;
		if (component instanceof JTextComponent)
			component.setFont(FontPropertyFile.getWritefieldFont());
		else if (component instanceof JComboBox || component instanceof JList)
			component.setFont(FontPropertyFile.getVerifyfieldFont());
		if (component instanceof Container && !(component instanceof JTable))
		{
			for (Component child : ((Container) component).getComponents())
				updateFont(child);
		}
	}
}
