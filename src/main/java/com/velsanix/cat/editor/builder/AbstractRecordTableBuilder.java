package com.velsanix.cat.editor.builder;

import com.velsanix.cat.editor.CatalogEditorProperties;
import com.velsanix.cat.editor.CatalogRecordTable;
import com.velsanix.cat.editor.CatalogRecordTableModel;
import com.velsanix.cat.editor.components.LabelCellEditor;
import com.velsanix.cat.editor.components.LabelCellRenderer;
import com.velsanix.cat.editor.components.TagCellEditor;
import com.velsanix.cat.editor.policy.CatalogRecordPolicy;
import com.velsanix.cat.editor.util.CatalogEditorUtilities;
import com.velsanix.cat.shared.util.ObjectUtilities;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.CatalogRecordField;
import com.velsanix.hatwrapper.record.CatalogRecordFieldTag;
import com.velsanix.platform.property.StationPreference;

import java.awt.Component;
import java.awt.ComponentOrientation;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Abstract base class that stores common resource for table builder.
 */
public abstract class AbstractRecordTableBuilder extends CatalogRecordTableBuilder {

	/**
	 * Means that an action is being performed on all columns of the table.
	 */
	protected static final int HEADER_COLUMN = -1;

	/**
	 * Field label columns
	 */
	protected static final int LABEL_COLUMN = 0;

	/**
	 * Field marker and extra command column.
	 */
	public static final int TAG_COLUMN = 1;

	/**
	 * Determines the width of the table cell renderers measured in equivalent tab characters.
	 */
	protected static final int TAB_CHARACTERS = 6;

	/**
	 * Reference to the table we build for.
	 */
	private CatalogRecordTable m_table;

	/**
	 * Thin wrapper around the editor for the label column cell.
	 */
	private LabelCellEditor m_labelCellEditor;

	/**
	 * Thin wrapper around the renderer for the label column cell.
	 */
	private LabelCellRenderer m_labelCellRenderer;

	/**
	 * Thin wrapper around editors for the data columns.
	 */
	private TagCellEditor m_tagCellEditor;

	/**
	 * Constructs an abstract builder for the specified table.
	 * 
	 * @param table the table to build for.
	 */
	public AbstractRecordTableBuilder(CatalogRecordTable table) {

		super();
		m_table = table;

		// Build label cell renderer
		m_labelCellRenderer = new LabelCellRenderer(TAB_CHARACTERS);

		// Build label cell editor
		m_labelCellEditor = new LabelCellEditor();
		// The table's CatalogRecordTableModel receives expand actions from the label cell editor.
		m_labelCellEditor.addExpandActionListener(table.getTableModel());

		// Build tag and extra column cell editor
		m_tagCellEditor = new TagCellEditor(true);
	}

	/**
	 * Recreates any user interface elements that belong to the receiver.
	 */
	public void onUpdateUI() {
		
		// Must not be called after cleanup(), which sets these three fields to null.
		m_labelCellEditor.updateUI();
		m_labelCellRenderer.updateUI();
		m_tagCellEditor.updateUI();
	}

	/**
	 * Returns the table the receiver is building for.
	 * 
	 * @return table the table we build for.
	 */
	protected CatalogRecordTable getTable() {

		return m_table;
	}

	/**
	 * Returns the label cell editor.
	 * 
	 * @return the label cell editor.
	 */
	protected TableCellEditor getLabelCellEditor() {

		return m_labelCellEditor;
	}

	/**
	 * Returns the label cell renderer.
	 * 
	 * @return the label cell renderer.
	 */
	protected TableCellRenderer getLabelCellRenderer() {

		return m_labelCellRenderer;
	}

	/**
	 * Returns the tag cell editor.
	 * 
	 * @return the tag cell editor.
	 */
	protected TableCellEditor getTagCellEditor() {

		return m_tagCellEditor;
	}
	
