/* Stand-in for the maker's Swing extensions library (com.velsanix.uiextensions.controls). */
package com.velsanix.uiextensions.controls;

import javax.swing.JCheckBox;

/**
 * The library's check box; callers use it as a plain JCheckBox.
 */
public class JCheckBoxEx
		extends JCheckBox
{
	public JCheckBoxEx()
	{
		super();
	}
}
