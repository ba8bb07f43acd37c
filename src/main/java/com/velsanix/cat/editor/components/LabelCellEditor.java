/*
 * Edits table label cells: each time editing starts it styles the label from the table's catalog
 * editor properties, and it keeps a transparent tabbed label UI installed on the label.
 */
package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.CatalogEditorProperties;
import com.velsanix.cat.shared.exptable.ExpandableTableLabelCellEditor;
import com.velsanix.cat.shared.util.ObjectUtilities;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.JTable;

public class LabelCellEditor extends ExpandableTableLabelCellEditor {

    public LabelCellEditor() {
        initialize();
    }

    /**
     * Font, colors and visibility are read from the given table on every call, so property changes
     * apply the next time a cell is edited.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        getCellComponent().setFont(ObjectUtilities.asFont(CatalogEditorProperties.getProperty(table, "LabelFont")));
        component.setForeground(ObjectUtilities.asColor(CatalogEditorProperties.getProperty(table, "LabelForegroundColor")));
        component.setBackground(ObjectUtilities.asColor(CatalogEditorProperties.getProperty(table, "LabelBackgroundColor")));
        if (!ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(table, "ExpandableRows")))
            setExpandButtonVisible(false);
        if (!ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(table, "ShowLabels")))
            setCellComponentVisible(false);
        return component;
    }

    /**
     * Returning false means starting an edit here does not change the table's selection.
     */
    public boolean shouldSelectCell(EventObject event) {
        return false;
    }

    /**
     * Refreshing the label resets its UI delegate to the look-and-feel default, so initialize runs
     * afterwards to put back the tabbed UI.
     */
    public void updateUI() {
        super.updateUI();
        ((JLabel)getCellComponent()).updateUI();
        initialize();
    }

    protected void initialize() {
        ((JLabel)getCellComponent()).setOpaque(false);
        ((JLabel)getCellComponent()).setUI(new BasicTabbedLabelUI());
    }
}
