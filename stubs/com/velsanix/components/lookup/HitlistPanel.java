/* Stand-in for the maker's lookup components: a hit list, a table over the records of a record set. */
package com.velsanix.components.lookup;

import com.velsanix.hatwrapper.CompositeResultSet;
import com.velsanix.hatwrapper.DisplayPolicyElement;
import com.velsanix.hatwrapper.IRecordSetElement;
import com.velsanix.platform.translation.Translation;
import com.velsanix.uiextensions.utils.JPanelEx;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Shows the records of a record set as rows, one column per element of its display policy.
 * Selection listeners hear each change of the selected row ("ElementSelected"), activation
 * listeners a double click or Enter on a row ("ElementActivated"); the source is this panel.
 */
public class HitlistPanel
		extends JPanelEx
{
	private CompositeResultSet m_recordSet;
	private int m_nFirst;
	private List m_displayPolicy = new ArrayList();
	private JTable m_table;
	private AbstractTableModel m_tableModel;
	private List<ActionListener> m_selectionListeners = new ArrayList<ActionListener>();
	private List<ActionListener> m_activationListeners = new ArrayList<ActionListener>();

	public HitlistPanel()
	{
		setLayout(new BorderLayout());
		m_tableModel = new AbstractTableModel()
		{
			public int getRowCount()
			{
				return (m_recordSet != null) ? m_recordSet.getCount() : 0;
			}

			public int getColumnCount()
			{
				return m_displayPolicy.size();
			}

			public String getColumnName(int col)
			{
				return Translation.translate(((DisplayPolicyElement)m_displayPolicy.get(col)).getName());
			}

			public Object getValueAt(int row, int col)
			{
				IRecordSetElement element = getAt(row);
				return (element != null) ? element.getField(((DisplayPolicyElement)m_displayPolicy.get(col)).getCode()) : "";
			}
		};
		m_table = new JTable(m_tableModel);
		m_table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if (!e.getValueIsAdjusting())
					fire(m_selectionListeners, "ElementSelected");
			}
		});
		m_table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2 && getSelectedRow() >= 0)
					fire(m_activationListeners, "ElementActivated");
			}
		});
		m_table.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER && getSelectedRow() >= 0)
				{
					e.consume();
					fire(m_activationListeners, "ElementActivated");
				}
			}
		});
		add(new JScrollPane(m_table), BorderLayout.CENTER);
	}

	/**
	 * Shows the record set, its columns given by its display policy, and selects the first row.
	 * @param firstIndex the index of the record set's first record
	 */
	public void setRecordSet(CompositeResultSet recordSet, int firstIndex)
	{
		m_recordSet = recordSet;
		m_nFirst = firstIndex;
		m_displayPolicy = (recordSet != null && recordSet.getDisplayPolicy() != null) ? recordSet.getDisplayPolicy() : new ArrayList();
		m_tableModel.fireTableStructureChanged();
		if (m_tableModel.getRowCount() > 0)
			m_table.setRowSelectionInterval(0, 0);
	}

	public CompositeResultSet getRecordSet()
	{
		return m_recordSet;
	}

	/**
	 * @param mode a ListSelectionModel selection mode
	 */
	public void setSelectionMode(int mode)
	{
		m_table.setSelectionMode(mode);
	}

	public int getSelectedRow()
	{
		return m_table.getSelectedRow();
	}

	/**
	 * @return the record of the selected row, or null
	 */
	public IRecordSetElement getSelectedElement()
	{
		return getAt(getSelectedRow());
	}

	/**
	 * @return the record of the row, or null
	 */
	public IRecordSetElement getAt(int row)
	{
		return (m_recordSet != null && row >= 0 && row < m_recordSet.getCount()) ? m_recordSet.getAt(m_nFirst + row) : null;
	}

	/**
	 * Removes the row's record from the record set and the table; the next row is selected.
	 * @return the record removed, or null
	 */
	public IRecordSetElement removeAt(int row)
	{
		IRecordSetElement element = getAt(row);
		if (element != null)
		{
			m_recordSet.removeAt(m_nFirst + row);
			m_tableModel.fireTableRowsDeleted(row, row);
			int n = Math.min(row, m_tableModel.getRowCount() - 1);
			if (n >= 0)
				m_table.setRowSelectionInterval(n, n);
		}
		return element;
	}

	public void addElementSelectionListener(ActionListener listener)
	{
		m_selectionListeners.add(listener);
	}

	public void removeElementSelectionListener(ActionListener listener)
	{
		m_selectionListeners.remove(listener);
	}

	public void addElementActivationListener(ActionListener listener)
	{
		m_activationListeners.add(listener);
	}

	public void removeElementActivationListener(ActionListener listener)
	{
		m_activationListeners.remove(listener);
	}

	public void removeListeners()
	{
		super.removeListeners();
		m_selectionListeners.clear();
		m_activationListeners.clear();
	}

	public void requestFocus()
	{
		m_table.requestFocus();
	}

	private void fire(List<ActionListener> listeners, String command)
	{
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
		for (ActionListener l : new ArrayList<ActionListener>(listeners))
			l.actionPerformed(event);
	}
}
