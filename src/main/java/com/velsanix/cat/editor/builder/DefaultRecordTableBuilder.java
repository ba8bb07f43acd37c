/*
 * Keeps a record-editing table in step with a DefaultRecord, with one model row per visible field
 * showing its label, tag and contents. onSetRecord rebuilds the rows, adds a matching child node
 * under the model root for each row, and registers RecordListener. Adding and removing fields from
 * the menu or the row actions goes through the record (addField/removeField). The listener's
 * callbacks then insert or delete the rows, so the record is the single source of truth for which
 * fields appear. Expanding a node splits a field row into a tag row and a contents row, and
 * collapsing merges them back. Most entry points first try stopCellEditing and give up if the
 * pending edit cannot be committed.
 */
package com.velsanix.cat.editor.builder;

import com.velsanix.cat.editor.CatalogEditorProperties;
import com.velsanix.cat.editor.CatalogRecordTable;
import com.velsanix.cat.editor.CatalogRecordTableModel;
import com.velsanix.cat.editor.components.LabeledValue;
import com.velsanix.cat.editor.components.LabeledValueComboBox;
import com.velsanix.cat.editor.components.MultiLineTextFieldCellEditor;
import com.velsanix.cat.editor.components.MultiLineTextFieldCellRenderer;
import com.velsanix.cat.editor.components.TagComboBox;
import com.velsanix.cat.editor.policy.CatalogRecordPolicy;
import com.velsanix.cat.editor.policy.DefaultRecordPolicy;
import com.velsanix.cat.editor.util.CatalogEditorUtilities;
import com.velsanix.cat.shared.exptable.ExpandableTableNode;
import com.velsanix.cat.shared.util.ObjectUtilities;
import com.velsanix.cat.shared.util.StringUtilities;
import com.velsanix.hatwrapper.record.CatalogRecord;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.CatalogRecordField;
import com.velsanix.hatwrapper.record.CatalogRecordFieldContents;
import com.velsanix.hatwrapper.record.CatalogRecordFieldElement;
import com.velsanix.hatwrapper.record.CatalogRecordFieldTag;
import com.velsanix.hatwrapper.record.DefaultRecord;
import com.velsanix.hatwrapper.record.DefaultRecordField;
import com.velsanix.hatwrapper.record.event.CatalogRecordAddElementEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordEventAdapter;
import com.velsanix.hatwrapper.record.event.CatalogRecordModifyElementEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordPropertyChangeEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordRemoveElementEvent;
import com.velsanix.hatwrapper.record.except.CatalogRecordEventVetoException;
import com.velsanix.platform.subroutine.Clib;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
* Handles all of the grunt work required for converting
* a CatalogRecord into a JTable (and back again).
*/
public class DefaultRecordTableBuilder extends AbstractRecordTableBuilder {

    /**
     * One listener instance for the builder's lifetime, so install can test isEventListener before
     * adding it and uninstall can remove that same instance.
     */
    private RecordListener				m_recordListener;    
    /**
     * Shared by every contents cell; it is built read-only when either the ReadOnly or the
     * DisableShortcuts table property is true.
     */
    private MultiLineTextFieldCellEditor    m_multilineTextFieldCellEditor;
    private MultiLineTextFieldCellRenderer  m_multilineTextFieldCellRenderer;
    /**
     * Combo-box tag editor, created only in onSetRecord when the policy is a DefaultRecordPolicy
     * whose record format is ITEMXINFO; while non-null, getTagCellEditor returns it instead of the
     * inherited editor.
     */
    private DefaultCellEditor m_extInfoCellEditor;    
    
    /**
     * Model column indices, with the label in column 0; expand computes the tag span from them as
     * CONTENTS_COLUMN - TAG_COLUMN + 1, which is 2.
     */
    private static final int            TAG_COLUMN = 1;
    private static final int        CONTENTS_COLUMN = 2;    
    
