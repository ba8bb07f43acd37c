package com.velsanix.cat.editor;

import com.velsanix.hatwrapper.record.CatalogRecordElement;

import javax.swing.table.DefaultTableModel;

/**
 * <code>CatalogFixedFieldTableModel</code> represents a specialized default editable table
 * model.
 * @see		com.velsanix.cat.editor.CatalogEditorTableModel
 */
public class CatalogFixedFieldTableModel
		extends DefaultTableModel
		implements CatalogEditorTableModel
{

	/**
	 * Eight columns, alternating label and value, giving four label/value pairs.
	 */
	private static final String[] m_columnNames =
			{ " Label 1 ", " Value 1 ", " Label 2 ", " Value 2 ",
			" Label 3 ", " Value 3 ", " Label 4 ", " Value 4 ",
	};

	public CatalogFixedFieldTableModel()
	{

		/*
			CatalogFixedFieldTableModel() constructs a new fixed field table model.
		*/

		setColumnIdentifiers(m_columnNames);
	}

	public boolean isCellEditable(int row, int column)
	{

		/*
			isCellEditable() returns true if the cell is editable.
		*/

		if (row < 0 || row >= getRowCount() || column < 0 || column >=
				getColumnCount())
		{
			return false;
		}
		// super.getValueAt() is used because this class's getValueAt() unwraps elements and would
		// hide them.
		return super.getValueAt(row, column) instanceof CatalogRecordElement;
	}

	public Object getValueAt(int row, int column)
	{

		/*
			getValueAt() implements the table model method.
		*/

		if (row < 0 || row >= getRowCount() || column < 0 || column >=
				getColumnCount())
		{
			return null;
		}
		Object value = super.getValueAt(row, column);
		// Callers see the element's value, not the element. getRecordElementAt() gives the element
		// itself.
		return value instanceof CatalogRecordElement ?
				((CatalogRecordElement)value).getValue() : value;
	}

	public void setValueAt(Object value, int row, int column)
	{

		/*
			setValueAt() implements the table model method.
		*/

		if (row < 0 || row >= getRowCount() || column < 0 || column >=
				getColumnCount())
		{
			return;
		}
		// An element cell keeps its element and only the element's value changes, with null stored
		// as "". Other cells replace their raw value.
		Object oldValue = super.getValueAt(row, column);
		if (oldValue instanceof CatalogRecordElement)
		{
			((CatalogRecordElement)oldValue).setValue(
					value != null ? value.toString() : "");
			// Needed because super.setValueAt(), which would fire this event, is bypassed for
			// element cells.
			fireTableCellUpdated(row, column);
		}
		else
		{
			super.setValueAt(value, row, column);
		}
	}

	public CatalogRecordElement getRecordElementAt(int row, int column)
	{

		/*
			getRecordElementAt() implements the editor table model method.
		*/

		if (row < 0 || row >= getRowCount() || column < 0 || column >=
				getColumnCount())
		{
			return null;
		}
		Object value = super.getValueAt(row, column);
		return value instanceof CatalogRecordElement ?
				(CatalogRecordElement)value : null;
	}
}
