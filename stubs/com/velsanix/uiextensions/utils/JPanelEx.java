/* Stand-in for the maker's Swing extensions library (com.velsanix.uiextensions.utils). */
package com.velsanix.uiextensions.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

/**
 * A panel that keeps a modified flag and tells its action listeners of changes. As an
 * ActionListener itself it passes the events of the children it listens to on to its own
 * listeners, with itself as the source.
 */
public class JPanelEx
		extends JPanel
		implements ActionListener
{
	private boolean m_bModified = false;

	public synchronized void addActionListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}

	public synchronized void removeActionListener(ActionListener l)
	{
		listenerList.remove(ActionListener.class, l);
	}

	/** Removes every action listener. */
	public synchronized void removeActionListeners()
	{
		for (ActionListener l : listenerList.getListeners(ActionListener.class))
		{
			listenerList.remove(ActionListener.class, l);
		}
	}

	/** Removes the action and property change listeners of the panel. */
	public void removeListeners()
	{
		for (ActionListener l : listenerList.getListeners(ActionListener.class))
		{
			listenerList.remove(ActionListener.class, l);
		}
		for (PropertyChangeListener l : getPropertyChangeListeners())
		{
			removePropertyChangeListener(l);
		}
	}

	/** Hands the event to every action listener, in the order they were added. */
	public void fireActionEvent(ActionEvent e)
	{
		for (ActionListener l : listenerList.getListeners(ActionListener.class))
		{
			l.actionPerformed(e);
		}
	}

	/** Passes a child's event on, with this panel as the source. */
	public void actionPerformed(ActionEvent e)
	{
		fireActionEvent(new ActionEvent(this, e.getID(), e.getActionCommand()));
	}

	public void setModified(boolean bModified)
	{
		m_bModified = bModified;
	}

	public boolean isModified()
	{
		return m_bModified;
	}

	/** Puts the focus on the first focusable, enabled and showing input control of the panel. */
	public void requestInitialFocus()
	{
		Component c = firstFocusable(this);
		if (c != null)
		{
			c.requestFocusInWindow();
		}
	}

	private static Component firstFocusable(Container parent)
	{
		for (Component c : parent.getComponents())
		{
			if (c.isFocusable() && c.isEnabled() && c.isShowing() && isInputControl(c))
			{
				return c;
			}
			if (c instanceof Container)
			{
				Component found = firstFocusable((Container) c);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	private static boolean isInputControl(Component c)
	{
		return c instanceof JTextComponent || c instanceof AbstractButton
				|| c instanceof JComboBox || c instanceof JList || c instanceof JTable
				|| c instanceof JTree;
	}
}
