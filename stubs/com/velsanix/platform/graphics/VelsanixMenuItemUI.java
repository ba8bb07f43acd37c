/* Stand-in for the maker's menu item UI: the basic menu item UI with the theme's font. */
package com.velsanix.platform.graphics;

import javax.swing.plaf.basic.BasicMenuItemUI;

import com.velsanix.platform.multimedia.font.FontPropertyFile;

/**
 * Menu item UI used by the editor's popup menus.
 */
public class VelsanixMenuItemUI
		extends BasicMenuItemUI
{
	@Override
	protected void installDefaults()
	{
		super.installDefaults();
		menuItem.setFont(FontPropertyFile.getVerifyfieldFont());
	}
}
