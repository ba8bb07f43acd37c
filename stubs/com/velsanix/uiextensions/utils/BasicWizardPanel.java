/* Stand-in for the maker's wizard framework panel (com.velsanix.uiextensions.utils). */
package com.velsanix.uiextensions.utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * The wizard host's panel: holds the wizard's own panel in its centre and tells the host's
 * format change listeners when a pane changes the record format, so the host can reload.
 */
public class BasicWizardPanel
		extends JPanel
{
	private final Component m_wizardPanel;

	public BasicWizardPanel(Component wizardPanel)
	{
		super(new BorderLayout());
		m_wizardPanel = wizardPanel;
		add(wizardPanel, BorderLayout.CENTER);
	}

	/** The wizard's panel. */
	public Component getWizardPanel()
	{
		return m_wizardPanel;
	}

	public void addFormatChangeListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}

	/** Hands the format change event to the host's listeners. */
	public void fireFormatChangeEvent(ActionEvent e)
	{
		for (ActionListener l : listenerList.getListeners(ActionListener.class))
		{
			l.actionPerformed(e);
		}
	}
}
