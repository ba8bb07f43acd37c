package com.velsanix.cat.editor.builder;

import com.velsanix.cat.editor.CatalogRecordTable;
import com.velsanix.cat.shared.exptable.ExpandableTableNode;
import com.velsanix.hatwrapper.record.CatalogRecord;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.DefaultRecord;
import com.velsanix.hatwrapper.record.MarcRecord;
import com.velsanix.hatwrapper.record.standard.UnimarcStandard;

import javax.swing.JPopupMenu;

/**
 * Controls the logic for building a table to represent a record.
 */
public abstract class CatalogRecordTableBuilder {

	/**
	 * Disposes of the client properties and resources that belong to the builder.
	 */
	public abstract void cleanup();

	/**
	 * When implemented by subclasses recreates any user interface elements that belong to the receiver.
	 */
	public abstract void onUpdateUI();

	/**
	 * Updates the display font displayed to the user.
	 */
	public abstract void updateFont();

	/**
	 * Called when a document builder initializes the catalog record table with a new record.
	 */
	public abstract void onSetRecord();

	/**
	 * Called when a document builder clears the catalog record table.
	 */
	public abstract void onClearRecord();

	/**
	 * Called when a row is about to be added before a specified row.
	 * 
	 * @param row the row before which a new row will be added.
	 */
	public abstract void onAddRowBefore(int row);

	/**
	 * Called when a row is about to be added after a specified row.
	 * 
	 * @param row the row after which a new row will be added.
	 */
	public abstract void onAddRowAfter(int row);

	/**
	 * Called when a row is about to be removed.
	 * 
	 * @param row the row being removed.
	 */
	public abstract void onRemoveRow(int row);

	/**
	 * Called when an expandable node has expanded a tree node.
	 * 
	 * @param node the expandable tree node that does the custom rebuild.
	 * @param row the row at which the node will be expanded.
	 * @param column the column in which the node will be expanded.
	 */
	public abstract void onNodeExpanded(ExpandableTableNode node, int row, int column);

	/**
	 * Called when an expandable node has collapsed a tree node.
	 * 
	 * @param node the expandable tree node that does the custom rebuild.
	 * @param row the row at which the node will be collapsed.
	 * @param column the column in which the node will be collapsed.
	 */
	public abstract void onNodeCollapsed(ExpandableTableNode node, int row, int column);

	/**
	 * Returns the localized label to use for the specified record element.
	 * 
	 * @param element the catalog record element.
	 * 
	 * @return localized label to use for the specified record element.
	 */
	public abstract String getRecordElementLabel(CatalogRecordElement element);

	/**
	 * Returns the localized context dependent type description for the specified record element.
	 * 
	 * @param element the catalog record element.
	 * @param offset the character offset within the element's value.
	 * 
	 * @return context dependent type description for the specified record element.
	 */
	public abstract String getRecordElementDescription(CatalogRecordElement element, int offset);

	/**
	 * Returns the context dependent help description for the specified record element.
	 * 
	 * @param element the catalog record element.
	 * @param offset the character offset within the element's value.
	 * 
	 * @return context dependent help description for the specified record element.
	 */
	public abstract String getRecordElementHelp(CatalogRecordElement element, int offset);

	/**
	 * Returns the context sensitive popup menu for the specified cell coordinate.
	 * 
	 * @param row the row to get the popup menu for.
	 * @param col the column to get the popup menu for.
	 * @param offset the character offset within the cell value.
	 * 
	 * @return current context sensitive popup menu for the specified cell coordinate.
	 */
	public abstract JPopupMenu getCellPopupMenu(int row, int col, int offset);

	/**
	 * Indicates whether or not Unicode formatting strings will be displayed to the user.
	 * 
	 * @param show the flag to set indicating that the Unicode formatting strings should be displayed or not.
	 */
	public abstract void setShowUnicodeFormattingChars(boolean show);

	/**
	 * Returns a new table builder for the specified record.
	 * 
	 * @param record the record the table builder is for.
	 * @param table the table to create the builder for.
	 * 
	 * @return a new table builder for the specified record.
	 */
	public static CatalogRecordTableBuilder create(CatalogRecord record, CatalogRecordTable table) {

		// Only MarcRecord and DefaultRecord get a builder. MarcRecord is checked first.
		if (record instanceof MarcRecord) {
			// The flag is true only when the record's MARC standard is a UnimarcStandard.
			boolean uniform = ((MarcRecord) record).getMarcStandard() instanceof UnimarcStandard ? true : false;
			return new MarcRecordTableBuilder(table, uniform);
		} else if (record instanceof DefaultRecord) {
			return new DefaultRecordTableBuilder(table);
		}

		// Any other record type, and a null record, gives null, so callers must check the result
		// before use.
		return null;
	}
}