	/**
	 * Returns the number of columns in the model. A table with no columns will have a column count of zero.
	 * 
	 * @return the number of columns in the model.
	 */
	protected int getColumnCount() {

		// This counts model columns, so hiding or reordering view columns does not change it.
		return getTable().getModel().getColumnCount();
	}

	/**
	 * Returns the first row that corresponds to the specified field.
	 * 
	 * @param field the field element.
	 * 
	 * @return the first row that corresponds to the specified field or -1 if the is no such row.
	 */
	public int getFieldRow(CatalogRecordField field) {

		// Make sure that we have a valid field reference
		if (field == null) {
			return -1;
		}

		// Get field tag
		CatalogRecordFieldTag tag = field.getTag();

		// Find corresponding table row
		CatalogRecordTableModel tableModel = getTable().getTableModel();
		// Rows are scanned from the top, so only the first row that holds this field's tag is
		// returned.
		for (int i = 0, n = tableModel.getRowCount(); i < n; i++) {
			// The match is by identity: only the exact tag instance owned by the field counts, not
			// an equal tag.
			if (tableModel.getRecordElementAt(i, TAG_COLUMN) == tag) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Locates the record field that corresponds to the contents of the specified row.
	 * 
	 * @param row the table row to locate the corresponding field element for, or the row of the corresponding field tag element.
	 * 
	 * @return the field element that corresponds to the contents of the specified row.Or
	 *         <code>null</code> if the table row does not contain a field tag element.
	 */
	protected CatalogRecordField getRowField(int row) {

		// Ensure we have a valid row index
		CatalogRecordTableModel tableModel = getTable().getTableModel();
		// A row index out of range gives null instead of throwing.
		if (row < 0 || row >= tableModel.getRowCount()) {
			return null;
		}

		// Locate the field tag at or preceding the row
		CatalogRecordFieldTag tag = null;
		// This walks upward from the row to the nearest field tag in the tag column. Rows without
		// a tag belong to the field above them. For example, with a tag at row 3 and other
		// elements at rows 4 and 5, row 5 resolves to the field of row 3. If no tag lies at or
		// above the row, the result is null.
		do {
			CatalogRecordElement element = tableModel.getRecordElementAt(row, TAG_COLUMN);
			if (element instanceof CatalogRecordFieldTag) {
				tag = (CatalogRecordFieldTag) element;
				break;
			}
			row--;
		} while (row >= 0);

		return tag != null ? tag.getField() : null;
	}

	/**
	 * Returns the row and column coordinates of the specified record element, searching all columns from the tag column on.
	 * 
	 * @param element the element to search for.
	 * 
	 * @return integer array containing the row and column coordinates of the specified element or <code>null</code> if the element was not found.
	 */
	protected int[] getElementCoords(CatalogRecordElement element) {

		if (element == null) {
			return null;
		}

		CatalogRecordTableModel tableModel = getTable().getTableModel();
		for (int i = 0, n = tableModel.getRowCount(); i < n; i++) {
			// The search starts at TAG_COLUMN, so the label column is never searched. The first
			// match in row-major order wins.
			for (int j = TAG_COLUMN, m = getColumnCount(); j < m; j++) {
				if (tableModel.getRecordElementAt(i, j) == element) {
					return new int[] { i, j };
				}
			}
		}

		return null;
	}
	
	/**
	 * Checks if the given field is marked to be hidden during parse and build.
	 * 
	 * @param field to check
	 * @return true if hidden
	 */
	protected boolean isFieldHidden(CatalogRecordField field) {
		
		if (null == field) {
			return false;
		}
		// A field is hidden only when its "HideField" property converts to true.
		Object oHide = field.getProperty("HideField");
		return ObjectUtilities.asBoolean(oHide);
	}

	/**
	 * Sizes the width of the table column to fit either the specified row or all rows of the table depending on the value of the 'allRows' property. Will always use a maximum size
	 * when all rows are specified under the assumption that the user is performing a task on all rows at once such as a column export.
	 * 
	 * @param column the column to size and whether or not all rows need to be considered.
	 * @param allRows describes whether or not the all the rows of the table need to be considered or just the first row.
	 */
	protected void sizeColumnWidthToFit(int column, boolean allRows) {

		// Get table and column
		CatalogRecordTable table = getTable();
		// The column argument is a model index. Renderers, values and the TableColumn below are
		// looked up by view index.
		int viewColumn = table.convertColumnIndexToView(column);
		TableColumn tableColumn = table.getTableColumn(viewColumn);
		if (tableColumn == null) {
			return;
		}

		// Leave the column with a fixed width if the maximum and preferred width have both been set to zero.
		if (tableColumn.getMaxWidth() == 0 && tableColumn.getPreferredWidth() == 0) {
			return;
		}

		// Fine tune the column width settings. Loop through the rows measuring largest component.
		int maxWidth = 0;
		int preferredWidth = 0;

		// Compute width needed by the table header, if any
		TableCellRenderer renderer = tableColumn.getHeaderRenderer();
		// A column with no header renderer of its own is measured with the table header's default
		// renderer. If the table has no header, a new JTableHeader supplies the default renderer,
		// so header text is always measured.
		if (renderer == null) {

			// Get the appropriate default header renderer for the platform
			JTableHeader tableHeader = table.getTableHeader();
			if (tableHeader == null) {
				tableHeader = new JTableHeader();
			}
			renderer = tableHeader.getDefaultRenderer();
		}
		if (renderer != null) {

			// Get the header component
			Object value = tableColumn.getHeaderValue();
			// The header is measured unselected and unfocused. The row and column arguments are
			// always 0.
			Component component = renderer.getTableCellRendererComponent(table, value, false, false, 0, 0);

			// Adjust column width if the header is wider
			if (component != null) {
				int maximumWidth = component.getMaximumSize().width;
				int prefWidth = component.getPreferredSize().width;
				if (maximumWidth > maxWidth) {
					maxWidth = maximumWidth;
				}
				if (prefWidth > preferredWidth) {
					preferredWidth = prefWidth;
				}

				// Make sure the component orientation is set for rendering
				if (StationPreference.getLeftToRight()) {
					component.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
				} else {
					component.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
				}
			}
		}

		// Determine how many rows will need to be processed.
		int rows = table.getRowCount();

		// When all rows are specified it means that the user is performing an action that affects all
		// the cells in the table, such as a column export. When this occurs always use the strategy of
		// sizing all cells in the column.
		if (allRows == true) {

			// Compute the maximum and preferred widths for the specified column.
			for (int i = 0; i < rows; i++) {

				// Get the cell renderer for the row
				renderer = table.getCellRenderer(i, viewColumn);
				// Cells without a renderer add nothing to the width.
				if (renderer == null) {
					continue;
				}

				// Get the renderer component
				Object value = table.getValueAt(i, viewColumn);
				// The value comes from row i, but the renderer is always told row 0, column 0.
				Component component = renderer.getTableCellRendererComponent(table, value, false, false, 0, 0);

				// Adjust column width if the cell is wider
				if (component != null) {
					int maximumWidth = component.getMaximumSize().width;
					int prefWidth = component.getPreferredSize().width;
					if (maximumWidth > maxWidth) {
						maxWidth = maximumWidth;
					}
					if (prefWidth > preferredWidth) {
						preferredWidth = prefWidth;
					}
				}
			}
		} else {

			// If there is one or more rows, process just the first row of the table rows in order
			// to size to fit the first row, which is assumed to be wider than any other row.
			if (rows > 0) {

				// Get the cell renderer for the row
				renderer = table.getCellRenderer(0, viewColumn);
				if (renderer != null) {

					// Get the renderer component
					Object value = table.getValueAt(0, viewColumn);
					Component component = renderer.getTableCellRendererComponent(table, value, false, false, 0, 0);

					// Adjust column width if the cell is wider
					if (component != null) {
						int maximumWidth = component.getMaximumSize().width;
						int prefWidth = component.getPreferredSize().width;
						if (maximumWidth > maxWidth) {
							maxWidth = maximumWidth;
						}
						if (prefWidth > preferredWidth) {
							preferredWidth = prefWidth;
						}
					}
				}
			}
		}

		// Increase the width value slightly on all but the first and last columns to account for the
		// space beneath the horizontal lines on selected 3D components.
		if (column == LABEL_COLUMN || column == getColumnCount() - 1) {
			maxWidth += 4;
			preferredWidth += 4;
		} else {
			maxWidth += 8;
			preferredWidth += 8;
		}

		// Add 20 pixels to account for the border on the tag column when rows are not expandable.
		if (column == TAG_COLUMN && !ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(table, "ExpandableRows"))) {
			maxWidth += 20;
			preferredWidth += 20;
		}

		// Now we can set up the maximum and preferred widths for the column
		tableColumn.setMaxWidth(maxWidth);
		// When all rows are measured, the preferred width is set to the maximum, so the column
		// opens at full width.
		if (allRows) {
			tableColumn.setPreferredWidth(maxWidth);
		} else {
			tableColumn.setPreferredWidth(preferredWidth);
		}
	}

	/**
	 * Returns the default value for a specified tag name from the current policy set.
	 * 
	 * @param tagName the tagName of the field to find the default value for.
	 * 
	 * @return default value of the specified field tag name from the current policy set.
	 */
	protected String getFieldDefaultContents(String tagName) {

		// Locate the tag policy
		CatalogRecordPolicy.PolicyInfo tagPolicyInfo = CatalogEditorUtilities.getTagPolicyInfo(getTable().getRecordPolicy(), tagName);
		// Returns null when the policy set has no entry for this tag name.
		return tagPolicyInfo != null ? tagPolicyInfo.getDefaultValue() : null;
	}

	/**
	 * Displays the specified error message to the user.
	 * 
	 * @param message the message to display.
	 * @param modal when set to <code>true</code> the dialog is displayed modal.
	 */
	protected void showErrorMessage(String message, boolean modal) {

		CatalogEditorUtilities.showErrorMessage(getTable(), message, true, modal);
	}

	/**
	 * Returns an array of localized strings.
	 * 
	 * @param keys the translation keys to use when looking up localized strings.
	 * 
	 * @return an equivalent array of localized strings.
	 */
	protected String[] localize(String[] keys) {

		return CatalogEditorUtilities.localize(keys);
	}

	/**
	 * Returns the localized string for the specified translation key.
	 * 
	 * @param key the translation key.
	 * 
	 * @return the localized string for the specified key or the key itself if matching text cannot be found.
	 */
	protected String localize(String key) {

		return CatalogEditorUtilities.localize(key);
	}

	/**
	 * Returns the mnemonic character for the localized string of the specified translation key.
	 * 
	 * @param key the translation key.
	 * 
	 * @return the first character of the localized translation string, or zero if it is empty.
	 */
	protected char localizeMnemonic(String key) {

		String value = localize(key);
		// Returns character 0 when the localized text is null or empty.
		return value != null && value.length() > 0 ? value.charAt(0) : 0;
	}

	/**
	 * Releases the cell editors and renderer and drops the table reference.
	 */
	public void cleanup() {

		// Each part is released only once. A second call finds the fields null and skips them.
		if (m_labelCellEditor != null) {
			m_labelCellEditor.cleanup();
			m_labelCellEditor = null;
		}
		if (m_labelCellRenderer != null) {
			m_labelCellRenderer.cleanup();
			m_labelCellRenderer = null;
		}
		if (m_tagCellEditor != null) {
			m_tagCellEditor.cleanup();
			m_tagCellEditor = null;
		}
		// After this, getTable() returns null, and every helper that goes through it will fail.
		m_table = null;
	}
}
