/* Stand-in for the maker's Swing extensions library (com.velsanix.uiextensions.controls). */
package com.velsanix.uiextensions.controls;

import javax.swing.JTextField;

/**
 * A borderless text field that shows a value the user can select and copy but not change. It
 * stays focusable, so focus listeners hear the user step into it.
 */
public class ReadOnlyTextField
		extends JTextField
{
	public ReadOnlyTextField(String text)
	{
		super(text);
		setEditable(false);
		setBorder(null);
		setOpaque(false);
	}
}
