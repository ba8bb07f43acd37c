package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.CatalogEditorProperties;
import com.velsanix.cat.editor.CatalogEditorTable;
import com.velsanix.cat.shared.util.ObjectUtilities;
import com.velsanix.hatwrapper.record.CatalogRecordFieldTag;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Class to expose a combo box to a tag cell for editing.
 */
public class TagCellEditor extends LabeledValueComboBoxCellEditor {    
    public TagCellEditor() {
        this(null, false);
    }
    
    public TagCellEditor(boolean expandable) {
        this(null, expandable);
    }
    
    protected TagCellEditor(LabeledValueComboBox comboBox, boolean expandable) {
        // A null combo box is replaced by the default TagComboBox, which must also be a
        // LabeledValueComboBox for this cast.
        super(comboBox != null ? comboBox : (LabeledValueComboBox)createDefaultEditor(expandable), expandable, 0);
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * This will configure the tag combo box contents.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The table must be a CatalogEditorTable. Cells that do not hold a CatalogRecordFieldTag
        // get no editor.
        if ( !(((CatalogEditorTable)table).getRecordElement(row, column) instanceof CatalogRecordFieldTag) ) {
            return null;
        }
        // Editing requires the editor to be a TagComboBox.
        TagComboBox tagCombo = (TagComboBox)getEditor();
        // The model is rebuilt on every edit from the table's record policy and its ExpandableRows
        // property.
        tagCombo.setModel(TagComboBox.createModel(((CatalogEditorTable)table).getRecordPolicy(),
                ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(table, "ExpandableRows"))));
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * Override to hide the label of the tag editor.
     */
    protected void initialize() {
        super.initialize();
        
        // The combo box's editor must be a LabeledField, whose label is hidden so that only the
        // tag shows.
        LabeledField field = (LabeledField)getEditor().getEditor();
        field.getLabelComponent().setVisible(false);
    }
    
    /**
     * Creates the default combo box editor for the cell editor.
     *
     * @param expandable    {@code true} to get an expandable combo box;
     *						{@code false} to get the normal list-style combo box
     *
     * @return	returns the new default cell editor
     */
    protected static JComboBox createDefaultEditor(boolean expandable) {
        return new TagComboBox(expandable);
    }
}
