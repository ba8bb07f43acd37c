/* Stand-in for the maker's Swing extensions library (com.velsanix.uiextensions.controls). */
package com.velsanix.uiextensions.controls;

import javax.swing.JButton;

/**
 * A button that carries the numeric id it was created with.
 */
public class JButtonEx
		extends JButton
{
	private final int m_id;

	public JButtonEx(int id, String text)
	{
		super(text);
		m_id = id;
	}

	public int getID()
	{
		return m_id;
	}
}
