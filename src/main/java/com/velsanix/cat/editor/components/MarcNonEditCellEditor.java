/*
 * Returns no editor component for any cell, so JTable refuses to start editing cells that use it.
 */
package com.velsanix.cat.editor.components;

import java.awt.Component;

import javax.swing.JTable;

public class MarcNonEditCellEditor extends TextFieldCellEditor {

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		return null;
	}
}
