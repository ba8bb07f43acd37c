/* Stand-in for the maker's Swing extensions library (com.velsanix.uiextensions.controls). */
package com.velsanix.uiextensions.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * A text field that tells its {@link EditingListener}s of text changes (also when the document
 * is replaced), of Enter and of focus loss.
 */
public class JTextFieldEx
		extends JTextField
{
	private final DocumentListener m_docListener = new DocumentListener()
	{
		public void insertUpdate(DocumentEvent e)
		{
			fireEditing(2);
		}

		public void removeUpdate(DocumentEvent e)
		{
			fireEditing(2);
		}

		public void changedUpdate(DocumentEvent e)
		{
		}
	};

	public JTextFieldEx()
	{
		this(0);
	}

	public JTextFieldEx(int columns)
	{
		super(columns);
		getDocument().addDocumentListener(m_docListener);
		addPropertyChangeListener("document", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				if (e.getOldValue() instanceof Document)
				{
					((Document) e.getOldValue()).removeDocumentListener(m_docListener);
				}
				if (e.getNewValue() instanceof Document)
				{
					((Document) e.getNewValue()).addDocumentListener(m_docListener);
				}
			}
		});
		addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fireEditing(1);
			}
		});
		addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				if (!e.isTemporary())
				{
					fireEditing(0);
				}
			}
		});
	}

	public void addEditingListener(EditingListener l)
	{
		listenerList.add(EditingListener.class, l);
	}

	public void removeEditingListener(EditingListener l)
	{
		listenerList.remove(EditingListener.class, l);
	}

	/**
	 * Tells the listeners: 0 focus lost, 1 Enter pressed, 2 value changed.
	 */
	protected void fireEditing(int kind)
	{
		EventObject e = new EventObject(this);
		for (EditingListener l : listenerList.getListeners(EditingListener.class))
		{
			if (kind == 0)
			{
				l.focusLost(e);
			}
			else if (kind == 1)
			{
				l.enterPressed(e);
			}
			else
			{
				l.valueChanged(e);
			}
		}
	}
}
