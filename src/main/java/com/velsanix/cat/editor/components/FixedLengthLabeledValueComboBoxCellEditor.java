/*
 * Table cell editor built on a FixedLengthLabeledValueComboBox that exposes the fixed length,
 * caret mode and caret position of its FixedLengthTextField. The getters and setters keep no state
 * of their own; on each call they read or write the text field found through
 * getEditorFixedLengthTextField. When a cell edit starts, getTableCellEditorComponent clears the
 * fixed length and lets the superclass load the value. It then moves the caret to the start and
 * applies getInitialEditorCaretMode.
 */
package com.velsanix.cat.editor.components;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;

//=========================================
// class FixedLengthLabeledValueComboBoxCellEditor
//=========================================
public class FixedLengthLabeledValueComboBoxCellEditor
	extends LabeledValueComboBoxCellEditor
{
	/**
	 * Aliases of the combo's caret mode bits, so callers can use this class alone.
	 */
	public static final int CARET_MODE_DEFAULT = FixedLengthLabeledValueComboBox.CARET_MODE_DEFAULT;
	public static final int CARET_MODE_INSERT = FixedLengthLabeledValueComboBox.CARET_MODE_INSERT;
	public static final int CARET_MODE_OVERSTRIKE = FixedLengthLabeledValueComboBox.CARET_MODE_OVERSTRIKE;
	public static final int CARET_MODE_BOTH = FixedLengthLabeledValueComboBox.CARET_MODE_BOTH;

	private int m_initialEditorCaretMode;

	//----------------------------------
	// FixedLengthLabeledValueComboBoxCellEditor()
	//----------------
	public FixedLengthLabeledValueComboBoxCellEditor()
	{
		// Defaults are not editable, 4 columns, fixed length 0 and caret mode DEFAULT.
		this(null,false,4,0,0);
	}

	//----------------------------------
	// FixedLengthLabeledValueComboBoxCellEditor()
	//----------------
	public FixedLengthLabeledValueComboBoxCellEditor(
		boolean editable)
	{
		this(null,editable,4,0,0);
	}

	//----------------------------------
	// FixedLengthLabeledValueComboBoxCellEditor()
	//----------------
	public FixedLengthLabeledValueComboBoxCellEditor(
		int columns)
	{
		this(null,false,columns,0,0);
	}

	//----------------------------------
	// FixedLengthLabeledValueComboBoxCellEditor()
	//----------------
	public FixedLengthLabeledValueComboBoxCellEditor(
		boolean editable,
		int columns)
	{
		this(null,editable,columns,0,0);
	}

	//----------------------------------
	// FixedLengthLabeledValueComboBoxCellEditor()
	//----------------
	public FixedLengthLabeledValueComboBoxCellEditor(
		boolean editable,
		int columns,
		int fixedLength)
	{
		this(null,editable,columns,fixedLength,0);
	}

	//----------------------------------
	// FixedLengthLabeledValueComboBoxCellEditor()
	//----------------
	public FixedLengthLabeledValueComboBoxCellEditor(
		boolean editable,
		int columns,
		int fixedLength,
		int caretMode)
	{
		this(null,editable,columns,fixedLength,caretMode);
	}

	//----------------------------------
	// FixedLengthLabeledValueComboBoxCellEditor()
	//----------------
	protected FixedLengthLabeledValueComboBoxCellEditor(
		FixedLengthLabeledValueComboBox editor,
		boolean editable,
		int columns,
		int fixedLength,
		int caretMode)
	{
		// Without a supplied combo, one is built from all four settings; the static factory
		// returns JComboBox, hence the cast. A supplied combo keeps its own fixed length and caret
		// mode, and only editable and columns go on to the superclass.
		super(editor != null ? editor : (FixedLengthLabeledValueComboBox)createDefaultEditor(editable,columns,fixedLength,caretMode),editable,columns);
		m_initialEditorCaretMode = fixedLength;
	}

	//----------------------------------
	// getEditorFixedLength()
	//----------------
	public int getEditorFixedLength()
	{
		// Reads live from the text field; nothing is cached here.
		return getEditorFixedLengthTextField().getFixedLength();
	}

	//----------------------------------
	// setEditorFixedLength()
	//----------------
	public void setEditorFixedLength(
		int fixedLength)
	{
		getEditorFixedLengthTextField().setFixedLength(fixedLength);
	}

	//----------------------------------
	// getEditorCaretMode()
	//----------------
	public int getEditorCaretMode()
	{
		return getEditorFixedLengthTextField().getCaretMode();
	}

	//----------------------------------
	// setEditorCaretMode()
	//----------------
	public void setEditorCaretMode(
		int mode)
	{
		getEditorFixedLengthTextField().setCaretMode(mode);
	}

	//----------------------------------
	// getEditorCaretPosition()
	//----------------
	public int getEditorCaretPosition()
	{
		return getEditorFixedLengthTextField().getCaretPosition();
	}

	//----------------------------------
	// setEditorCaretPosition()
	//----------------
	public void setEditorCaretPosition(
		int position)
	{
		getEditorFixedLengthTextField().setCaretPosition(position);
	}


	//----------------------------------
	// getInitialEditorCaretMode()
	//----------------
	public int getInitialEditorCaretMode()
	{
		return (m_initialEditorCaretMode);
	}

	//----------------------------------
	// getTableCellEditorComponent()
	//----------------------------------
	@Override
	public Component getTableCellEditorComponent(
		JTable table,
		Object value,
		boolean isSelected,
		int row,
		int column)
	{
		// Runs before the superclass puts the value into the field; the length stays 0 afterwards
		// unless setEditorFixedLength is called again.
		setEditorFixedLength(0);
		Component editor = super.getTableCellEditorComponent(table,value,isSelected,row,column);
		setEditorCaretPosition(0);			// reset caret
		// On every edit start the caret mode is set from getInitialEditorCaretMode, discarding any
		// setEditorCaretMode call made during the previous edit.
		setEditorCaretMode(getInitialEditorCaretMode());
		return editor;
	}

	//----------------------------------
	// getEditorFixedLengthTextField()
	//----------------
	protected FixedLengthTextField getEditorFixedLengthTextField()
	{
		// Both casts assume that the editor is a FixedLengthLabeledValueComboBox whose value
		// component is a FixedLengthTextField; any other setup makes every accessor above throw
		// ClassCastException.
		return (FixedLengthTextField)((FixedLengthLabeledValueComboBox)getEditor()).getEditorValueComponent();
	}

	//----------------------------------
	// createDefaultEditor()
	//----------------
	protected static JComboBox	createDefaultEditor(
		boolean editable,
		int columns,
		int fixedLength,
		int caretMode)
	{
		// Static so that the constructor can call it before super; it builds the combo through the
		// public four-argument constructor.
		return new FixedLengthLabeledValueComboBox(editable,columns,fixedLength,caretMode);
	}
}
