package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.CatalogEditorTable;
import com.velsanix.cat.editor.policy.MarcRecordPolicy;
import com.velsanix.cat.editor.util.MarcEditorUtilities;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.MarcRecordFieldPosition;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Description: A <code>TableCellRenderer</code> for <code>MarcRecordFieldPosition</code> 
 *		elements. It shows the character position label along with the value.
 */

public class MarcPositionCellRenderer extends LabeledFieldCellRenderer {

	/**
	 * Constructs a <code>MarcPositionCellRenderer</code> instance. This
	 *		<code>MarcPositionCellRenderer</code> instance will use 4 grid columns, by default.
	 */
	public MarcPositionCellRenderer() {
		this(DEFAULT_TAB_CHARACTERS);
	}
	
	/**
	 * Constructs a <code>MarcPositionCellRenderer</code> instance which
	 *		will use the specified <code>gridColumns</code> number of grid columns.
	 * 
	 * @param	gridColumns the grid columns to use.
	 */
	public MarcPositionCellRenderer(int gridColumns) {
		super(gridColumns);
	}
	
	/**
	 * Retrieves the rendering component set up to show the specified position value
	 *		and its description. If the cell does not hold a <code>MarcRecordFieldPosition</code>
	 *		element, <code>null</code> is returned.
	 * 
	 * @param	table the table which contains the <code>CatalogEditorTableElement</code> elements.
	 * @param	value the value of the element cell.
	 * @param	isSelected a flag denoting the selection state of the element cell.
	 * @param	hasFocus a flag denoting the focus state of the element cell.
	 * @param	row the row of the element cell.
	 * @param	column the column of the element cell.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column) {
		
		CatalogRecordElement element = ((CatalogEditorTable ) table).getRecordElement(row, column);
		if (!(element instanceof MarcRecordFieldPosition)) {
			return null;
		}
		
		// A null cell value is shown as an empty string.
		setValue((value != null) ? value.toString() : "");
		// The label is the policy's description of this position. The table's record policy must
		// be a MarcRecordPolicy for the cast to hold.
		setLabel(MarcEditorUtilities.getPositionDescription(
			(MarcRecordPolicy ) ((CatalogEditorTable ) table).getRecordPolicy(),
			(MarcRecordFieldPosition ) element));
		
		// Value and label are set before delegating, so the component returned carries this cell's
		// text.
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
