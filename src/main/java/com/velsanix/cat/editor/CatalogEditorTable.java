package com.velsanix.cat.editor;

import com.velsanix.cat.editor.components.MultiLineToolTip;
import com.velsanix.cat.editor.components.TableCellEditorListener;
import com.velsanix.cat.editor.components.TextFieldCellEditor;
import com.velsanix.cat.editor.components.TextFieldCellRenderer;
import com.velsanix.cat.editor.policy.CatalogRecordPolicy;
import com.velsanix.cat.editor.util.CatalogEditorUtilities;
import com.velsanix.cat.shared.util.ClipboardUtilities;
import com.velsanix.cat.shared.util.StringUtilities;
import com.velsanix.hatwrapper.record.CatalogRecord;
import com.velsanix.hatwrapper.record.CatalogRecordCompositeElement;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.event.CatalogRecordEvent;
import com.velsanix.hatwrapper.record.event.CatalogRecordEventAdapter;
import com.velsanix.hatwrapper.record.event.CatalogRecordModifyElementEvent;
import com.velsanix.hatwrapper.record.except.CatalogRecordEventVetoException;
import com.velsanix.hatwrapper.record.except.CatalogRecordInvalidLinkedTagException;
import com.velsanix.platform.property.StationPreference;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

/**
 * A table that contains a <code>CatalogRecord</code> object.
 */
