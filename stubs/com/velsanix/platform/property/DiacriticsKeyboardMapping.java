/* Stand-in for the maker's diacritics keyboard mapping: Ctrl+Alt keys type Unicode combining marks. */
package com.velsanix.platform.property;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * Ctrl+Alt+' acute, ` grave, 6 circumflex, N tilde, ; diaeresis, comma cedilla: each inserts the
 * combining mark after the character before the caret.
 */
public class DiacriticsKeyboardMapping
{
	private static final int[] KEYS = { KeyEvent.VK_QUOTE, KeyEvent.VK_BACK_QUOTE, KeyEvent.VK_6,
		KeyEvent.VK_N, KeyEvent.VK_SEMICOLON, KeyEvent.VK_COMMA };
	private static final String MARKS = "\u0301\u0300\u0302\u0303\u0308\u0327";

	/** Installs the mapping on a text component; other components are left alone. */
	public static void initializeKeyboardMappingForComponent(JComponent component)
	{
		if (!(component instanceof JTextComponent))
			return;
		for (int i = 0; i < KEYS.length; i++)
		{
			final String mark = MARKS.substring(i, i + 1);
			String name = "diacritic-" + Integer.toHexString(mark.charAt(0));
			component.getInputMap().put(KeyStroke.getKeyStroke(KEYS[i],
				InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK), name);
			component.getActionMap().put(name, new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					JTextComponent text = (JTextComponent) e.getSource();
					if (text.isEditable())
						text.replaceSelection(mark);
				}
			});
		}
	}
}
