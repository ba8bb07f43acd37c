/* Stand-in for the maker's Swing extensions library (com.velsanix.uiextensions.controls). */
package com.velsanix.uiextensions.controls;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import com.velsanix.platform.property.StationPreference;

/**
 * A tabbed pane with optional behaviours chosen by flags.
 */
public class JTabbedPaneEx
		extends JTabbedPane
{
	/** A tab change is refused while the focused field inside the pane fails its InputVerifier. */
	public static final int USE_INPUT_VERIFIER_TEST = 1;

	/** Alt+1 .. Alt+9 select the first nine tabs. */
	public static final int USE_ALT_MASK = 2;

	/** The orientation follows the station's left-to-right preference. */
	public static final int USE_STATION_PREFERENCE_COMPONENT_ORIENTATION = 4;

	private final int m_flags;

	public JTabbedPaneEx(int flags)
	{
		super();
		m_flags = flags;
		if ((flags & USE_ALT_MASK) != 0)
		{
			for (int i = 0; i < 9; i++)
			{
				final int index = i;
				String key = "selectTab" + i;
				getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
						KeyStroke.getKeyStroke(KeyEvent.VK_1 + i, InputEvent.ALT_DOWN_MASK), key);
				getActionMap().put(key, new AbstractAction()
				{
					public void actionPerformed(ActionEvent e)
					{
						if (index < getTabCount() && isEnabledAt(index))
						{
							setSelectedIndex(index);
						}
					}
				});
			}
		}
		if ((flags & USE_STATION_PREFERENCE_COMPONENT_ORIENTATION) != 0)
		{
			setComponentOrientation(StationPreference.getLeftToRight()
					? ComponentOrientation.LEFT_TO_RIGHT : ComponentOrientation.RIGHT_TO_LEFT);
		}
	}

	public void setSelectedIndex(int index)
	{
		if ((m_flags & USE_INPUT_VERIFIER_TEST) != 0 && index != getSelectedIndex())
		{
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (owner instanceof JComponent && SwingUtilities.isDescendingFrom(owner, this))
			{
				InputVerifier verifier = ((JComponent) owner).getInputVerifier();
				if (verifier != null && !verifier.verify((JComponent) owner))
				{
					return;
				}
			}
		}
		super.setSelectedIndex(index);
	}
}