public abstract class CatalogEditorTable
    extends JTable implements TableCellEditorListener
{
    //
    // Constants.
    //

    /**
     * Property name for field hidden state.
     */
    public static final String HIDE_FIELD_RECORD_PROPERTY_NAME = "HideField";

    /**
     * Extra table cell y-margins in pixels.
     */
    public static final int CELL_Y_MARGIN = 2;

    /**
     * Extra table cell x-margins in pixels.
     */
    public static final int CELL_X_MARGIN = 4;

    
    //
    // Members.
    //

    // Tooltip display row.
    private int m_tooltipRow;

    // Tooltip display column.
    private int m_tooltipColumn;

    // Flag indicating if table is read-only.
    private boolean m_isReadonly;
    
    // Flag _true_ if cell edit failed.
    private boolean m_cellEditFailed;
    
    // Flag _true_ if cell edit stop is in progress.
    private boolean m_cellEditStopInProgress;

    // Flag _true_ if cell editor remove is in progress.
    private boolean m_cellEditorRemoveInProgress;

    // The catalog record.
    private CatalogRecord m_record;
    
    // The catalog record policy.
    private CatalogRecordPolicy m_policy;
    
    // The catalog record listener.
    private RecordListener m_recordListener;

    // The default cell editor.
    private TextFieldCellEditor m_defaultCellEditor;

    // The default cell renderer.
    private TextFieldCellRenderer m_defaultCellRenderer;

    // The table cell focus traversal policy.
    private TableFocusTraversalPolicy m_tableFocusTraversalPolicy;

    // The table transfer handler.
    private TableTransferHandler m_tableTransferHandler;

    //
    // Actions.
    //

    private static final String CANCEL_EDITING_BINDING = "cancel";

    // Column index of the tag column.
    private static final int TAG_COLUMN = 2;

    //
    // Constructors.
    //

    /**
     * Constructor.
     *
     * @param model  The table model.
     */
    protected CatalogEditorTable(CatalogEditorTableModel model)
    {
        super(model);

        // Right-to-left support.
        if (StationPreference.getLeftToRight()) {
            getTableHeader().setComponentOrientation(
                ComponentOrientation.LEFT_TO_RIGHT);
            setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        } else {
            getTableHeader().setComponentOrientation(
                ComponentOrientation.RIGHT_TO_LEFT);
            setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }

        // Set selection to single cell.
        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(false);
        setCellSelectionEnabled(true);

        // Custom row height.
        FontMetrics metrics = getFontMetrics(getFont());
        // The row height is the font height plus CELL_Y_MARGIN above and below. A 16-pixel font
        // gives 2 + 16 + 2 = 20 pixels.
        setRowHeight(CELL_Y_MARGIN + metrics.getHeight() + CELL_Y_MARGIN);

        // Set editors.
        setDefaultEditor(Object.class, m_defaultCellEditor = new TextFieldCellEditor());
        setDefaultRenderer(Object.class, m_defaultCellRenderer = new TextFieldCellRenderer());

        // Don't immediately start editing when user begins to type a key!
        putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);

        // Listen to changes to the record.
        m_recordListener = new RecordListener();

        // Add table transfer handler.
        m_tableTransferHandler = new TableTransferHandler();
        setTransferHandler(m_tableTransferHandler);

        // Adjust keyboard actions.
        installKeyboardActions();
    }

    //
    // Methods.
    //

    /**
     * Returns _true_ if cell editor is read-only.
     *
     * @return _true_ if cell editor is read-only.
     */
    public boolean isReadOnly()
    {
        return m_isReadonly;
    }

    /**
     * Set cell editor to read-only state.
     *
     * @param isReadonly  Set to _true_ to toggle read-only mode.
     */
    public void setReadOnly(boolean isReadonly)
    {
        // An unchanged setting returns early so the table is not resized and repainted for
        // nothing.
        if (isReadonly == m_isReadonly) return;

        m_isReadonly = isReadonly;

        // Adjust rows.
        resizeAndRepaint();
    }

    /**
     * Returns the record that is currently being edited.
     *
     * @return The catalog record.
     */
    public CatalogRecord getRecord()
    {
        return m_record;
    }

    /**
     * Sets the record that is currently being edited.
     *
     * @param record  The catalog record.
     */
    public void setRecord(CatalogRecord record)
    {
        // The listener follows the current record: it is taken off the old one and put on the new
        // one. The isEventListener checks prevent duplicate registration when the same record is
        // set again. A null record simply leaves the table without a listener.
        if (m_record != null &&
            m_record.isEventListener(m_recordListener)) {
            m_record.removeEventListener(m_recordListener);
        }
        if (record != null &&
            !record.isEventListener(m_recordListener)) {
            record.addEventListener(m_recordListener);
        }

        m_record = record;
    }

    /**
     * Returns the <code>CatalogRecordPolicy</code> object.
     *
     * @return  The <code>CatalogRecordPolicy</code> object.
     */
    public CatalogRecordPolicy getRecordPolicy()
    {
        return m_policy;
    }

    /**
     * Sets the <code>CatalogRecordPolicy</code> object.
     *
     * @param policy  The new policy.
     */
    public void setRecordPolicy(CatalogRecordPolicy policy)
    {
        m_policy = policy;
    }

    /**
     * Implements the Cut function.
     */
    public void cut()
    {
        if (!canCut()) return;

        ClipboardUtilities.cut(this);
    }

    /**
     * Implements the Copy function.
     */
    public void copy()
    {
        if (!canCopy()) return;

        ClipboardUtilities.copy(this);
    }

    /**
     * Implements the Paste function.
     */
    public void paste()
    {
        if (!canPaste()) return;

        ClipboardUtilities.paste(this);
    }

    /**
     * Returns _true_ if entry can be cut.
     *
     * @return Returns _true_ if entry can be cut.
     */
    public boolean canCut()
    {
        // The cast expects the installed handler to be a TableTransferHandler or null. Cut is
        // tested as MOVE, which the handler allows only while editing.
        TableTransferHandler th = (TableTransferHandler)getTransferHandler();
        return (th != null && th.canExport(this, TransferHandler.MOVE));
    }

    /**
     * Returns _true_ if entry can be copied.
     *
     * @return Returns _true_ if entry can be copied.
     */
    public boolean canCopy()
    {
        TableTransferHandler th = (TableTransferHandler)getTransferHandler();
        return (th != null && th.canExport(this, TransferHandler.COPY));
    }

    /**
     * Returns _true_ if entry can be pasted.
     *
     * @return Returns _true_ if entry can be pasted.
     */
    public boolean canPaste()
    {
        TableTransferHandler th = (TableTransferHandler)getTransferHandler();
        // Paste is possible only while editing, with a String on the clipboard and an editor whose
        // own handler accepts it.
        return (th != null && th.canImport(this));
    }

    //
    // JTable overrides.
    //
    
    /**
     * Request focus on the cell editor, if the table is currently editing and
     * if a cell editor removal is not in progress.
     */
    public void requestFocus()
    {
        Component editor = getEditorComponent();
        // Focus goes to the editor whenever one is installed, so focus requests aimed at the table
        // during editing land in the cell.
        if (editor != null && !m_cellEditorRemoveInProgress) {
            // Give focus to the editor component.
            editor.requestFocus();
        } else {
            // Give focus to the table.
            super.requestFocus();
        }
    }
    
    /**
     * Request focus on the cell editor, if the table is currently editing and
     * if a cell editor removal is not in progress.
     */
    public boolean requestFocus(boolean temporary)
    {
        Component editor = getEditorComponent();
        // The JComponent check is needed because requestFocus(boolean) is only public from
        // JComponent on. Any other editor type falls back to the table.
        if ((editor instanceof JComponent) && !m_cellEditorRemoveInProgress) {
            // Give focus to the editor component.
            return ((JComponent)editor).requestFocus(temporary);
        } else {
            // Give focus to the table.
            return super.requestFocus(temporary);
        }
    }
    
    /**
     * Request focus on the cell editor, if the table is currently editing and
     * if a cell editor removal is not in progress.
     */
    public boolean requestFocusInWindow()
    {
        Component editor = getEditorComponent();
        if (editor != null && !m_cellEditorRemoveInProgress) {
            // Give focus to the editor component.
            return editor.requestFocusInWindow();
        } else {
            // Give focus to the table.
            return super.requestFocusInWindow();
        }
    }
    
    /**
     * Returns _true_ if the table is not read-only and the cell is editable.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        if (isReadOnly()) return false;

        return super.isCellEditable(rowIndex, columnIndex);
    }

    /**
     * Overridden to wrap the given editor in a <code>TableCellEditor</code>
     * object that tracks whether stopping the edit has failed.
     */
    public void setCellEditor(TableCellEditor editor)
    {
        // Every editor, including the one JTable installs in editCellAt, is wrapped. getCellEditor
        // therefore returns the wrapper, whose stopCellEditing reports m_cellEditFailed. Null is
        // passed through unchanged when the editor is removed.
        super.setCellEditor(editor != null
                            ? new CellEditor(editor) : null);
    }

    /**
     * Overridden to start the default table editor and fire the editing
     * started event.
     */
    public boolean editCellAt(int row, int column, EventObject event)
    {
        // Cell is not editable.
        if (!isCellEditable(row, column)) return false;

        // Start row editor.
        TableCellEditor editor = getCellEditor(row, column);
        // The editor must accept the triggering event before JTable installs it. On success,
        // onEditingStarted receives the initial value as the editor reports it after installation.
        if (editor != null && editor.isCellEditable(event) &&
            super.editCellAt(row, column, event)) {

            // Get catalog record element for row and column.
            CatalogRecordElement element = getRecordElement(row, column);

            // Fire editing started event with the initial value.
            Object value = editor.getCellEditorValue();
            onEditingStarted(row, column,
                             value != null ? value.toString() : null, element);
            return true;
        }

        return false;
    }

    /**
     * Overridden to prepare the editor with the current cell value.
     */
    public Component prepareEditor(TableCellEditor editor,
                                   int row, int column)
    {
        // The editor is built from the model value and the cell's selection state; null is
        // returned when there is no editor.
        if (editor == null) return null;
        Object value = getValueAt(row, column);
        boolean isSelected = isCellSelected(row, column);
        return editor.getTableCellEditorComponent(this, value, isSelected,
                                                  row, column);
    }

    /**
     * Overriden to set the <code>m_cellEditorRemoveInProgress</code> flag
     * properly.
     */
    public void removeEditor()
    {
        // JTable.removeEditor moves focus back to the table when the editor held it. While the
        // flag is set, the requestFocus overrides skip the editor that is being removed and give
        // focus to the table itself.
        m_cellEditorRemoveInProgress = true;
        try {
            super.removeEditor();
        } finally {
            m_cellEditorRemoveInProgress = false;
        }
    }

    /**
     * Overridden to adjust size of columns for non-auto-resize tables.
     */
    public void columnMarginChanged(ChangeEvent e)
    {
        // Autoresize mode.
        if (getAutoResizeMode() == JTable.AUTO_RESIZE_OFF) {
            // Adjust resizing column?
            JTableHeader header = getTableHeader();
            TableColumn resizeColumn = header != null
                ? header.getResizingColumn() : null;
            if (resizeColumn != null) {
                // With auto-resize off, the dragged width is copied into the preferred width so
                // that later layouts keep the user's column size.
                resizeColumn.setPreferredWidth(resizeColumn.getWidth());
            }
        }

        // Adjust rows.
        resizeAndRepaint();

        // Adjust cell editor size?
        if (isEditing()) {
            // Adjust row height on edits.
            Component editor = getEditorComponent();
            if (editor instanceof JTextArea) {
                final CatalogEditorTable table = this;
                final Component component = editor;
                final int row = getEditingRow();
                // Deferred so the row height is adjusted after this event, once the new column
                // width has been laid out. The row is captured now, while editing is still active.
                SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            CatalogEditorUtilities
                                .adjustRowHeight(table, component, row);
                        }
                    });
            }
        }
    }
    
    /**
     * Overridden to do extra field/tag validation for the editing cell when
     * edit is complete.
     */
    protected void extraFieldTagValidation(CatalogRecordElement element,
                                           String cellText, String oldText,
                                           TableCellEditor editor,
                                           int row, int column)
    {
    }
    
    /**
     * Overridden to fire events to the catalog editor on editing complete and
     * canceled.
     */
    public void editingStopped(ChangeEvent e)
    {
        // Watch for reentrancy.
        if (m_cellEditStopInProgress && m_cellEditFailed) {
            // A nested call is dropped only while a stop is already running and a veto has already
            // marked the edit as failed. This keeps the same value from being validated and
            // reported a second time, for example when the error dialog or the focus reset
            // triggers another stop.
            return;
        }
        
        // Get editor object.
        TableCellEditor editor = getCellEditor();
        if (editor == null) return;
        
        int row = getEditingRow();
        int column = getEditingColumn();

        // Get field catalog record element.
        CatalogRecordElement element = getRecordElement(row, column);

        // Get cell editor value.
        Object lastUncommittedCellValue = editor.getCellEditorValue();
        
        // Normalize cell values.
        String cellValue = lastUncommittedCellValue != null
             ? lastUncommittedCellValue.toString() : null;
        // The record element's stored value is the baseline for the comparison, not the model's
        // cell value. When there is no element, the old value is null, so any non-null input
        // counts as a change.
        String oldCellValue = element != null
             ? element.getValue() : null;
        
        // Nothing changed.
        if (StringUtilities.equals(cellValue, oldCellValue) &&
            ((column != TAG_COLUMN) || (cellValue.trim().length() != 0))) {
            // The value is unchanged, so the editor is removed without writing back to the model.
            // This calls JTable's editingCanceled directly, bypassing this class's override, so
            // onEditingCanceled is not fired; onEditingStopped below still is. A tag-column value
            // that is unchanged but blank does not take this path and goes through validation
            // instead.
            super.editingCanceled(e);
        } else {
            // The flag is set before validation so that cancel events raised during the stop are
            // ignored by editingCanceled. On a veto or an invalid linked tag, m_cellEditFailed is
            // set and the editor stays installed. CellEditor.stopCellEditing then returns false,
            // and requestFocus sends focus back to the editor component. Only a veto shows a
            // message. In every outcome (unchanged, committed or failed), onEditingStopped is
            // fired afterwards with the typed value.
            m_cellEditStopInProgress = true;
            try {
                // Do extra field/tag validation.
                extraFieldTagValidation(element, cellValue, oldCellValue,
                                        editor, row, column);

                // Stop editor.
                super.editingStopped(e);
            } catch (CatalogRecordEventVetoException ex) {
                // Cell edit has failed.
                m_cellEditFailed= true;

                // Show error in dialog.
                CatalogEditorUtilities.showErrorMessage(this, ex.getMessage(),
                                                        true, true);

                // Restore mouse listeners.
                restoreMouseListeners();

                // Reset focus back to table.
                requestFocus();
            } catch (CatalogRecordInvalidLinkedTagException ex) {
                // Cell edit has failed.
                m_cellEditFailed= true;

                // Restore mouse listeners.
                restoreMouseListeners();

                // Reset focus back to table.
                requestFocus();
            } finally {
                // Clear in progress flag.
                m_cellEditStopInProgress = false;
            }
        }

        // Fire event.
        onEditingStopped(row, column, cellValue, element);
    }

    /**
     * Overridden to fire the editing canceled event to the catalog editor.
     */
    public void editingCanceled(ChangeEvent e)
    {
        // Cancels arriving while a stop or another cancel is in progress are ignored, so
        // onEditingCanceled fires once and never for an edit that is being stopped.
        if (m_cellEditStopInProgress) return;
        
        TableCellEditor editor = getCellEditor();
        if (editor == null) return;

        int row = getEditingRow();
        int column = getEditingColumn();
        // The row, column, value and element must be captured before super.editingCanceled removes
        // the editor. After that, the editing row and column are -1 and there is no cell editor.
        Object lastUncommittedCellValue = editor.getCellEditorValue();
        CatalogRecordElement element = getRecordElement(row, column);
        
        // Guards against a nested editingCanceled while JTable removes the editor.
        m_cellEditStopInProgress = true;
        try {
            super.editingCanceled(e);
        } finally {
            m_cellEditStopInProgress = false;
        }
        
        onEditingCanceled(
            row, column,
            lastUncommittedCellValue != null
             ? lastUncommittedCellValue.toString() : null, element);
    }

    /**
     * Run when an editor fires a cell change event. Fires a <code>CatalogEditor
     * </code> cell document edit handler that monitors changes to the cell
     * editor.
     *
     * @param e  The cell edit event.
     */
    public void editingChange(ChangeEvent e)
    {
        // Forwards each change in the editor's value while typing; nothing is sent when no editor
        // is active.
        TableCellEditor editor = getCellEditor();
        if (editor == null) return;

        int row = getEditingRow();
        int column = getEditingColumn();
        Object lastUncommittedCellValue = editor.getCellEditorValue();
        CatalogRecordElement element = getRecordElement(row, column);
        
        onEditingChange(
            row, column,
            lastUncommittedCellValue != null
             ? lastUncommittedCellValue.toString() : null, element);
    }

    /** 
     * Runs "stop editing" on the active cell editor.
     * Returns _true_ if editing was stopped; _false_ is otherwise.
     */
    public boolean stopCellEditing()
    {
        TableCellEditor editor = getCellEditor();
        // Not editing counts as success, so callers such as changeSelection proceed.
        if (editor == null) return true;
        return editor.stopCellEditing();
    }

    /** 
     * Runs "cancel editing" on the active cell editor.
     */
    public void cancelCellEditing()
    {
    	TableCellEditor editor = getCellEditor();
        if (editor == null) return;
        editor.cancelCellEditing();
    }

    /** 
     * Forces the set to the currently selected row-column.
     */
    public void setSelectedRowColumn()
    {
        changeSelection(getSelectedRow(), getSelectedColumn(),
                        false, false, false);
    }

    /** 
     * Forces set selected row-column.
     */
    public void setSelectedRowColumn(int row, int column)
    {
        changeSelection(row, column, false, false, false);
    }

    /** 
     * Forces the set to the currently selected row.
     */
    public void setSelectedRow(int row)
    {
        setSelectedRow(row, getAutoscrolls());
    }

    /** 
     * Forces the set to the currently selected row.
     */
    public void setSelectedRow(int row, boolean doScrolling)
    {
        changeSelection(row, getSelectedColumn(), false, false, doScrolling);
    }

    /** 
     * Forces the set to the currently selected column.
     */
    public void setSelectedColumn(int column)
    {
        setSelectedColumn(column, getAutoscrolls());
    }

    /** 
     * Forces the set to the currently selected column.
     */
    public void setSelectedColumn(int column, boolean doScrolling)
    {
        changeSelection(getSelectedRow(), column, false, false, doScrolling);
    }

    /**
     * Selects a single cell with specified coordinates (passed in separate
     * arguments) and extends the selection according to the _"toggle"_ and
     * _"extend"_ control flags.
     *
     * @param   rowIndex    affects the selection at row.
     * @param   columnIndex affects the selection at column.
     * @param   toggle      see description above.
     * @param   extend      if true, extend the current selection.
     */
    public void changeSelection(int rowIndex, int columnIndex,
                                boolean toggle, boolean extend)
    {
        changeSelection(rowIndex, columnIndex, toggle, extend,
                        getAutoscrolls());
    }
    
    /**
     * Selects a single cell with specified coordinates (passed in separate
     * arguments) and extends the selection according to the _"toggle"_ and
     * _"extend"_ control flags.
     *
     * @param   rowIndex    affects the selection at row.
     * @param   columnIndex affects the selection at column.
     * @param   toggle      see description above.
     * @param   extend      if true, extend the current selection.
     * @param   doScrolling If true, scroll the selection into view.
     */
    public void changeSelection(int rowIndex, int columnIndex,
                                boolean toggle, boolean extend,
                                boolean doScrolling)
    {
        // Ask for current selection.
        ListSelectionModel rowSM = this.getSelectionModel();
        // The column model is changed before the row model. Both use changeSelectionModel with the
        // same flags.
        ListSelectionModel colSM = this.getColumnModel().getSelectionModel();
        // The anchors identify the cell selected before this call. Moving to a different cell
        // first stops editing. If the stop fails, for example after a veto, the selection stays
        // put and the user remains in the failed cell. Re-selecting the same cell does not stop
        // editing.
        int lastRowIndex = rowSM.getAnchorSelectionIndex();
        int lastColumnIndex = colSM.getAnchorSelectionIndex();

        // When moving to another cell, ask to stop current cell editor,
        // may not always succeed.
        if (!(rowIndex == lastRowIndex && columnIndex == lastColumnIndex) &&
            !stopCellEditing()) return;

        // Change column selection.
        changeSelectionModel(colSM, columnIndex, toggle, extend);

        // Change row selection.
        changeSelectionModel(rowSM, rowIndex, toggle, extend);

        // Repaint last and new selection.
        Rectangle lastCellRect = this.getCellRect(lastRowIndex, lastColumnIndex, false);
        Rectangle newCellRect = this.getCellRect(rowIndex, columnIndex, false);
        if (lastCellRect != null) repaint(lastCellRect);
        if (newCellRect != null) {
            repaint(newCellRect); 
            if (doScrolling) scrollRectToVisible(newCellRect);
        }
    }

    //
    // ListSelectionListener methods.
    //
    
    /**
     * Do nothing.
     */
    public void columnSelectionChanged(ListSelectionEvent event)
    {
    }

    /**
     * Do nothing.
     */
    public void valueChanged(ListSelectionEvent event)
    {
    }

    //
    // JTooltip-related methods.
    //
    
    /**
     * Overridden to determine if a tooltip needs to show up for the location
     * pointed to by the mouse event.
     */
    public String getToolTipText(MouseEvent event)
    {
        // Reset tooltip data.
        m_tooltipColumn = -1;
        // The reset means createToolTip returns null unless this call found truncated text.
        m_tooltipRow = -1;

        // Calculate tooltip location.
        Point point = event.getPoint();
        int row = rowAtPoint(point);
        int column = columnAtPoint(point);

        // Ask object returned from table model, follow table EDIT/RENDER
        // convention and return table content rather than some provider-
        // specific super object!
        Object value = getValueAt(row, column);
        if (value == null) return null;
        String text = value.toString();

        // Get cell coordinates.
        Rectangle cellRect = getCellRect(row, column, false);
        if (cellRect == null) return null;
        TableCellRenderer renderer = getCellRenderer(row, column);
        if (renderer == null) return null;

        // Create a component to see how much space it needs for display.
        Component comp = renderer.getTableCellRendererComponent(
                                     this, text, false, false, row, column);
        if (comp != null) {
            // Check preferred size.
            Dimension preferredSize = comp.getPreferredSize();

            // Preferred size is greater than actual displayed size, i.e., the
            // text is cut off.
            if (preferredSize.width > cellRect.width) {
                // A tooltip is shown only when the text is cut off. For example, text that needs
                // 180 pixels in a 120-pixel cell qualifies, but the same text in a 200-pixel cell
                // does not.
                m_tooltipRow = row;
                m_tooltipColumn = column;
                return text;
            }
        }

        return null;
    }

    /**
     * Overridden to return JTooltip instance created with this method call.
     * 
     * @return The JTooltip control
     */
    public JToolTip createToolTip()
    {
        // This relies on getToolTipText having run first for the same mouse position.
        if (m_tooltipRow >= 0 && m_tooltipColumn >= 0) {
            JToolTip tip = createToolTip(m_tooltipRow, m_tooltipColumn);
            if (tip == null) return null;
            tip.setComponent(this);
            return tip;
        } else {
            return null;
        }
    }
    
    /**
     * Create the tooltip for the given row and column. See <CODE>createToolTip()</CODE>
     * method header for more details
     * 
     * @param row
     * 		The table row on which the tooltip is to be created
     * @param column
     * 		The table column on which the tooltip is to be created
     */
    protected JToolTip createToolTip(int row, int column)
    {
    	return new MultiLineToolTip();
    }
    
    //
    // JComponent overrides.
    //

    /**
     * Sync default cell editor and renderer UI.
     */ 
    public void updateUI()
    {
        super.updateUI();
        
        // Sync default editor/renderer.
        if (m_defaultCellEditor != null) m_defaultCellEditor.updateUI();
        if (m_defaultCellRenderer != null) m_defaultCellRenderer.updateUI();
    }

    //
    // Abstract methods.
    //

    /**
     * Retrieves the record element which this table entry was based on.
     *
     * @param rowIndex     Row of the table.
     * @param columnIndex  Column of the table.
     *
     * @return  The catalog record element.
     */
    public abstract CatalogRecordElement getRecordElement(int rowIndex,
                                                          int columnIndex);

    /**
     * Returns the <code>CatalogRecordElement</code> object label.
     *
     * @param element  The <code>CatalogRecordElement</code> object.
     *
     * @return  The <code>CatalogRecordElement</code> object label.
     */
    public abstract String getRecordElementLabel(CatalogRecordElement element);
    
    /**
     * Returns a human-readable field/tag description.
     *
     * @param element  The <code>CatalogRecordElement</code> object.
     * @param offset  The character offset within the element's value.
     *
     * @return  The field description.
     */
    public abstract String getRecordElementDescription(
                               CatalogRecordElement element, int offset);
    
    /**
     * Returns a help key for the element.
     *
     * @param element  The <code>CatalogRecordElement</code> object.
     * @param offset  The character offset within the element's value.
     *
     * @return  The help key descriptor.
     */
    public abstract String getRecordElementHelp(
                               CatalogRecordElement element, int offset);

    /**
     * Returns the cell popup menu.
     *
     * @param rowIndex         Row of the table.
     * @param columnIndex      Column of the table.
     * @param offset           The character offset within the cell value.
     *
     * @return  The JPopupMenu object.
     */
    public abstract JPopupMenu getCellPopupMenu(int rowIndex, int columnIndex,
                                                int offset);

    /**
     * Puts back the mouse listeners that were taken off while a cell was edited.
     */
    protected abstract void restoreMouseListeners();

    /**
     * Overridden to start editing the selected cell when a character is
     * typed and to forward the typed character to the editor.
     */
    protected boolean processKeyBinding(KeyStroke stroke, KeyEvent event,
                                        int condition, boolean pressed)
    {
        // Ignore shift page up and shift page down.
        if (stroke == KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.SHIFT_MASK) ||
            stroke == KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.SHIFT_MASK)) {
            // Shift+PageUp and Shift+PageDown are reported as unhandled, so they neither run the
            // table bindings nor start an edit. KeyStroke instances are shared, so == compares
            // them.
            return false;
        }

        // Bound keys are handled first. Only unbound typed characters fall through to start an
        // edit. Because JTable.autoStartsEdit is off, this method is the only place typing starts
        // editing.
        if (super.processKeyBinding(stroke, event, condition, pressed)) {
            return true;
        }

        // Only handle typed characters.
        if (event == null || event.getID() != KeyEvent.KEY_TYPED) {
            return false;
        }

        // Do not start editing when a control key is pressed.
        int modifiers = event.getModifiers();
        // Ctrl or Alt combinations are left for shortcuts and do not start an edit.
        if ((modifiers & (KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)) != 0) {
            return false;
        }

        char keyChar = event.getKeyChar();

        // Do not start editing on the following characters.
        if (keyChar == '\n' || keyChar == '\t' || keyChar == '\033') {
            // Enter, Tab and Escape keep their navigation and cancel roles instead of opening the
            // editor.
            return false;
        }

        // Do not start editing when already editing.
        if (getEditorComponent() != null) {
            return false;
        }

        int row = getSelectedRow();
        int col = getSelectedColumn();

        if (row < 0) return false;
        if (col < 0) return false;
        // This goes through the editCellAt(row, column, event) override with a null event, so
        // read-only mode and the editor's isCellEditable(null) still apply.
        if (!editCellAt(row, col)) return false;

        Component editor = getEditorComponent();
        if (editor == null) return false;

        // Forward the event to the editor.
        editor.requestFocus();
        // The same KEY_TYPED event is redispatched after focusing, so the typed character becomes
        // the first character in the editor.
        editor.dispatchEvent(event);
        return true;
    }

    /**
     * Returns a row and column for a catalog record element.
     *
     * @param element  The catalog record element.
     *
     * @return  The elements row and column coordinates.
     */
    protected int[] getElementCoords(CatalogRecordElement element)
    {
        // Invalid element.
        if (element == null) return null;

        // Look through the model for the element
        CatalogEditorTableModel model = (CatalogEditorTableModel)getModel();
        int rows = model.getRowCount();
        for (int row = 0; row < rows; row++) {
            int cols = model.getColumnCount();
            for (int col = 0; col < cols; col++) {
                // Elements are matched by identity, not equals, and the first match in row-major
                // order wins. The column is converted to a view index; the row is returned as the
                // model row.
                if (model.getRecordElementAt(row, col) == element) {
                    int viewCol = convertColumnIndexToView(col);
                    return new int[] { row, viewCol };
                }
            }
        }

        return null;
    }

    /**
     * Repaints the table cell for a catalog record element. If the element has
     * no cell, the cell of its parent is repainted; failing that, the cells of
     * all child elements of a composite element are repainted.
     *
     * @param element The catalog record element.
     */
    protected void repaintElementCell(CatalogRecordElement element)
    {
        // Invalid element.
        if (element == null) return;

        // See if we can get row and column coords.
        int[] coords = getElementCoords(element);

        // Get parent coords.
        if (coords == null) {
            // An element with no cell of its own, such as a subelement, repaints its parent's
            // cell. A null parent just yields null coordinates.
            coords = getElementCoords(element.getParent());
        }

        if (coords != null) {
            repaintCell(coords[0], coords[1]);
        } else if (element instanceof CatalogRecordCompositeElement) {
            CatalogRecordCompositeElement composite =
                (CatalogRecordCompositeElement)element;

            // Repaint all elements then.
            int count = composite.getElementCount();
            for (int i = 0; i < count; i++) {
                CatalogRecordElement fixedFieldElement =
                    composite.getElement(i);

                coords = getElementCoords(fixedFieldElement);
                if (coords == null) continue;
                repaintCell(coords[0], coords[1]);
            }
        }
    }

    /**
     * Repaints a specific table entry.
     *
     * @param row The row of the table entry.
     * @param col The column of the table entry.
     */
    protected void repaintCell(int row, int col)
    {
        Rectangle cellRect = getCellRect(row, col, false);
        if (cellRect == null) return;
        repaint(cellRect);
    }

    //
    // Internal methods.
    //

    /**
     * Change selection of cells.
     */
    protected void changeSelectionModel(ListSelectionModel sm,
                                        int index, boolean toggle,
                                        boolean extend)
    {
        if (extend) {
            if (toggle) {
                // Extend with toggle moves only the anchor; extend alone moves the lead, which
                // selects a range.
                sm.setAnchorSelectionIndex(index);
            } else {
                sm.setLeadSelectionIndex(index);
            }
        } else {
            // Toggle alone flips a single index; with neither flag, only this index stays
            // selected.
            if (toggle) {
                if (sm.isSelectedIndex(index)) {
                    sm.removeSelectionInterval(index, index);
                } else {
                    sm.addSelectionInterval(index, index);
                }
            } else {
                sm.setSelectionInterval(index, index);
            }
        }
    }

    /**
     * Run when cell editing has just started.
     *
     * @param rowIndex     The row of the table where the edit has occurred.
     * @param columnIndex  The column of the table where the edit has occurred.
     * @param cellValue    The current cell value.
     * @param element      The catalog record element being edited.
     */
    protected void onEditingStarted(int rowIndex, int columnIndex,
                                    String cellValue,
                                    CatalogRecordElement element)
    {
        // Fire cell editing started event.
        CatalogEditor editor = CatalogEditorUtilities.getEditor(this);
        // When the table is not inside an editor found by getEditor, this event is dropped
        // silently.
        if (editor == null) return;

        editor.onEditingStarted(this, rowIndex, columnIndex,
                                cellValue, element);
    }

    /**
     * Run when cell editing is complete.
     *
     * @param rowIndex     The row of the table where the edit has occurred.
     * @param columnIndex  The column of the table where the edit has occurred.
     * @param cellValue    The current cell value.
     * @param element      The catalog record element being edited.
     */
    protected void onEditingStopped(int rowIndex, int columnIndex,
                                    String cellValue,
                                    CatalogRecordElement element)
    {
        // Fire cell editing stopped event.
        CatalogEditor editor = CatalogEditorUtilities.getEditor(this);
        if (editor == null) return;

        editor.onEditingStopped(this, rowIndex, columnIndex,
                                cellValue, element);
    }

    /**
     * Run when cell editing is canceled.
     *
     * @param rowIndex     The row of the table where the edit has occurred.
     * @param columnIndex  The column of the table where the edit has occurred.
     * @param cellValue    The current cell value.
     * @param element      The catalog record element being edited.
     */
    protected void onEditingCanceled(int rowIndex, int columnIndex,
                                     String cellValue,
                                     CatalogRecordElement element)
    {
        // Fire cell editing canceled event.
        CatalogEditor editor = CatalogEditorUtilities.getEditor(this);
        if (editor == null) return;

        editor.onEditingCanceled(this, rowIndex, columnIndex,
                                 cellValue, element);
    }

    /**
     * Run when a cell document in the current table is modified. Fires a
     * <code>CatalogEditor</code> cell document edit handler that monitors
     * changes to the cell editor.
     *
     * @param rowIndex     The row of the table where the edit has occurred.
     * @param columnIndex  The column of the table where the edit has occurred.
     * @param cellValue    The current cell value.
     * @param element      The catalog record element being edited.
     */
    protected void onEditingChange(int rowIndex, int columnIndex,
                                   String cellValue,
                                   CatalogRecordElement element)
    {
        // Fire cell editing change event.
        CatalogEditor editor = CatalogEditorUtilities.getEditor(this);
        if (editor == null) return;

        editor.onEditingChange(this, rowIndex, columnIndex,
                               cellValue, element);
    }

    /**
     * Installs actions and update key bindings.
     */
    private void installKeyboardActions()
    {
        // Change default keyboard action for cancel.
        ActionMap actionMap = getActionMap();
        if (actionMap == null) return;

        // Patch original cancel action.
        Action action = actionMap.get(CANCEL_EDITING_BINDING);
        if (action != null) {
            // Escape now runs this table's cancelCellEditing, which goes through the wrapper and
            // editingCanceled so onEditingCanceled fires. Names and enabled state still come from
            // the original action.
            actionMap.put(CANCEL_EDITING_BINDING,
                          new CancelEditingAction(action));
        }
    }

    /**
     * Un-installs actions and update key bindings.
     */
    private void uninstallKeyboardActions()
    {
        // Change default keyboard action for cancel.
        ActionMap actionMap = getActionMap();
        if (actionMap == null) return;

        // This removes the wrapped cancel entry from this table's action map.
        actionMap.remove(CANCEL_EDITING_BINDING);
    }

    /**
     * Clears the cell edit failed flag.
     */
    public void clearCellEditFailedFlag()
    {
        m_cellEditFailed= false;
    }

    //
    // Properties.
    //
    
    /**
     * Returns _true_ if the cell edit operation has just failed.
     *
     * @return _true_ if the cell edit operation has just failed.
     */
    public boolean isCellEditFailed()
    {
        return m_cellEditFailed;
    }

    /**
     * Set current cell.
     */
    public abstract void setCurrentCell(int column);
    
    //
    // Cleanup code.
    //
    
    /**
     * Clear references and perform any cleanup necessary to free up memory
     * resources.
     */
    public void cleanup()
    {
        // The listener is removed before the fields are cleared. When no record is set, the
        // listener reference is kept.
        if (m_record != null) {
            m_record.removeEventListener(m_recordListener);
            m_recordListener = null;
            m_record = null;
        }
        
        // Uninstall custom keyboard actions.
        uninstallKeyboardActions();
        
        m_policy = null;
        
        // The editor gets its own cleanup; the renderer reference is only dropped.
        if (m_defaultCellEditor != null) {
            m_defaultCellEditor.cleanup();
        }
        m_defaultCellRenderer = null;

        m_tableFocusTraversalPolicy = null;

        m_tableTransferHandler = null;
    }

    //
    // Classes.
    //

    /**
     * The table cell editor.
     */
    private class CellEditor  implements TableCellEditor
    {
        private final TableCellEditor m_editor;

        /**
         * Constructor.
         *
         * @param editor  The table cell editor.
         */  
        public CellEditor(TableCellEditor editor)
        {
            m_editor = editor;
        }
        
        /**
         * Returns underlying cell editor object.
         * 
         * @return Returns underlying cell editor object.
         */
        public TableCellEditor getDelegate()
        {
            return m_editor;
        }
    
        //
        // CellEditor methods.
        //
    
        /**
         * Overridden to return the delegate's editor value.
         */
        public Object getCellEditorValue()
        {
            return m_editor.getCellEditorValue();
        }
    
        /**
         * Overridden to call the delegate's <code>isCellEditable</code>
         * method.
         */
        public boolean isCellEditable(EventObject event)
        {
            return m_editor.isCellEditable(event);
        }
    
        /**
         * Overridden to call the delegate's <code>shouldSelectCell</code>
         * method.
         */
        public boolean shouldSelectCell(EventObject event)
        {
            return m_editor.shouldSelectCell(event);
        }
    
        /**
         * Overridden to call the delegate's <code>stopCellEditing</code>
         * method. Returns false if the delegate fails or if the cell edit
         * has failed while stopping, leaving the cell editor in an editing
         * state.
         */
        public boolean stopCellEditing()
        {
            // Reset bad cell edit failed flag.
            m_cellEditFailed = false;
        
            // Fail if delegate fails.
            if (!m_editor.stopCellEditing()) return false;
    
            // If a verification fails for any reason, keep editing within
            // the cell editor!
            if (m_cellEditFailed) return false;
    
            // Reached only when the delegate stopped and the editingStopped pass it triggered set
            // no failure flag. The flag is cleared at the start, so a failure from an earlier
            // attempt never blocks this one.
            return true;
        }
    
        /**
         * Overridden to call the delegate's <code>cancelCellEditing</code>
         * method.
         */
        public void cancelCellEditing()
        {
            m_editor.cancelCellEditing();
        }
    
        /**
         * Overridden to add a listener for changes in the cell's value.
         */
        public void addCellEditorListener(CellEditorListener listener)
        {
            m_editor.addCellEditorListener(listener);
        }
    
        /**
         * Overridden to remove a listener for changes in the cell's value.
         */
        public void removeCellEditorListener(CellEditorListener listener)
        {
            m_editor.removeCellEditorListener(listener);
        }
    
        /**
         * Overridden to return the delegate's component.
         */
        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row, int column)
        {
            return m_editor.getTableCellEditorComponent(
                table, value, isSelected, row, column);
        }
    }

    //
    // Cancel actions associated with command bindings.
    //
    
    /**
     * Action that cancels editing.
     */
    private class CancelEditingAction implements Action
    {
        //
        // Members.
        //
        
        private final Action m_action;

        //
        // Constructors.
        //

        public CancelEditingAction(Action action)
        {
            m_action = action;
        }
        
        //
        // Action methods.
        //

        public void actionPerformed(ActionEvent event)
        {
            // The event is ignored; only the table's active editor is cancelled, and nothing
            // happens when no editor is active.
            cancelCellEditing();
        }
    
        public Object getValue(String key)
        {
            return m_action.getValue(key);
        }
    
        public void putValue(String key, Object value)
        {
            m_action.putValue(key, value);
        }
    
        public void setEnabled(boolean b)
        {
            m_action.setEnabled(b);
        }
    
        public boolean isEnabled()
        {
            return m_action.isEnabled();
        }
    
        public void addPropertyChangeListener(PropertyChangeListener listener)
        {
            m_action.addPropertyChangeListener(listener);
        }
    
        public void removePropertyChangeListener(PropertyChangeListener listener)
        {
            m_action.removePropertyChangeListener(listener);
        }
    }

    //
    // Listen to changes in the catalog record.
    //

    private class RecordListener extends CatalogRecordEventAdapter
    {
        public boolean beforeChange(CatalogRecordEvent event)
        {
            // Do nothing.
            return true;
        }
    
        /**
         * Only element modifications repaint, limited to the affected cell or its parent or
         * children. Before-change events are never vetoed.
         */
        public void afterChange(CatalogRecordEvent event)
        {
            if (event instanceof CatalogRecordModifyElementEvent) {
                repaintElementCell(event.getElement());
            }
        }
    }

    /**
     * Table focus traversal policy.
     */
    private class TableFocusTraversalPolicy extends FocusTraversalPolicy {

        //
        // Methods.
        //

        public Component getComponentAfter(Container container,
                                           Component component) {
            return CatalogEditorTable.this;
        }

        public Component getComponentBefore(Container container,
                                             Component component) {
            return CatalogEditorTable.this;
        }

        public Component getFirstComponent(Container container) {
            return CatalogEditorTable.this;
        }

        public Component getLastComponent(Container container) {
            return CatalogEditorTable.this;
        }

        public Component getDefaultComponent(Container container) {
            return null;
        }
    }

    /**
     * Transfer handler that serves for the whole table regardless of
     * the current cell location.
     */
    private static class TableTransferHandler extends TransferHandler
    {
        public int getSourceActions(JComponent comp)
        {
            // Returning 0 means no transfer. While editing, the editor's own handler decides;
            // otherwise only COPY of the selected cell is offered.
            if (!(comp instanceof CatalogEditorTable)) return 0;

            CatalogEditorTable table = (CatalogEditorTable)comp;
            if (table.isEditing()) {
                Component c = table.getEditorComponent();
                if (!(c instanceof JComponent)) return 0;

                TransferHandler th = ((JComponent)c).getTransferHandler();
                if (th == null) return 0;

                return th.getSourceActions((JComponent)c);
            } else {
                return COPY;
            }
        }
    
        public void exportAsDrag(JComponent comp, InputEvent e, int action)
        {
            if (!(comp instanceof CatalogEditorTable)) return;

            CatalogEditorTable table = (CatalogEditorTable)comp;
            if (table.isEditing()) {
                Component c = table.getEditorComponent();
                if (!(c instanceof JComponent)) return;
    
                TransferHandler th = ((JComponent)c).getTransferHandler();
                if (th == null) return;
    
                th.exportAsDrag((JComponent)c, e, action);
            } else if (action == COPY) {
                // Outside editing, only a COPY drag is exported; MOVE requests are ignored.
                super.exportAsDrag(comp, e, action);
            }
        }
    
        public void exportToClipboard(JComponent comp, Clipboard clip, int action)
        {
            if (!(comp instanceof CatalogEditorTable)) return;

            CatalogEditorTable table = (CatalogEditorTable)comp;
            if (table.isEditing()) {
                Component c = table.getEditorComponent();
                if (!(c instanceof JComponent)) return;
    
                TransferHandler th = ((JComponent)c).getTransferHandler();
                if (th == null) return;
    
                th.exportToClipboard((JComponent)c, clip, action);
            } else if (action == COPY) {
                // Outside editing, only COPY reaches the clipboard; a cut request copies nothing.
                super.exportToClipboard(comp, clip, action);
            }
        }
    
        public boolean importData(JComponent comp, Transferable t)
        {
            if (!(comp instanceof CatalogEditorTable)) return false;

            CatalogEditorTable table = (CatalogEditorTable)comp;
            if (table.isEditing()) {
                Component c = table.getEditorComponent();
                if (!(c instanceof JComponent)) return false;
    
                TransferHandler th = ((JComponent)c).getTransferHandler();
                if (th == null) return false;
    
                return th.importData((JComponent)c, t);
            } else {
                // Outside editing, imports are always refused, so pasting never writes into a cell
                // that is not open for editing.
                return false;
            }
        }
    
        public boolean canExport(JComponent comp, int action)
        {
            if (!(comp instanceof CatalogEditorTable)) return false;

            CatalogEditorTable table = (CatalogEditorTable)comp;
            if (table.isEditing()) {
                Component c = table.getEditorComponent();
                if (!(c instanceof JComponent)) return false;

                // Edit section is not selected.
                if (c instanceof JTextComponent) {
                    JTextComponent textComp = (JTextComponent)c;
                    if (textComp.getSelectionStart() == textComp.getSelectionEnd()) {
                        // An empty text selection leaves nothing to cut or copy.
                        return false;
                    }
                }

                TransferHandler th = ((JComponent)c).getTransferHandler();
                if (th == null) return false;

                // The requested action must be one of the bits the editor's handler offers, for
                // example COPY against COPY_OR_MOVE.
                return (th.getSourceActions((JComponent)c) & action) != 0;
            } else if (action == COPY) {
                // Cell value is non-null.
                int row = table.getSelectedRow();
                int column = table.getSelectedColumn();

                // Exported data is a String.
                Object value = table.getValueAt(row, column);
                // Outside editing, copy needs a non-null selected cell value, which is exported as
                // its toString text.
                if (value == null) return false;

                return true;
            } else {
                return false;
            }
        }
    
        public boolean canImport(JComponent comp)
        {
            return canImport(comp, DataFlavor.stringFlavor);
        }

        public boolean canImport(JComponent comp, DataFlavor flavor)
        {
            return canImport(comp, new DataFlavor[] { flavor });
        }

        public boolean canImport(JComponent comp, DataFlavor[] flavors)
        {
            if (!(comp instanceof CatalogEditorTable)) return false;

            CatalogEditorTable table = (CatalogEditorTable)comp;
            if (table.isEditing()) {
                Component c = table.getEditorComponent();
                if (!(c instanceof JComponent)) return false;
    
                TransferHandler th = ((JComponent)c).getTransferHandler();
                if (th == null) return false;
    
                // While editing, import checks are forwarded to the editor's handler with the same
                // flavors; canImport(comp) asks for the String flavor.
                return th.canImport((JComponent)c, flavors);
            } else {
                return false;
            }
        }
    
        protected Transferable createTransferable(JComponent comp)
        {
            if (!(comp instanceof CatalogEditorTable)) return null;

            CatalogEditorTable table = (CatalogEditorTable)comp;

            int row = table.getSelectedRow();
            int column = table.getSelectedColumn();

            // Exported data is a String.
            Object value = table.getValueAt(row, column);
            if (value == null) return null;

            // The selected cell's value is exported as its toString text; a null value exports
            // nothing.
            return new StringSelection(value.toString());
        }
    }

    /**
     * A mouse adapter that gives focus to the selected table in the current
     * catalog editor.
     */
    protected static class TableCellFocusMouseAdapter extends MouseAdapter
    {
        private CatalogEditorTable m_editorTable;
        
        public TableCellFocusMouseAdapter(CatalogEditorTable table)
        {
            m_editorTable = table;
        }
    
        public void mouseClicked(MouseEvent event)
        {
            CatalogEditor editor = CatalogEditorUtilities.getEditor(
                                                              m_editorTable);
            editor.setCurrentTableFromComponent((Component)event.getSource());
        }
    }

    /**
     * A mouse adapter that takes care of the popup menu, if
     * applicable in the current context.
     */
    protected class CellEditorMouseAdapter  extends MouseAdapter
    {
        private CatalogEditorTable m_editorTable;
        
        public CellEditorMouseAdapter(CatalogEditorTable table)
        {
            m_editorTable = table;
        }
    
        public void mousePressed(MouseEvent event)
        {
            CatalogEditor editor = CatalogEditorUtilities.getEditor(
                                                              m_editorTable);
            // Both press and release go to the same handler, so the popup works on platforms that
            // trigger it on either event.
            editor.onCellEditorPopupMouseReleased(event);
        }
    
        public void mouseReleased(MouseEvent event)
        {
            CatalogEditor editor = CatalogEditorUtilities.getEditor(
                m_editorTable);
            editor.onCellEditorPopupMouseReleased(event);
        }
    }
}
