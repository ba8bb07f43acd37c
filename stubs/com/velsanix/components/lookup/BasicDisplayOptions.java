/* Stand-in for the maker's lookup components: the base of the display options shown above a list viewer. */
package com.velsanix.components.lookup;

import com.velsanix.hatwrapper.ICodeValuePair;
import com.velsanix.hatwrapper.item.display.Display2Item;
import com.velsanix.platform.property.DefaultProperties;
import com.velsanix.uiextensions.controls.JComboBoxEx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Combos that narrow what a Display2Item request returns for one list. A subclass creates its
 * combos in initialize() (run by the constructor), lays them out in addControls and writes them
 * into the request in addToRequest. The optional library combo m_cboLocation is handled here:
 * a change of its selection is passed on to the action listeners.
 */
public abstract class BasicDisplayOptions
		implements ActionListener
{
	/** The library combo, or null when the subclass has none. */
	protected JComboBoxEx m_cboLocation;

	/** The library selected last. */
	protected ICodeValuePair m_Library;

	private List<ActionListener> m_listeners = new ArrayList<ActionListener>();

	public BasicDisplayOptions()
	{
		try
		{
			initialize();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Creates the combos.
	 */
	protected abstract void initialize() throws Exception;

	/**
	 * Adds a TablePanel.Control per combo, starting at the row and column (half); a horizontal
	 * layout moves along the columns, another down the rows.
	 * @param group the TablePanel group of the controls
	 */
	public abstract void addControls(List controls, int row, int col, int group, boolean horizontal);

	/**
	 * Writes the selected options into the request.
	 */
	public abstract void addToRequest(Display2Item request);

	public void addActionListener(ActionListener listener)
	{
		m_listeners.add(listener);
	}

	protected void fireActionEvent(ActionEvent e)
	{
		for (ActionListener l : new ArrayList<ActionListener>(m_listeners))
			l.actionPerformed(e);
	}

	/**
	 * Passes a change of the library selection on to the listeners.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (m_cboLocation != null && e.getSource() == m_cboLocation)
		{
			ICodeValuePair library = (ICodeValuePair)m_cboLocation.getSelectedItem();
			if (library != m_Library)
			{
				m_Library = library;
				fireActionEvent(e);
			}
		}
	}

	public void setEnabled(boolean bEnabled)
	{
		if (m_cboLocation != null)
			m_cboLocation.setEnabled(bEnabled);
	}

	/**
	 * Remembers the library now selected.
	 */
	protected void updateLibrary()
	{
		if (m_cboLocation != null)
			m_Library = (ICodeValuePair)m_cboLocation.getSelectedItem();
	}

	/**
	 * Selects the combo entry matching the default value of the key; keeps the selection when
	 * there is no value or no such entry.
	 */
	protected void selectValue(JComboBoxEx combo, DefaultProperties defaults, String key)
	{
		String value = (defaults != null) ? defaults.getValue(key) : null;
		if (combo == null || value == null)
			return;
		int nOld = combo.getSelectedIndex();
		combo.selectValue(value);
		if (combo.getSelectedIndex() < 0)
			combo.setSelectedIndex(nOld);
	}
}
