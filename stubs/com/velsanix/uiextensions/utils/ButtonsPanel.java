/* Stand-in for the maker's Swing extensions library (com.velsanix.uiextensions.utils). */
package com.velsanix.uiextensions.utils;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JPanel;

import com.velsanix.platform.translation.Translation;
import com.velsanix.uiextensions.controls.JButtonEx;

/**
 * A row of buttons known by their ids. Its action listeners hear every button; the event source
 * is the {@link JButtonEx} pressed.
 */
public class ButtonsPanel
		extends JPanel
{
	private final ActionListener m_relay = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			for (ActionListener l : listenerList.getListeners(ActionListener.class))
			{
				l.actionPerformed(e);
			}
		}
	};

	public ButtonsPanel()
	{
		super(new FlowLayout(FlowLayout.CENTER, 5, 0));
	}

	/**
	 * Adds a button.
	 *
	 * @param id the id the button answers with getID
	 * @param label the caption (translated)
	 * @param mnemonic the mnemonic key (translated; used when it is a single character)
	 * @param icon an icon, or null
	 */
	public void addButton(int id, String label, String mnemonic, Icon icon)
	{
		JButtonEx button = new JButtonEx(id, Translation.translate(label));
		String key = mnemonic == null ? "" : Translation.translate(mnemonic);
		if (key.length() == 1)
		{
			button.setMnemonic(Character.toUpperCase(key.charAt(0)));
		}
		if (icon != null)
		{
			button.setIcon(icon);
		}
		button.addActionListener(m_relay);
		add(button);
	}

	/** The button with the given id, or null. */
	public JButtonEx findButton(int id)
	{
		for (int i = 0; i < getComponentCount(); i++)
		{
			if (getComponent(i) instanceof JButtonEx && ((JButtonEx) getComponent(i)).getID() == id)
			{
				return (JButtonEx) getComponent(i);
			}
		}
		return null;
	}

	public void addActionListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}
}
