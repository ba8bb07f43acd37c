package com.velsanix.cat.editor;

import com.velsanix.hatwrapper.record.CatalogRecordElement;

import javax.swing.table.TableModel;

/**
 * <code>CatalogEditorTableModel</code> represents an editor table model for use with the
 * catalog editor.  Concurrently to <code>getValueAt()</code>, an
 * implementation's <code>getRecordElementAt()</code> method <strong>MUST</strong> return
 * the catalog record element found within the associated cell.  The value returned by
 * <code>getValueAt()</code> simply returns the value of the cell, which may be, but is not
 * necessarily, the value of the associated catalog record element.
 */
public interface CatalogEditorTableModel
		extends TableModel
{

	/**
	 * Must return the element behind the same cell that getValueAt() reads. The fixed-field
	 * implementation returns null for out-of-range cells or cells without an element.
	 */
	public CatalogRecordElement getRecordElementAt(int row, int column);
}