    /**
     * Keys resolved through localize and localizeMnemonic when getCellPopupMenu builds its items.
     */
    private static final String         ADD_FIELD_BEFORE = "$<cat_record_editor_add_field_before>";
    private static final String         ADD_FIELD_BEFORE_MNEMONIC = "$<cat_record_editor_add_field_before_mnemonic>";    
    private static final String         ADD_FIELD_AFTER = "$<cat_record_editor_add_field_after>";
    private static final String         ADD_FIELD_AFTER_MNEMONIC = "$<cat_record_editor_add_field_after_mnemonic>";    
    private static final String         APPEND_FIELD = "$<cat_record_editor_append_field>";
    private static final String         APPEND_FIELD_MNEMONIC = "$<cat_record_editor_append_field_mnemonic>";    
    private static final String         REMOVE_FIELD = "$<cat_record_editor_remove_field>";
    private static final String         REMOVE_FIELD_MNEMONIC = "$<cat_record_editor_remove_field_mnemonic>";    

  /**
   * Header keys in model column order (label, tag, contents), localized when a record is set.
   */
  private static final String[] COLUMN_NAMES = {
            " $<cat_record_editor_label> ",
            " $<cat_record_editor_tag> ",
            " $<cat_record_editor_contents> " 
  };    

    
    
    public DefaultRecordTableBuilder(CatalogRecordTable table) {
        super(table);
        
        boolean readOnly = ObjectUtilities.asBoolean(
            CatalogEditorProperties.getProperty(table, "ReadOnly")) ||
	ObjectUtilities.asBoolean( CatalogEditorProperties.getProperty( table,  "DisableShortcuts"));

        m_recordListener = new RecordListener();       
        m_multilineTextFieldCellEditor = new MultiLineTextFieldCellEditor(readOnly);
        m_multilineTextFieldCellRenderer = new MultiLineTextFieldCellRenderer();
    }
    
    /**
     * Passes the UI refresh on to the editor and renderer held here, so a look-and-feel change
     * reaches them too.
     */
    public void onUpdateUI() {
        super.onUpdateUI();
        m_multilineTextFieldCellEditor.updateUI();
        m_multilineTextFieldCellRenderer.updateUI();
    }

    /**
     * A font change only needs the label and tag columns refitted.
     */
    public void updateFont() {
        resizeColumnWidthsToFit();
    }

