package com.velsanix.cat.shared.exptable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * Editor of an ExpandableTableModel's tree column. It shows the cell as
 * ExpandableTableDefaultCellRenderer does and does not change the value; a click on its expand
 * button stops editing and sends the expand action listeners (usually the model) an action
 * whose command is the model row.
 */
public class ExpandableTableLabelCellEditor
		extends AbstractCellEditor
		implements TableCellEditor
{
	private ExpandableTableDefaultCellRenderer m_renderer = new ExpandableTableDefaultCellRenderer();

	private Object m_value;

	private JTable m_table;

	private int m_row = -1;

	public ExpandableTableLabelCellEditor()
	{
		m_renderer.m_expandButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				fireExpandAction();
			}
		});
	}

	/**
	 * Adds a listener for expand actions.
	 */
	public void addExpandActionListener(ActionListener listener)
	{
		listenerList.add(ActionListener.class, listener);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
		int column)
	{
		m_value = value;
		m_table = table;
		m_row = row;
		return m_renderer.getTableCellRendererComponent(table, value, isSelected, false, row, column);
	}

	/**
	 * The value the editor was started with.
	 */
	public Object getCellEditorValue()
	{
		return m_value;
	}

	/**
	 * The label that shows the cell value.
	 */
	public JComponent getCellComponent()
	{
		return m_renderer.getCellComponent();
	}

	public void setExpandButtonVisible(boolean visible)
	{
		m_renderer.setExpandButtonVisible(visible);
	}

	public void setCellComponentVisible(boolean visible)
	{
		m_renderer.setCellComponentVisible(visible);
	}

	/**
	 * Takes the editor's panel and expand button to the current look and feel.
	 */
	public void updateUI()
	{
		m_renderer.updateUI();
	}

	/**
	 * Drops the listeners, the table and the value.
	 */
	public void cleanup()
	{
		listenerList = new EventListenerList();
		m_table = null;
		m_value = null;
		m_row = -1;
		m_renderer.cleanup();
	}

	private void fireExpandAction()
	{
		ExpandableTableNode node = ExpandableTableDefaultCellRenderer.getNode(m_table, m_row);
		if (ExpandableTableDefaultCellRenderer.getExpandState(m_table, node) < 0)
		{
			return;
		}
		int row = m_table.convertRowIndexToModel(m_row);
		stopCellEditing();
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Integer.toString(row));
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == ActionListener.class)
			{
				((ActionListener)listeners[i + 1]).actionPerformed(event);
			}
		}
	}
}
