package com.velsanix.cat.editor.components;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Cell editor listener that is also notified of editing changes.
 */
public interface TableCellEditorListener extends CellEditorListener {
    /**
     * Called when the editing changes.
     * 
     * @param e the event
     */
    void editingChange(ChangeEvent e);
}