    /**
     * Rebuilds every row from scratch; a record of any type other than DefaultRecord is rejected
     * before the model is touched, and a null record leaves an empty table with no column headers.
     */
    public void onSetRecord() {
        CatalogRecordTable table = getTable();
        
        CatalogRecord record = table.getRecord();
        if (record != null && !(record instanceof DefaultRecord)) {
            throw new IllegalArgumentException("invalid record type");
        }
        
        // If the cell being edited cannot commit, the current rows stay as they are rather than
        // being cleared out from under the editor.
        if (!table.stopCellEditing()) {
            return;
        }
        
        CatalogRecordTableModel model = table.getTableModel();
        ExpandableTableNode root = model.getRootNode();
        // Root children and model rows are cleared together, because getNodeAt(row) relies on the
        // node list and the row list staying in step.
        root.clearChildren();
        model.setRowCount(0);
        
        if (record != null) {
            model.setColumnIdentifiers(localize(COLUMN_NAMES));
            
            boolean expandableRows = ObjectUtilities.asBoolean(
                CatalogEditorProperties.getProperty(table, "ExpandableRows"));
            
            CatalogRecordPolicy recordPolicy = table.getRecordPolicy();            
            int columnCount = getColumnCount();
            
            // Only the ITEMXINFO format gets the combo-box tag editor; in every other case the
            // editor is whatever getTagCellEditor already returns.
            if( recordPolicy instanceof DefaultRecordPolicy ) {
            	if( Clib.strEqual( ((DefaultRecordPolicy) recordPolicy).getRecordFormat(), "ITEMXINFO" )){
            		
            		TagComboBox cb =  new TagComboBox(false, false, false );
            		cb.setModel( TagComboBox.createModel(recordPolicy, 
            				ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(table, "ExpandableRows"))));            		

                    m_extInfoCellEditor = new DefaultCellEditor(cb)
                    {
                        // The combo holds LabeledValue items, so the selected item is unwrapped to
                        // its plain value before it is stored in the tag cell; any other value
                        // passes through unchanged.
                        public Object getCellEditorValue() {
                            Object value = super.getCellEditorValue();
                            if( ! (value instanceof LabeledValue )) return value;
                            return ((LabeledValue)value).getValue();
                        }

                        public Component getTableCellEditorComponent(JTable table,
                                                                     Object value,
                                                                     boolean isSelected,
                                                                     int row,
                                                                     int column) {

                        	// A non-empty string is matched to its combo item and selected through
                        	// the delegate; any other value clears the selection to index -1, so
                        	// the combo starts blank.
                        	if( value instanceof String && ((String)value).length() > 0 )
                        	{
                        		LabeledValueComboBox.Model cbm = (LabeledValueComboBox.Model) ((JComboBox)editorComponent).getModel();
                        		LabeledValue lval = cbm.findItem( value);                        		                        		
                        		delegate.setValue(lval);
                        	}
                        	else
                        	{
                        		JComboBox jcb = (JComboBox)editorComponent;
                        		jcb.setSelectedIndex( -1 );
                        	}

                            return editorComponent;
                        }
                    };            		
            	}
            }
            
            
            // Hidden fields get no row, so row numbers and field indices differ: with fields 0 to
            // 3 and field 1 hidden, field 2 sits at row 1. Later code maps between them with
            // getFieldRow, getRowField and getFieldIndex.
            int fieldCount = record.getFieldCount();
            for (int i = 0; i < fieldCount; ++i) {
                CatalogRecordField field = record.getField(i);

                if (isFieldHidden(field)) {
                    continue;
                }

                CatalogRecordFieldTag tag = field.getTag();                                
                String label = getRecordElementLabel(tag);

                CatalogRecordPolicy.PolicyInfo policyInfo =
                    CatalogEditorUtilities.getTagPolicyInfo(recordPolicy, tag.getValue());
                // 1 marks the row as read-only
                int flags = (policyInfo == null || !policyInfo.isReadOnly()) ? 0 : CatalogRecordTableModel.CellValue.READONLY;
                
                Object[] cellValues = new Object[columnCount];
                cellValues[0] = new CatalogRecordTableModel.CellValue(label, getLabelCellEditor(), getLabelCellRenderer(),
                                              0, 1, flags);
                // With expandable rows, the tag cell gets no editor on the collapsed row;
                // onNodeExpanded attaches getTagCellEditor to the spanned tag cell instead.
                cellValues[1] = new CatalogRecordTableModel.CellValue(tag, !expandableRows ? getTagCellEditor() : null, null);
                cellValues[2] = new CatalogRecordTableModel.CellValue(field.getContents(),
                                              m_multilineTextFieldCellEditor, m_multilineTextFieldCellRenderer);
                
                // Safe because the root is always a leaf initially.
                root.addChild(new ExpandableTableNode(field));

                model.addRow(cellValues);
            }

            // Only the label and tag columns are fitted; the contents column is left to take the
            // remaining width.
            sizeColumnWidthToFit(0, true);
            sizeColumnWidthToFit(1, true);
            installRecordListener();

        } else {

            model.setColumnIdentifiers((Object[]) null);
        }
    }

    /**
     * Unlike onSetRecord, this passes false for the tag column.
     */
    public void resizeColumnWidthsToFit() {
        sizeColumnWidthToFit(0, true);
        sizeColumnWidthToFit(1, false);
    }
    
    /**
     * Detaching reads the record back from the table, so this only unregisters the listener while
     * the table still holds the record.
     */
    public void onClearRecord() {
        CatalogRecordTable table = getTable();
        
        if (!table.stopCellEditing()) {
            return;
        }

        CatalogRecordTableModel model = table.getTableModel();
        model.getRootNode().clearChildren();
        model.setRowCount(0);
        model.setColumnIdentifiers((Object[]) null);                

        uninstallRecordListener();
        
        cleanup();
    }

    /**
     * Clamps the row to 0..rowCount; for example, with 5 rows, row 9 becomes 5 and appends after
     * the last field, and row -2 becomes 0.
     */
    public void onAddRowBefore(int row) {
        CatalogRecordTable table = getTable();
        
        if (!table.stopCellEditing()) {
            return;
        }
        
        int rowCount = table.getRowCount();

        row = Math.min(Math.max(row, 0), rowCount);

        CatalogRecord record = table.getRecord();
        
        if (row == rowCount) {
            addField(record.getFieldCount());
            
        } else {
            // Otherwise the new field takes the record index of the field shown at that row, so
            // hidden fields before it stay before it.
            addField(record.getFieldIndex(getRowField(row)));
        }
    }

    /**
     * Row plus one turns the last row into rowCount, which appends.
     */
    public void onAddRowAfter(int row) {
        onAddRowBefore(row + 1);
    }

    /**
     * Out-of-range rows are ignored. An edit on the row being removed is cancelled, not committed,
     * while an edit on any other row must commit or the removal is abandoned.
     */
    public void onRemoveRow(int row) {
        CatalogRecordTable table = getTable();

        if (row < 0 || row >= table.getRowCount()) {
            return;
        }

        if (row == table.getEditingRow()) {
            table.cancelCellEditing();
            
        } else if (!table.stopCellEditing()) {
            // TODO: This isn't quite correct because the current value
            // of the cell being edited needs to be stored. However if the
            // current value is invalid then we don't want anyone responding
            // to the field removal to look at the value.
            return;
        }

        // A row with no resolvable field removes nothing.
        CatalogRecordField field = getRowField(row);
        if (field == null) {
            return;
        }
        
        removeField((DefaultRecordField) field);        
    }
    
    /**
     * Only a collapsed node whose value is still a whole field can expand; after expansion its
     * value becomes the tag, so a second expand call returns here.
     */
    public void onNodeExpanded(ExpandableTableNode node, int row, int hdrCol) {        
        if (node == null || node.isExpanded()) {
            return;
        }

        Object userObject = node.getValue();
        if (!(userObject instanceof CatalogRecordField)) {
            return;
        }
        
        CatalogRecordField field = (CatalogRecordField) userObject;
        
        // Let the tag span the tag and contents columns on the current row
        // and put the contents on a new row below it.
        CatalogRecordTable table = getTable();
        CatalogRecordTableModel model = table.getTableModel();
        
        CatalogRecordTableModel.CellValue cell = model.getCellValueAt(row, TAG_COLUMN);        
        if (cell == null) {
            return;
        }
        
        if (!table.stopCellEditing()) {
            return;
        }
        
        // The selection is captured before the insert so it can be shifted past the new row.
        int selectedRow = table.getSelectedRow();
        
        // The existing tag cell's flags are reused for both the spanned tag cell and the new
        // contents cell.
        int flags = cell.m_flags;
        
        CatalogRecordFieldTag tag = field.getTag();
        CatalogRecordTableModel.CellValue tagValue = new CatalogRecordTableModel.CellValue(tag, getTagCellEditor(), null,
                                           TAG_COLUMN, CONTENTS_COLUMN - TAG_COLUMN + 1, // span 2
                                           flags);        
        // The same CellValue goes in both columns to form the two-column span. The node value then
        // switches to the tag, which collapse reads as a field element and follows back to its
        // field through getField.
        model.setCellValueAt(tagValue, row, TAG_COLUMN);
        model.setCellValueAt(tagValue, row, CONTENTS_COLUMN);        
        node.setValue(tag);
        
        CatalogRecordFieldContents contents = field.getContents();
        
        // Column 1 stays null, so the contents row has an empty tag column.
        Object cellValues[] = new Object[3];
        
        cellValues[0] = new CatalogRecordTableModel.CellValue(getRecordElementLabel(contents),
                                      getLabelCellEditor(), getLabelCellRenderer(),
                                      0, // column 
                                      1, // column span
                                      0);	// flags
                                      
        cellValues[2] = new CatalogRecordTableModel.CellValue(contents, CONTENTS_COLUMN, 1, flags);

        // The contents row and the child node are added together, keeping rows and nodes aligned.
        model.insertRow(row + 1, cellValues);
        
        node.addChild(new ExpandableTableNode(contents));
        node.setExpanded(true);
        
        // The selection is shifted for the row inserted at row + 1; for example, when row 4
        // expands, a selection on 4 stays on 4, one on 7 moves to 8, and one on 2 is untouched.
        if (selectedRow >= 0 && row <= selectedRow) {
            if (selectedRow == row) {
                table.setSelectedRow(row, false);
            } else {
                table.setSelectedRow(selectedRow + 1, false);
            }
        }
    }
    
    /**
     * Only an expanded node whose value is a field element, the tag set by onNodeExpanded, can
     * collapse.
     */
    public void onNodeCollapsed(ExpandableTableNode node, int row, int hdrCol) {
        if (node == null || !node.isExpanded()) {
            return;
        }

        Object userObject = node.getValue();        
        if (!(userObject instanceof CatalogRecordFieldElement)) {
            return;            
        }
        
        CatalogRecordFieldElement element = (CatalogRecordFieldElement) userObject;
        CatalogRecordField field = element.getField();
        
        CatalogRecordTable table = getTable();
        CatalogRecordTableModel model = table.getTableModel();
        
        CatalogRecordTableModel.CellValue cell = model.getCellValueAt(row, TAG_COLUMN);
        if (cell == null) {
            return;
        }
        
        if (!table.stopCellEditing()) {
            return;
        }
        
        int selectedRow = table.getSelectedRow();
                        
        int flags = cell.m_flags;
        
        // Remove the next row and pull the contents up to the tag row.        
        model.removeRow(row + 1);
        // Both cells are rebuilt with a span of 1 from the field's current tag and contents, which
        // ends the span; the label in column 0 is left untouched.
        model.setCellValueAt(new CatalogRecordTableModel.CellValue(field.getTag(), TAG_COLUMN, 1, flags), row, TAG_COLUMN);        
        model.setCellValueAt(new CatalogRecordTableModel.CellValue(field.getContents(), CONTENTS_COLUMN, 1, flags), row, CONTENTS_COLUMN);
        
        // The node goes back to holding the field so a later expand passes its instanceof check.
        node.clearChildren();
        node.setValue(field);
        node.setExpanded(false);
        
        // The contents row at row + 1 is gone; for example, when row 4 collapses, a selection on 4
        // or 5 lands on 4, one on 8 moves to 7, and one above row 4 is untouched.
        if (selectedRow >= 0 && row <= selectedRow) {
            if (selectedRow <= row + 1) {
                table.setSelectedRow(row, false);
            } else {
                table.setSelectedRow(selectedRow - 1, false);
            }
        }        
    }

    /**
     * The label, description and help text all come from CatalogEditorUtilities using the table's
     * current record policy, with any offset passed through.
     */
    public String getRecordElementLabel(CatalogRecordElement element) {
        return CatalogEditorUtilities.getElementLabel(getTable().getRecordPolicy(), element);
    }

    public String getRecordElementDescription(CatalogRecordElement element, int offset) {
        return CatalogEditorUtilities.getElementDescription(getTable().getRecordPolicy(), element, offset);
    }
    
    public String getRecordElementHelp(CatalogRecordElement element, int offset) {
        return CatalogEditorUtilities.getElementHelp(getTable().getRecordPolicy(), element, offset);
    }
    
    /**
     * A negative row gives a menu where only Append is enabled. A node whose value is not a record
     * element, or does not resolve to a DefaultRecordField, gives no menu (null). Tag and contents
     * rows resolve to their owning field.
     */
    public JPopupMenu getCellPopupMenu(int row, int column, int offset) {
        CatalogRecordTable table = getTable();
        CatalogRecordTableModel model = table.getTableModel();
        DefaultRecord record = (DefaultRecord)table.getRecord();

        DefaultRecordField field = null;
        ExpandableTableNode node = (row < 0) ? null : model.getNodeAt(row);
        int fieldIndex = -1;
        if (node != null) {
            Object userObject = node.getValue();
            if (!(userObject instanceof CatalogRecordElement)) {
                return null;
            }
            CatalogRecordElement element = (CatalogRecordElement) userObject;
            if (element instanceof DefaultRecordField) {
                field = (DefaultRecordField) element;                
            } else if (element instanceof CatalogRecordFieldElement) {
                field = (DefaultRecordField)((CatalogRecordFieldElement) element).getField();
            }
            if (field == null) {
                return null;
            }
            // The field index is taken when the menu is built and is fixed in the add-before and
            // add-after listeners, so a row with no field yields -1 and 0, but both items are then
            // disabled.
            fieldIndex = record.getFieldIndex(field);
        } 
        
        boolean readOnly = table.isReadOnly();
        boolean hasField = (field != null);
        
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item;
        
        item = new JMenuItem();
        item.setText(localize(ADD_FIELD_BEFORE));
        item.setMnemonic(localizeMnemonic(ADD_FIELD_BEFORE_MNEMONIC));
        item.setAccelerator(CatalogRecordTable.ADD_ROW_BEFORE_ACCELERATOR);
        item.addActionListener(new AddFieldActionListener(fieldIndex));
        item.setEnabled(!readOnly && hasField);
        menu.add(item);
        
        item = new JMenuItem();
        item.setText(localize(ADD_FIELD_AFTER));
        item.setMnemonic(localizeMnemonic(ADD_FIELD_AFTER_MNEMONIC));
        item.setAccelerator(CatalogRecordTable.ADD_ROW_AFTER_ACCELERATOR);
        item.addActionListener(new AddFieldActionListener(fieldIndex + 1));
        item.setEnabled(!readOnly && hasField);
        menu.add(item);

        item = new JMenuItem();
        item.setText(localize(APPEND_FIELD));
        item.setMnemonic(localizeMnemonic(APPEND_FIELD_MNEMONIC));
        // Append uses the field count at the time the menu is built.
        item.addActionListener(new AddFieldActionListener(record.getFieldCount()));
        item.setEnabled(!readOnly);
        menu.add(item);

        item = new JMenuItem();
        item.setText(localize(REMOVE_FIELD));
        item.setMnemonic(localizeMnemonic(REMOVE_FIELD_MNEMONIC));
        item.setAccelerator(CatalogRecordTable.REMOVE_ROW_ACCELERATOR);
        item.addActionListener(new RemoveFieldActionListener(field));
        item.setEnabled(!readOnly && hasField);        
        menu.add(item);
        
        return menu;
    }
    
    /**
     * Valid indices are 0 through fieldCount inclusive, and anything else is silently ignored.
     * Only the record is changed here; the table row appears through RecordListener.afterAddField.
     * A veto is shown to the user instead of being thrown.
     */
    private void addField(int index) {
        DefaultRecord record = (DefaultRecord) getTable().getRecord();
        if (index < 0 || index > record.getFieldCount()) {
            return;
        }
        try {
            record.addField("", index);
        } catch (CatalogRecordEventVetoException ex) {
            CatalogEditorUtilities.showErrorMessage(getTable(), ex.getMessage(), true);
        }
    }

    /**
     * The field is removed through its own record, and RecordListener.afterRemoveField then
     * deletes its rows; a veto is shown as an error.
     */
    private void removeField(CatalogRecordField field) {
        if (field == null) {
            return;
        }
        try {
            field.getRecord().removeField(field);
        } catch (CatalogRecordEventVetoException ex) {
            CatalogEditorUtilities.showErrorMessage(getTable(), ex.getMessage(), true);
        }
    }

    /**
     * The membership check keeps repeated onSetRecord calls from registering the listener twice.
     */
    private void installRecordListener() {
        CatalogRecord record = getTable().getRecord();
        if (record != null && !record.isEventListener(m_recordListener)) {
            record.addEventListener(m_recordListener);
        }
    }

    private void uninstallRecordListener() {
        CatalogRecord record = getTable().getRecord();
        if (record != null && record.isEventListener(m_recordListener)) {
            record.removeEventListener(m_recordListener);
        }
    }
    
    /**
     * A field no longer in its record (index below 0) is ignored.
     */
    private void onAddField(CatalogRecordField field) {
        if (field == null) {
            return;
        }
        CatalogRecord record = field.getRecord();

        int index = record.getFieldIndex(field);
        if (index < 0) {
            return;
        }

        CatalogRecordTable table = getTable();        
        CatalogRecordTableModel model = table.getTableModel();
        int rowCount = model.getRowCount();

        // Find the row following this field so we know where to insert it.
        int row = -1;
        int fieldCount = record.getFieldCount();
        for (int i = index + 1; i < fieldCount; ++i) {
            CatalogRecordField nextField = record.getField(i);
            int nextRow = getFieldRow(nextField);
            if (nextRow >= 0) {
                row = nextRow;
                break;
            }
        }
        if (row < 0) {
            row = rowCount;
        }
        
        boolean expandableRows = ObjectUtilities.asBoolean(
            CatalogEditorProperties.getProperty(table, "ExpandableRows"));

        // The cells follow the same label, tag and contents layout as onSetRecord.
        Object[] cellValues = new Object[getColumnCount()];
        
        CatalogRecordFieldTag tag = field.getTag();        
        String  label = getRecordElementLabel(tag);
        
        cellValues[0] = new CatalogRecordTableModel.CellValue(label, getLabelCellEditor(), getLabelCellRenderer(), 0, 1, 0);
        cellValues[1] = new CatalogRecordTableModel.CellValue(tag, !expandableRows ? getTagCellEditor() : null, null);
        cellValues[2] = new CatalogRecordTableModel.CellValue(field.getContents());
        
        // The child node is placed at the index of the node currently at the target row, so node
        // order keeps matching row order; appending uses the child count.
        ExpandableTableNode root = model.getRootNode();
        int nodeIndex;
        if (row < rowCount) {
            ExpandableTableNode nextNode = model.getNodeAt(row);
            nodeIndex = root.getChildIndex(nextNode);
        } else {
            nodeIndex = root.getChildCount();
        }
        root.addChild(new ExpandableTableNode(field), nodeIndex);
        
        model.insertRow(row, cellValues);
                
        // The new row is selected with focus on the tag column, converted to a view index in case
        // the columns were reordered.
        table.changeSelection(row, table.convertColumnIndexToView(TAG_COLUMN), false, false);        
    }
    
    /**
     * Fields without a row (hidden ones) are skipped.
     */
    private void onRemoveField(CatalogRecordField field) {
        int row = getFieldRow(field);
        if (row < 0) {
            return;
        }

        CatalogRecordTable table = getTable();        
        CatalogRecordTableModel model = table.getTableModel();
        
        ExpandableTableNode node = model.getNodeAt(row);                    
        ExpandableTableNode parent = node.getParent();
        
        int selectedRow = table.getSelectedRow();
        
        // Each removal at row + 1 pulls the next child row up, so removing that index childCount
        // times clears every child row before the node and its own row go.
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            model.removeRow(row + 1);
        }
        parent.removeChild(node);
        model.removeRow(row);
        
        // The selection is adjusted for the removed rows: with row 3 and one child, a selection on
        // 3 or 4 goes to 3, and 6 goes to 4. The result is then clamped to the last row, or -1
        // when the table is empty.
        if (selectedRow >= row) {
            int newSelectedRow;
            if (selectedRow <= row + childCount) {
                newSelectedRow = row;
            } else {
                newSelectedRow = selectedRow - (childCount + 1);
            }
            newSelectedRow = Math.max(Math.min(newSelectedRow, table.getRowCount() - 1), -1);
            table.setSelectedRow(newSelectedRow);
        }
    }
    
    /**
     * Hiding a field that has no row does nothing, so no unrelated rows are touched.
     */
    private void hideField(CatalogRecordField field) {
        if (getFieldRow(field) < 0) {
            return;
        }
        
        onRemoveField(field);
    }
    
    /**
     * Showing a field that already has a row does nothing, which avoids a duplicate row.
     */
    private void showField(CatalogRecordField field) {
        if (getFieldRow(field) >= 0) {
            return;
        }
        
        onAddField(field);
    }
    
    /**
     * Only tag changes alter the label; elements with no coordinates or no row are skipped.
     */
    private void updateElementLabel(CatalogRecordElement element) {
        if (element instanceof CatalogRecordFieldTag) {
            int coords[] = getElementCoords(element);
            if (coords == null) {
                return;
            }
            int row = coords[0];
            if (row < 0) {
                return;
            }
            getTable().getTableModel().setValueAt(getRecordElementLabel(element), row, 0);
        }
    }
    
    /**
     * The flag is applied to both contents components so that the editing and display views match.
     */
    public void setShowUnicodeFormattingChars(boolean showUnicodeFormattingChars) {
        if (m_multilineTextFieldCellEditor != null) {
            m_multilineTextFieldCellEditor.setShowUnicodeFormattingChars(showUnicodeFormattingChars);
        }
        if (m_multilineTextFieldCellRenderer != null) {
            m_multilineTextFieldCellRenderer.setShowUnicodeFormattingChars(showUnicodeFormattingChars);
        }
    }
    
    /**
     * The ITEMXINFO combo editor, once built, takes priority over the inherited tag editor.
     */
    protected TableCellEditor getTagCellEditor() 
    {
        if( m_extInfoCellEditor != null )
        	return m_extInfoCellEditor;
        
        return super.getTagCellEditor();
    }
    
    /**
     * Turns record events into table updates, so every change to the record, whatever its source,
     * is reflected here.
     */
    private class RecordListener extends CatalogRecordEventAdapter {

        /**
         * Default contents are filled in before the row is built, so the new row already shows
         * them. A veto is reported to the user, and any other failure is swallowed so the row is
         * still added.
         */
        public void afterAddField(CatalogRecordAddElementEvent event, CatalogRecordField field, int index) {
            
            // If the added field has a tag but no contents then fill in
            // the default contents.
            
            try {        
                String tag = field.getTag().getValue();
                if (StringUtilities.length(tag) != 0) {                
                    CatalogRecordFieldContents contents = field.getContents();
                    if (StringUtilities.length(contents.getValue()) == 0) {                        
                        String defaultData = getFieldDefaultContents(tag);
                        if (StringUtilities.length(defaultData) != 0) {
                            contents.setValue(defaultData);
                        }
                    }
                }
            } catch (CatalogRecordEventVetoException ex) {
                showErrorMessage(ex.getMessage(), true);                
            } catch (Exception ex) {
                // ignore other exceptions
            }
                
            onAddField(field);
        }

        /**
         * Row removal is driven only by the record event, never directly by the menu action.
         */
        public void afterRemoveField(CatalogRecordRemoveElementEvent event, CatalogRecordField field, int index) {
            onRemoveField(field);
        }
        
        /**
         * The label is refreshed first. Default contents are filled in only when the tag changes
         * from empty to non-empty while the contents are empty and the default is non-empty. A
         * veto is reported to the user, and other failures are ignored.
         */
        public void afterModifyElement(CatalogRecordModifyElementEvent event) {
            try {
                CatalogRecordElement element = event.getElement();
                
                // Update the record element label.
                updateElementLabel(element);
    
                // If a tag has just been added then insert the default contents.    
                if (element instanceof CatalogRecordFieldTag) {
                    CatalogRecordField field = ((CatalogRecordFieldTag) element).getField();
                
                    String tag = field.getTag().getValue();
                    if (StringUtilities.length(tag) != 0) {
                        if (StringUtilities.length(event.getOldValue()) == 0) {
                            CatalogRecordFieldContents contents = field.getContents();
                            if (StringUtilities.length(contents.getValue()) == 0) {                    
                                String defaultData = getFieldDefaultContents(tag);
                                if (StringUtilities.length(defaultData) != 0) {
                                    contents.setValue(defaultData);
                                }
                            }
                        }
                    }
                }
            } catch (CatalogRecordEventVetoException ex) {
                showErrorMessage(ex.getMessage(), true);                
            } catch (Exception ex1) {
                // ignore other exceptions
            }            
        }
        
        /**
         * Only a change in the HideField value triggers anything; equal old and new values do
         * nothing.
         */
        public void afterModifyProperty(CatalogRecordPropertyChangeEvent event, CatalogRecordElement element, 
                                        String name, Object oldValue, Object newValue) {
            // Field hidden property changed, so show or hide the field.
            if (element instanceof CatalogRecordField && "HideField".equals(name)) {                
                boolean oldHidden = ObjectUtilities.asBoolean(oldValue);
                boolean newHidden = ObjectUtilities.asBoolean(newValue);
                if (oldHidden && !newHidden) {                    
                    showField((CatalogRecordField) element);                    
                } else if (!oldHidden && newHidden) {                    
                    hideField((CatalogRecordField) element);                    
                }
            }
        }
        
    }

    /**
     * Commits any pending edit before adding, and does nothing if that commit fails.
     */
    private class AddFieldActionListener implements ActionListener {
        
        private final int m_index;

        public AddFieldActionListener(int index) {
            m_index = index;
        }

        public void actionPerformed(ActionEvent event) {
            if (!getTable().stopCellEditing()) {
                return;
            }
            addField(m_index);
        }
    }
    
    /**
     * If the field's row is being edited, the edit is cancelled rather than committed before the
     * field is removed.
     */
    private class RemoveFieldActionListener implements ActionListener {
        
        private final CatalogRecordField m_field;        

        public RemoveFieldActionListener(CatalogRecordField field) {
            m_field = field;
        }

        public void actionPerformed(ActionEvent event) {
            CatalogRecordTable table = getTable();
            if (getFieldRow(m_field) == table.getEditingRow()) {
                table.cancelCellEditing();
            }
            removeField(m_field);
        }
    }
    
    
    
    
}
