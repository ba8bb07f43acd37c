package com.velsanix.cat.editor;

import com.velsanix.cat.editor.builder.CatalogRecordTableBuilder;
import com.velsanix.cat.editor.builder.MarcRecordTableBuilder;
import com.velsanix.cat.editor.components.InsetsBorder;
import com.velsanix.cat.editor.components.MarcSubFieldCellEditor;
import com.velsanix.cat.editor.components.TabbedToolTip;
import com.velsanix.cat.editor.policy.CatalogRecordPolicy;
import com.velsanix.cat.editor.policy.DefaultRecordPolicy;
import com.velsanix.cat.editor.util.CatalogEditorUtilities;
import com.velsanix.cat.shared.exptable.ExpandableTableNode;
import com.velsanix.cat.shared.util.ObjectUtilities;
import com.velsanix.hatwrapper.record.CatalogRecord;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.CatalogRecordField;
import com.velsanix.hatwrapper.record.CatalogRecordFieldElement;
import com.velsanix.hatwrapper.record.CatalogRecordFieldTag;
import com.velsanix.hatwrapper.record.MarcRecord;
import com.velsanix.hatwrapper.record.MarcRecordControlFieldContents;
import com.velsanix.hatwrapper.record.MarcRecordDataField;
import com.velsanix.hatwrapper.record.MarcRecordFieldCodedSubField;
import com.velsanix.hatwrapper.record.MarcRecordFieldIndicator;
import com.velsanix.hatwrapper.record.MarcRecordFieldIndicators;
import com.velsanix.hatwrapper.record.MarcRecordFieldPosition;
import com.velsanix.hatwrapper.record.MarcRecordFieldSubField;
import com.velsanix.hatwrapper.record.MarcRecordFieldTag;
import com.velsanix.hatwrapper.record.except.CatalogRecordInvalidLinkedTagException;
import com.velsanix.hatwrapper.record.util.MarcRecordUtilities;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.subroutine.Clib;
import com.velsanix.platform.subroutine.ConfigLib;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Insets;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.TableUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table component which displays a tree-structure representation of a catalog
 * record.
 */
public class CatalogRecordTable extends CatalogEditorTable {
    /** The constant HEADER_COLUMN. */
    public static final int HEADER_COLUMN = 0;
    /** The constant LABEL_COLUMN. */
    public static final int LABEL_COLUMN  = 1;

    /**
     * These accelerators are bound in installKeyboardActions for the ancestor-of-focused
     * condition, so they work while a cell editor has focus.
     */
    public static final KeyStroke ADD_ROW_BEFORE_ACCELERATOR =
        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
            KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
    public static final KeyStroke ADD_ROW_AFTER_ACCELERATOR =
        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK);
    public static final KeyStroke REMOVE_ROW_ACCELERATOR =
        KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,
            KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
    public static final KeyStroke LINK_ROWS_ACCELERATOR =
        KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_DOWN_MASK);
    public static final KeyStroke UNLINK_ROWS_ACCELERATOR =
        KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_DOWN_MASK);
    public static final KeyStroke EXPAND_ROW_ACCELERATOR =
        KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS,
            KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
    public static final KeyStroke EXPAND_ROW_ALT_ACCELERATOR =
        KeyStroke.getKeyStroke(KeyEvent.VK_ADD, KeyEvent.CTRL_DOWN_MASK);
    public static final KeyStroke COLLAPSE_ROW_ACCELERATOR =
        KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, KeyEvent.CTRL_DOWN_MASK);
    public static final KeyStroke COLLAPSE_ROW_ALT_ACCELERATOR =
        KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, KeyEvent.CTRL_DOWN_MASK);

    private boolean m_showColumnHeader = true;
    private CatalogRecordTableBuilder m_builder;
    private RowHeaderRenderer m_rowHeaderRenderer = new RowHeaderRenderer();
    private CellEditorMouseAdapter m_cellEditorMouseAdapter =
        new CellEditorMouseAdapter(this);
    private TableCellFocusMouseAdapter m_tableCellFocusMouseAdapter =
        new TableCellFocusMouseAdapter(this);
    private KeyEventPostProcessor m_keyEventPostProcessor;

    /** The constant SELECT_LAST_COLUMN_BINDING. */
    private static final String SELECT_LAST_COLUMN_BINDING      = "selectLastColumn";
    /** The constant SELECT_FIRST_COLUMN_BINDING. */
    private static final String SELECT_FIRST_COLUMN_BINDING     = "selectFirstColumn";
    /** The constant SELECT_NEXT_COLUMN_BINDING. */
    private static final String SELECT_NEXT_COLUMN_BINDING      = "selectNextColumn";
    /** The constant SELECT_PREVIOUS_COLUMN_BINDING. */
    private static final String SELECT_PREVIOUS_COLUMN_BINDING  = "selectPreviousColumn";
    /** The constant SELECT_NEXT_COLUMN_CELL_BINDING. */
    private static final String SELECT_NEXT_COLUMN_CELL_BINDING =
        "selectNextColumnCell";
    /** The constant SELECT_PREVIOUS_COLUMN_CELL_BINDING. */
    private static final String SELECT_PREVIOUS_COLUMN_CELL_BINDING =
        "selectPreviousColumnCell";
    /** The constant ADD_ROW_BEFORE_BINDING. */
    private static final String ADD_ROW_BEFORE_BINDING          = "addRowBefore";
    /** The constant ADD_ROW_AFTER_BINDING. */
    private static final String ADD_ROW_AFTER_BINDING           = "addRowAfter";
    /** The constant REMOVE_ROW_BINDING. */
    private static final String REMOVE_ROW_BINDING              = "removeRow";
    /** The constant EXPAND_ROW_BINDING. */
    private static final String EXPAND_ROW_BINDING              = "expandRow";
    /** The constant COLLAPSE_ROW_BINDING. */
    private static final String COLLAPSE_ROW_BINDING            = "collapseRow";
    /** The constant LINK_ROWS_BINDING. */
    private static final String LINK_ROWS_BINDING               = "linkRows";
    /** The constant UNLINK_ROWS_BINDING. */
    private static final String UNLINK_ROWS_BINDING             = "unlinkRows";

    /**
     * The tab width, in characters, of the label column tooltip.
     */
    private static final int TOOLTIP_TAB_CHARACTERS = 6;

    /**
     * Constructs a <code>CatalogRecordTable</code> object.
     */
    public CatalogRecordTable() {
        super(new CatalogRecordTableModel());

        // disable column reordering
        getTableHeader().setReorderingAllowed(false);

        // only the last column adjusts when a column is resized
        setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        // disable margins between rows
        setRowMargin(0);

        // set the column margins to zero; also save off the current value
        TableColumnModel columnModel = getColumnModel();
        // The margin is read before being zeroed so the border can draw it instead: on the right
        // and bottom edges, or on the left and bottom edges in right-to-left mode.
        int columnMargin = columnModel.getColumnMargin();
        columnModel.setColumnMargin(0);

        // disable grid drawing
        setShowGrid(false);

        // set a border matching the column margins
        setBorder(new InsetsBorder(StationPreference.getLeftToRight() ?
            new Insets(0, 0, columnMargin, columnMargin) :
            new Insets(0, columnMargin, columnMargin, 0), getGridColor()));

        installKeyboardActions();
    }

    /**
     * {@inheritDoc}
     *
     * @param event the focus event
     */
    @Override
    public void processFocusEvent(FocusEvent event) {
        super.processFocusEvent(event);

        // focus coming over from a check box: make sure a cell is selected
        if (event != null && event.getID() == FocusEvent.FOCUS_GAINED) {
            // Only focus arriving from a check box is handled. When nothing is selected, the first
            // value cell (row 0, view column 2) is selected before focus is claimed.
            Component component = event.getOppositeComponent();
            if (component instanceof JCheckBox) {
                if (getSelectedRow() == -1 && getSelectedColumn() == -1) {
                    changeSelection(0, 2, false, false);
                }

                // requestFocusInWindow also sends a synthetic focus-gained event to this table's
                // listeners.
                requestFocusInWindow();
            }
        }
    }

    /**
     * (Re)Sets the catalog record associated with this table component.
     *
     * @param record the record to display
     */
    @Override
    public void setRecord(CatalogRecord record) {
        boolean suppressSelection = false;
        // The old builder is told to drop its record before the new one replaces it.
        if (m_builder != null) {
            m_builder.onClearRecord();
        }
        m_builder = CatalogRecordTableBuilder.create(record, this);
        // A null record is accepted and leaves the table without a builder; any other record the
        // factory cannot build for is rejected.
        if (record != null && m_builder == null) {
            throw new IllegalArgumentException("invalid record type");
        }
        // onSetRecord runs only after the superclass holds the new record.
        super.setRecord(record);
        if (m_builder != null) {
            m_builder.onSetRecord();
        }

        // hand the builder to the model
        getTableModel().setBuilder(m_builder);

        // if column headers have been disabled, remove them
        if (!m_showColumnHeader) {
            // Reapplies the hidden-header mode after the record change.
            setTableHeader(null);
        }

        // Records in the ITEMXINFO format get no initial selection, and so no cell editor is
        // started.
        CatalogRecordPolicy recordPolicy = getRecordPolicy();
        if (recordPolicy != null && recordPolicy instanceof DefaultRecordPolicy &&
            Clib.strEqual(((DefaultRecordPolicy)
                recordPolicy).getRecordFormat(), "ITEMXINFO")) {
            suppressSelection = true;
        }

        // select the first value cell
        if (getRowCount() > 0 && !suppressSelection) {
            // Column 2 is the first value column, after the header and label columns.
            changeSelection(0, 2, false, false);
        }
    }

    /**
     * Sets whether the table column header is displayed or hidden.
     *
     * @param showColumnHeader the new column header display mode
     */
    public void setShowColumnHeader(boolean showColumnHeader) {
        // An unchanged mode is a no-op, so a header is never recreated or dropped twice.
        if (showColumnHeader == m_showColumnHeader) {
            return;
        }

        m_showColumnHeader = showColumnHeader;
        JTableHeader tableHeader = getTableHeader();

        // configure the column header based on the new display mode
        if (showColumnHeader && tableHeader == null) {
            setTableHeader(createDefaultTableHeader());
        } else if (!showColumnHeader && tableHeader != null) {
            setTableHeader(null);
        }
    }

    /**
     * Returns the table column header display mode.
     *
     * @return <code>true</code> to display the column header; <code>false</code>
     *     otherwise
     */
    public boolean getShowColumnHeader() {
        return m_showColumnHeader;
    }

    /**
     * Returns whether the specified cell is editable.
     *
     * @param row the row position
     * @param column the column position
     *
     * @return <code>true</code> if the cell is editable; <code>false</code> otherwise
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        // The row header column never edits. Label cells report editable, though changeSelection
        // never selects columns at or before LABEL_COLUMN.
        if (column == HEADER_COLUMN) {
            return false;
        }
        if (column == LABEL_COLUMN) {
            return true;
        }
        return super.isCellEditable(row, column);
    }

    /**
     * {@inheritDoc}
     *
     * @param ui {@inheritDoc}
     */
    @Override
    public void setUI(TableUI ui) {
        // The passed UI is ignored; this table always installs its own CatalogRecordTableUI,
        // including after a look-and-feel change.
        super.setUI(new CatalogRecordTableUI());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateUI() {
        super.updateUI();
        // The JTable constructor calls updateUI before this class's fields are set, so the builder
        // and the row header renderer can still be null here.
        if (m_builder != null) {
            m_builder.onUpdateUI();
        }
        if (m_rowHeaderRenderer != null) {
            m_rowHeaderRenderer.updateUI();
        }
    }

    /**
     * Updates the font.
     */
    public void updateFont() {
        if (m_builder != null) {
            // The selection is read before editing stops so it can be restored, with scrolling,
            // after the builder changes the font.
            int rowIndex = getSelectedRow();
            int columnIndex = getSelectedColumn();

            // stop cell editing before the font changes
            stopCellEditing();

            m_builder.updateFont();
            changeSelection(rowIndex, columnIndex, false, false, true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createDefaultColumnsFromModel() {
        // first clean up existing columns
        TableColumnModel columnModel = getColumnModel();
        // Removes every existing column, including the row header column added below.
        while (columnModel.getColumnCount() > 0) {
            columnModel.removeColumn(columnModel.getColumn(0));
        }

        int columnCount = getTableModel().getColumnCount();

        // don't add columns if the model is empty
        if (columnCount == 0) {
            // An empty model leaves the table with no columns at all, not even the row header.
            return;
        }

        // add the row header column, which is not backed by a model column
        TableColumn tableColumn = new TableColumn(-1);
        // The row header column uses model index -1, so view column k maps to model column k - 1.
        // The label column at view 1 is model column 0, and the first value column at view 2 is
        // model column 1. Column reordering is disabled, so this mapping holds.
        tableColumn.setHeaderValue(" ");
        tableColumn.setCellRenderer(m_rowHeaderRenderer);
        if (ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(this,
            "ShowRowHeader"))) {
            // set the maximum and preferred column widths to the minimum width, since
            // we do not want resizing of the header column
            int width = tableColumn.getMinWidth();
            // With a fixed width equal to the minimum, the row header column cannot be resized.
            tableColumn.setMaxWidth(width);
            tableColumn.setPreferredWidth(width);
        } else {
            // hide the row header column
            tableColumn.setMinWidth(0);
            tableColumn.setMaxWidth(0);
            tableColumn.setPreferredWidth(0);
        }
        addColumn(tableColumn);

        for (int index = 0; index < columnCount; index++) {
            addColumn(new TableColumn(index));
        }

        // The label column keeps view index 1 even when hidden or shrunk, so the column constants
        // keep their meaning.
        if (!ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(this,
            "ShowLabels"))) {
            // clear the label column header
            TableColumn column = columnModel.getColumn(LABEL_COLUMN);
            if (column != null) {
                column.setHeaderValue("");

                // if we are not in expandable rows mode
                // we do not want to display the expansion arrows and indentation
                // so we effectively reduce the size of the column to zero
                if (!ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(this,
                    "ExpandableRows"))) {
                    column.setMinWidth(0);
                    column.setMaxWidth(0);
                    column.setPreferredWidth(0);
                }
            }
        }
    }

    /**
     * Selects a cell in the table. If no row or column is selected currently, this
     * method selects the first value cell.
     */
    @Override
    public void setSelectedRowColumn() {
        int rowIndex = getSelectedRow();
        int columnIndex = getSelectedColumn();

        // With nothing selected, row 0 at view column 2 is selected without scrolling.
        if (rowIndex == -1 && columnIndex == -1) {
            changeSelection(0, 2, false, false, false);
        } else {
            super.setSelectedRowColumn();
        }
    }

    /**
     * Changes the selection to the specified row and column and starts editing
     * the cell unless the table is read only.
     *
     * @param rowIndex the row index
     * @param columnIndex the column index
     * @param toggle whether the row and column indices are toggled
     * @param extend whether the row and column indices are added
     * @param scrollToVisible <code>true</code> to scroll the viewport to make the
     *     specified row and column index visible; <code>false</code> otherwise
     */
    @Override
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle,
        boolean extend, boolean scrollToVisible) {
        // if the cell editor failed to validate its data, don't process the selection
        // event; in other words, remain on the current cell
        if (isCellEditFailed()) {
            return;
        }

        // if selection occurred on the header or label column, then return without
        // processing the event
        if (columnIndex <= LABEL_COLUMN) {
            return;
        }

        // process the selection
        super.changeSelection(rowIndex, columnIndex, toggle, extend, scrollToVisible);

        // attempt to display the cell editor
        if (!ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(this,
            "ReadOnly")) && !isCellEditFailed() &&
            editCellAt(rowIndex, columnIndex)) {
            // Editing starts on every accepted selection unless the ReadOnly property is set. The
            // listeners added here are removed again in editingStopped and editingCanceled, and
            // restoreMouseListeners re-adds them.
            Component editorComponent = getEditorComponent();
            if (editorComponent != null) {
                editorComponent.addMouseListener(m_cellEditorMouseAdapter);
                editorComponent.addMouseListener(m_tableCellFocusMouseAdapter);
                editorComponent.requestFocus();

                // UTF code - set the component orientation
                // based on the cell contents for a marc subfield
                if (Clib.strEqual(StationPreference.getCharacterSet(), "UTF8")) {
                    if (editorComponent instanceof JTextArea) {
                       // A text area reads right to left when its text contains a right-to-left
                       // mark, and left to right otherwise.
                       editorComponent.setComponentOrientation(
                            Clib.strContainsRLM(
                                ((JTextArea) editorComponent).getText()) ?
                                ComponentOrientation.RIGHT_TO_LEFT :
                                ComponentOrientation.LEFT_TO_RIGHT);
                    } else if (editorComponent instanceof
                        MarcSubFieldCellEditor.MarcSubFieldCellEditorComboBox) {
                        CatalogRecordTableModel tableModel = getTableModel();
                        if (rowIndex >= 0 || rowIndex < tableModel.getRowCount()) {
                            ExpandableTableNode node =
                                tableModel.getNodeAt(rowIndex);
                            if (node != null) {
                                Object object = node.getValue();
                                if (object instanceof CatalogRecordElement) {
                                    CatalogRecordElement element =
                                        (CatalogRecordElement) object;
                                    if (element instanceof CatalogRecordFieldElement) {
                                        CatalogRecordFieldElement fieldElement =
                                            (CatalogRecordFieldElement) element;
                                        // For combo box editors, the direction comes from the
                                        // whole field's contents and is applied to the combo's
                                        // children as well.
                                        editorComponent.applyComponentOrientation(
                                            Clib.strContainsRLM(
                                            fieldElement.getField().
                                                getContents().getValue()) ?
                                            ComponentOrientation.RIGHT_TO_LEFT :
                                            ComponentOrientation.LEFT_TO_RIGHT);
                                    }
                                }
                            }
                        }
                    } else {
                       // Other editors follow the station's reading direction.
                       editorComponent.setComponentOrientation(
                           StationPreference.getLeftToRight() ?
                           ComponentOrientation.LEFT_TO_RIGHT :
                           ComponentOrientation.RIGHT_TO_LEFT);
                    }
                }
            }
        }
    }

    /**
     * <p>
     * {@inheritDoc}
     * <p>
     * After requesting focus, this method notifies the focus listeners associated
     * with the table through a synthetic focus event.
     */
    public void requestFocus() {
        super.requestFocus();
        // Listeners are told of a gain even when the request is refused. The event is built with
        // id 0 rather than FOCUS_GAINED, so listeners cannot rely on its id.
        FocusListener[] focusListeners = getFocusListeners();
        for (int index = 0; index < focusListeners.length; index++) {
            if (focusListeners[index] != null) {
                focusListeners[index].focusGained(new FocusEvent(this, 0));
            }
        }
    }

    /**
     * <p>
     * {@inheritDoc}
     * <p>
     * After requesting focus, this method notifies the focus listeners associated
     * with the table through a synthetic focus event.
     *
     * @return <code>true</code> if the focus was requested; <code>false</code>
     *     if the request was denied
     */
    public boolean requestFocusInWindow() {
        boolean result;
        // The request's result is returned unchanged; the synthetic notification happens
        // regardless of it.
        result = super.requestFocusInWindow();
        FocusListener[] focusListeners = getFocusListeners();
        for (int index = 0; index < focusListeners.length; index++) {
            if (focusListeners[index] != null) {
                focusListeners[index].focusGained(new FocusEvent(this, 0));
            }
        }
        return result;
    }

    /**
     * Restores mouse listeners.
     */
    protected void restoreMouseListeners() {
        Component editorComponent = getEditorComponent();
        if (editorComponent != null) {
            editorComponent.addMouseListener(m_cellEditorMouseAdapter);
            editorComponent.addMouseListener(m_tableCellFocusMouseAdapter);
        }
    }

    /**
     * Verifies that a linked field tag names a variable data field.
     *
     * @param element the element
     * @param value the new value of the element
     * @param oldValue the previous value of the element
     * @param cellEditor the cell editor
     * @param rowIndex the row index
     * @param columnIndex the column index
     */
    @Override
    protected void extraFieldTagValidation(CatalogRecordElement element,
        String value, String oldValue, TableCellEditor cellEditor,
        int rowIndex, int columnIndex) {
        // The check applies only in UTF8 mode with paired_fields_global set to Y, and only to MARC
        // tag elements.
        if (Clib.strEqual(StationPreference.getCharacterSet(), "UTF8") &&
            Clib.strEqual(
                ConfigLib.getSystem("paired_fields_global"), "Y") &&
            element instanceof MarcRecordFieldTag) {

            CatalogRecordField 
                field = ((MarcRecordFieldTag) element).getField();
            // link types 1 and 2 denote linked fields
            if (field.getLinkType() == 1 || 
                field.getLinkType() == 2) {

                MarcRecord record = (MarcRecord) field.getRecord();
                // field type 4 is a variable data field
                if (MarcRecordUtilities.getMarcStandard(record).getFieldType(
                    record.getRecordFormat(), value) != 4) {
                    // The error is shown first. Then the old value is pushed back into the cell
                    // editor and into the linked field's tag, so both rows show the value from
                    // before the edit.
                    CatalogEditorUtilities.showErrorMessage(this,
                        "$<only_variable_data_fields_may_be_linked>", true,
                        false);
                    cellEditor.getTableCellEditorComponent(this, oldValue,
                        true, rowIndex, columnIndex);
                    CatalogRecordFieldTag 
                        linkedTag = ((MarcRecordFieldTag) 
                                element).getField().getLinked().getTag();
                    linkedTag.setValue(oldValue, false);
                    repaintElementCell(linkedTag);
                    // The exception aborts the edit in the caller, so the restored values above
                    // must be in place before it is thrown.
                    throw new CatalogRecordInvalidLinkedTagException();
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void editingStopped(ChangeEvent changeEvent) {
        Component editorComponent = getEditorComponent();
        if (editorComponent != null) {
            editorComponent.removeMouseListener(m_cellEditorMouseAdapter);
            editorComponent.removeMouseListener(m_tableCellFocusMouseAdapter);
        }
        super.editingStopped(changeEvent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void editingCanceled(ChangeEvent changeEvent) {
        Component editorComponent = getEditorComponent();
        if (editorComponent != null) {
            editorComponent.removeMouseListener(m_cellEditorMouseAdapter);
            editorComponent.removeMouseListener(m_tableCellFocusMouseAdapter);
        }
        super.editingCanceled(changeEvent);
        // an edit that is canceled (not one still failing to stop) no longer holds the selection
        if (!isEditing()) {
            clearCellEditFailedFlag();
        }
    }

    /**
     * Returns the table model associated with this component.
     *
     * @return the table model
     */
    public CatalogRecordTableModel getTableModel() {
        // Assumes the model is still the CatalogRecordTableModel created in the constructor.
        return (CatalogRecordTableModel) getModel();
    }

    /**
     * Returns the table column at the specified position in the column model.
     *
     * @param column the column index
     *
     * @return the table column
     */
    public TableColumn getTableColumn(int column) {
        TableColumnModel tableColumnModel = getColumnModel();
        // Out-of-range indices give null instead of an exception.
        if (column < 0 || column >= tableColumnModel.getColumnCount()) {
            return null;
        }
        return tableColumnModel.getColumn(column);
    }

    /**
     * {@inheritDoc}
     *
     * @param rowIndex {@inheritDoc}
     * @param columnIndex {@inheritDoc}
     *
     * @return {@inheritDoc}
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The row header column has no model column, so the model is never asked for it.
        if (columnIndex == HEADER_COLUMN) {
            return null;
        }
        return super.getValueAt(rowIndex, columnIndex);
    }

    /**
     * Returns the bounding rectangle for the specified cell in the table.
     *
     * @param rowIndex the row index
     * @param columnIndex the column index
     * @param includeIntercellSpacing <code>true</code> includes the intercell spaces
     *     in the rectangle; <code>false</code> otherwise
     *
     * @return the rectangle
     */
    public Rectangle getCellRect(int rowIndex, int columnIndex,
        boolean includeIntercellSpacing) {
        Rectangle rectangle = null;
        CatalogRecordTableModel.CellValue cellValue =
            getCellValueAt(rowIndex, columnIndex);
        // A cell value spanning several columns gets the union of its column rectangles, so
        // callers such as editor placement and scrolling see one wide cell. For example, a start
        // mapping to view column 2 with count 3 joins the rectangles of view columns 2, 3 and 4.
        if (cellValue != null && cellValue.m_columnCount > 1) {
            int startColumnIndex =
                convertColumnIndexToView(cellValue.m_columnStart);
            rectangle = super.getCellRect(rowIndex, startColumnIndex,
                includeIntercellSpacing);

            int maximumColumnIndex =
                startColumnIndex + cellValue.m_columnCount - 1;
            for (int index = startColumnIndex + 1; index <= maximumColumnIndex;
                index++) {
                rectangle.add(super.getCellRect(rowIndex, index,
                    includeIntercellSpacing));
            }
        } else {
            rectangle = super.getCellRect(rowIndex, columnIndex,
                includeIntercellSpacing);
        }
        return rectangle;
    }

    /**
     * Returns the editor to use when a specified cell is edited.
     *
     * @param rowIndex the row of the cell which is to be edited
     * @param columnIndex the col of the cell which is to be edited
     *
     * @return the editor used to edit this cell
     */
    public TableCellEditor getCellEditor(int rowIndex, int columnIndex) {
        CatalogRecordTableModel.CellValue cellValue =
            getCellValueAt(rowIndex, columnIndex);
        // A per-cell editor from the model takes precedence over the column and class defaults.
        if (cellValue != null && cellValue.m_editor != null) {
            return cellValue.m_editor;
        }
        return super.getCellEditor(rowIndex, columnIndex);
    }

    /**
     * Returns the appropriate renderer for the specified cell in the table.
     *
     * @param rowIndex the row of the cell which is to be rendered
     * @param columnIndex the col of the cell which is to be rendered
     *
     * @return the renderer used to paint this cell
     */
    public TableCellRenderer getCellRenderer(int rowIndex, int columnIndex) {
        CatalogRecordTableModel.CellValue cellValue =
            getCellValueAt(rowIndex, columnIndex);
        // A per-cell renderer from the model takes precedence over the column and class defaults.
        if (cellValue != null && cellValue.m_renderer != null) {
            return cellValue.m_renderer;
        }
        return super.getCellRenderer(rowIndex, columnIndex);
    }

    public Component prepareRenderer(TableCellRenderer renderer, int rowIndex,
        int columnIndex) {
        if (renderer == null) {
            return null;
        }
        boolean isSelected = false;
        boolean hasFocus = false;

        // get the cell style information associated with the specified row column
        CatalogRecordTableModel.CellValue cellValue =
            getCellValueAt(rowIndex, columnIndex);

        // Selection and focus are derived from the anchor cell only, not from the selection
        // ranges, so a spanning cell is drawn as one selected cell.
        int anchorRow = getSelectionModel().getAnchorSelectionIndex();
        int anchorColumn = getColumnModel().getSelectionModel().
            getAnchorSelectionIndex();
        if (cellValue != null && cellValue.m_columnCount > 1) {
            int startColumnIndex =
                convertColumnIndexToView(cellValue.m_columnStart);
            // A spanning cell covers view columns start through start + count - 1. With start 2
            // and count 3, the anchor counts as inside for columns 2, 3 and 4.
            int maxColumnIndex = startColumnIndex + cellValue.m_columnCount;
            if ((anchorRow == rowIndex) &&
                (anchorColumn >= startColumnIndex) &&
                (anchorColumn < maxColumnIndex)) {
                isSelected = true;

                // if the anchor selection is also the current cell, and the table
                // is the focus owner, then mark the cell as actively having focus
                if (isFocusOwner()) {
                    hasFocus = true;
                }
            }
        } else {
            if ((anchorRow == rowIndex) && (anchorColumn == columnIndex)) {
                isSelected = true;

                // if the anchor selection is also the current cell, and the table
                // is the focus owner, then mark the cell as actively having focus
                if (isFocusOwner()) {
                    hasFocus = true;
                }
            }
        }

        Object value = null;
        if (cellValue != null && cellValue.m_value != null) {
            value = cellValue.m_value;
        }
        // The renderer always receives a string; a missing cell value renders as an empty string.
        return renderer.getTableCellRendererComponent(this,
            value != null ? value.toString() : "",
            isSelected, hasFocus, rowIndex, columnIndex);
    }

    /**
     * Adds a new row before the selected row in the table.
     */
    public void addRowBefore() {
        addRowBefore(getSelectedRow());
    }

    /**
     * Adds a new row before the specified row in the table.
     *
     * @param rowIndex the row index
     */
    public void addRowBefore(int rowIndex) {
        // A row index of -1 (no selection) or a missing builder does nothing. getRowCount() itself
        // is accepted, so appendRow can add after the last row.
        if (rowIndex < 0 || rowIndex > getRowCount() || m_builder == null) {
            return;
        }
        m_builder.onAddRowBefore(rowIndex);
    }

    /**
     * Adds a new row after the selected row in the table.
     */
    public void addRowAfter() {
        addRowAfter(getSelectedRow());
    }

    /**
     * Adds a new row after the specified row in the table.
     *
     * @param rowIndex the row index
     */
    public void addRowAfter(int rowIndex) {
        if (rowIndex < 0 || rowIndex > getRowCount() || m_builder == null) {
            return;
        }
        m_builder.onAddRowAfter(rowIndex);
    }

    /**
     * Appends a new row after the last row in the table.
     */
    public void appendRow() {
        // Passes one past the last row index, which addRowAfter accepts.
        addRowAfter(getRowCount());
    }

    /**
     * Removes the selected row.
     */
    public void removeRow() {
        removeRow(getSelectedRow());
    }

    /**
     * Removes the specified row. If the removed row was the last one, the new last
     * row becomes the selected row.
     *
     * @param rowIndex the row index
     */
    public void removeRow(int rowIndex) {
        if (rowIndex < 0 || rowIndex > getRowCount() || m_builder == null) {
            return;
        }
        m_builder.onRemoveRow(rowIndex);

        // reselect after removal if the selection index is no longer valid
        if (rowIndex >= getRowCount()) {
            if (rowIndex > 0) {
                changeSelection(getRowCount() - 1, getSelectedColumn(),
                    false, false, false);
            } else {
                // no rows left - switch tables
                CatalogEditorUtilities.getEditor(this).
                    switchTablesIfPossible(CatalogEditor.SWITCHTO_FIXEDFIELDTABLE, CatalogEditor.SWITCHTO_LASTCELL);
            }
        }
    }

    /**
     * Expands the selected row.
     */
    public void expandRow() {
        expandRow(getSelectedRow());
    }

    /**
     * Expands the specified row.
     *
     * @param rowIndex the row index
     */
    public void expandRow(int rowIndex) {
        // Does nothing unless the ExpandableRows property is set.
        if (rowIndex < 0 || rowIndex > getRowCount() || m_builder == null ||
            !ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(this,
                "ExpandableRows"))) {
            return;
        }

        CatalogRecordTableModel tableModel = getTableModel();
        ExpandableTableNode node = tableModel.getNodeAt(rowIndex);
        // An already expanded node is left alone. The selected column reaches the builder as a
        // model index.
        if (node != null && !node.isExpanded()) {
            m_builder.onNodeExpanded(node, rowIndex,
                convertColumnIndexToModel(getSelectedColumn()));
        }
    }

    /**
     * Collapses the selected row.
     */
    public void collapseRow() {
        collapseRow(getSelectedRow());
    }

    /**
     * Collapses the specified row.
     *
     * @param rowIndex the row index
     */
    public void collapseRow(int rowIndex) {
        if (rowIndex < 0 || rowIndex > getRowCount() || m_builder == null ||
            !ObjectUtilities.asBoolean(CatalogEditorProperties.getProperty(this,
                "ExpandableRows"))) {
            return;
        }

        CatalogRecordTableModel tableModel = getTableModel();
        ExpandableTableNode node = tableModel.getNodeAt(rowIndex);
        if (node == null) {
            return;
        }

        // if the current row is already collapsed, collapse the parent instead
        if (!node.isExpanded()) {
            ExpandableTableNode parent = node.getParent();
            // Top-level nodes have the root as parent, and the root has no row of its own, so
            // collapsing stops there.
            if (parent == null || parent == tableModel.getRootNode()) {
                return;
            }
            int childIndex = parent.getChildIndex(node);
            if (childIndex < 0) {
                return;
            }

            // calculate the row containing the parent node
            for (int index = childIndex; index >= 0; index--) {
                // Walks back from the node over itself and each earlier sibling, each taking its
                // descendant count plus one rows, which lands on the parent's row. Example: parent
                // at row 10, child 0 at row 11 with two descendants at rows 12 and 13, child 1 at
                // row 14, and the node (child 2) at row 15. Subtracting 1, 1 and 3 from 15 gives
                // 10.
                rowIndex -= parent.getChild(index).getDescendantCount() + 1;
            }

            node = parent;
        }

        m_builder.onNodeCollapsed(node, rowIndex,
            convertColumnIndexToModel(getSelectedColumn()));
    }

    /**
     * Links the selected field.
     */
    public void linkRow() {
        // Only MARC builders support linking; for other builders the call does nothing.
        if (m_builder instanceof MarcRecordTableBuilder) {
            ((MarcRecordTableBuilder) m_builder).linkField(null);
        }
    }

    /**
     * Unlinks the selected field if it is linked.
     */
    public void unlinkRow() {
        if (m_builder instanceof MarcRecordTableBuilder) {
            ((MarcRecordTableBuilder) m_builder).unlinkField(null);
        }
    }

    /**
     * Returns the record element associated with the specified cell.
     *
     * @param rowIndex the row index
     * @param columnIndex the column index
     *
     * @return the record element
     */
    public CatalogRecordElement getRecordElement(int rowIndex, int columnIndex) {
        return getTableModel().
            getRecordElementAt(rowIndex, convertColumnIndexToModel(columnIndex));
    }

    /**
     * Returns the label associated with the specified record element.
     *
     * @param element the record element
     *
     * @return the label or <code>null</code> if there is no builder
     */
    public String getRecordElementLabel(CatalogRecordElement element) {
        return m_builder != null ? m_builder.getRecordElementLabel(element) : null;
    }

    /**
     * Returns the description associated with the specified record element.
     *
     * @param element the record element
     * @param offset the character offset passed on to the builder
     *
     * @return the description or <code>null</code> if there is no builder
     */
    public String getRecordElementDescription(CatalogRecordElement element,
        int offset) {
        return
            m_builder != null ?
            m_builder.getRecordElementDescription(element, offset) : null;
    }

    /**
     * Returns the help associated with the specified record element.
     *
     * @param element the record element
     * @param offset the character offset passed on to the builder
     *
     * @return the help text or <code>null</code> if there is no builder
     */
    public String getRecordElementHelp(CatalogRecordElement element,
        int offset) {
        return
            m_builder != null ?
            m_builder.getRecordElementHelp(element, offset) : null;
    }

    /**
     * Returns the popup menu associated with the specified cell position.
     *
     * @param rowIndex the row index
     * @param columnIndex the column index
     * @param offset the character offset within the cell value
     *
     * @return the popup menu or <code>null</code> if no popup menu is to be displayed
     */
    public JPopupMenu getCellPopupMenu(int rowIndex, int columnIndex, int offset) {
        // The column is converted to a model index before it reaches the builder.
        return
            m_builder != null ?
            m_builder.getCellPopupMenu(rowIndex, convertColumnIndexToModel(
                columnIndex), offset) : null;
    }

    /**
     * Creates and returns a default tooltip.
     *
     * @param rowIndex the row index
     * @param columnIndex the column index
     *
     * @return the tooltip
     */
    protected JToolTip createToolTip(int rowIndex, int columnIndex) {
        return
            columnIndex == LABEL_COLUMN ?
                // if we are over the label column create a tooltip with tab stops
            new TabbedToolTip(TOOLTIP_TAB_CHARACTERS) : super.createToolTip(
                rowIndex, columnIndex);
    }

    /**
     * Returns the cell style information for the specified cell.
     *
     * @param rowIndex the row index
     * @param columnIndex the column index
     *
     * @return the cell style information
     */
    private CatalogRecordTableModel.CellValue getCellValueAt(int rowIndex,
        int columnIndex) {
        return
            getTableModel().
                getCellValueAt(rowIndex, convertColumnIndexToModel(columnIndex));
    }

    /**
     * Installs keyboard actions.
     */
    private void installKeyboardActions() {
        ActionMap actionMap = getActionMap();
        if (actionMap == null) {
            return;
        }

        // These names are the standard Swing table action names, so these entries replace the look
        // and feel's default column moves, such as Tab, Shift+Tab, Home and End.
        actionMap.put(SELECT_LAST_COLUMN_BINDING,
            new SelectColumnAction(SelectColumnAction.SELECT_LAST_COLUMN));
        actionMap.put(SELECT_FIRST_COLUMN_BINDING,
            new SelectColumnAction(SelectColumnAction.SELECT_FIRST_COLUMN));
        actionMap.put(SELECT_NEXT_COLUMN_BINDING,
            new SelectColumnAction(SelectColumnAction.SELECT_NEXT_COLUMN));
        actionMap.put(SELECT_PREVIOUS_COLUMN_BINDING,
            new SelectColumnAction(SelectColumnAction.SELECT_PREVIOUS_COLUMN));
        actionMap.put(SELECT_NEXT_COLUMN_CELL_BINDING,
            new SelectColumnAction(SelectColumnAction.SELECT_NEXT_COLUMN_CELL));
        actionMap.put(SELECT_PREVIOUS_COLUMN_CELL_BINDING,
            new SelectColumnAction(SelectColumnAction.SELECT_PREVIOUS_COLUMN_CELL));

        // The row actions are bound in the ancestor map so they fire while a cell editor inside
        // the table has focus.
        InputMap inputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        if (inputMap == null) {
            return;
        }

        inputMap.put(ADD_ROW_BEFORE_ACCELERATOR, ADD_ROW_BEFORE_BINDING);
        actionMap.put(ADD_ROW_BEFORE_BINDING, new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                // Mutating actions are ignored in read-only mode; expand and collapse below stay
                // available.
                if (!isReadOnly()) {
                    onAddRowBefore(event);
                }
            }
        });

        inputMap.put(ADD_ROW_AFTER_ACCELERATOR, ADD_ROW_AFTER_BINDING);
        actionMap.put(ADD_ROW_AFTER_BINDING, new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                if (!isReadOnly()) {
                    onAddRowAfter(event);
                }
            }
        });

        inputMap.put(REMOVE_ROW_ACCELERATOR, REMOVE_ROW_BINDING);
        actionMap.put(REMOVE_ROW_BINDING, new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                if (!isReadOnly()) {
                    onRemoveRow(event);
                }
            }
        });

        inputMap.put(LINK_ROWS_ACCELERATOR, LINK_ROWS_BINDING);
        actionMap.put(LINK_ROWS_BINDING, new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                if (!isReadOnly()) {
                    onLinkRow(event);
                }
            }
        });

        inputMap.put(UNLINK_ROWS_ACCELERATOR, UNLINK_ROWS_BINDING);
        actionMap.put(UNLINK_ROWS_BINDING, new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                if (!isReadOnly()) {
                    onUnlinkRow(event);
                }
            }
        });

        inputMap.put(EXPAND_ROW_ACCELERATOR, EXPAND_ROW_BINDING);
        // The keypad key is bound as well as the main-keyboard key, for both expand and collapse.
        inputMap.put(EXPAND_ROW_ALT_ACCELERATOR, EXPAND_ROW_BINDING);
        actionMap.put(EXPAND_ROW_BINDING, new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                onExpandRow(event);
            }
        });

        inputMap.put(COLLAPSE_ROW_ACCELERATOR, COLLAPSE_ROW_BINDING);
        inputMap.put(COLLAPSE_ROW_ALT_ACCELERATOR, COLLAPSE_ROW_BINDING);
        actionMap.put(COLLAPSE_ROW_BINDING, new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                onCollapseRow(event);
            }
        });
    }

    /**
     * Uninstalls keyboard actions.
     */
    private void uninstallKeyboardActions() {
        ActionMap actionMap = getActionMap();
        if (actionMap == null) {
            return;
        }

        // Removing entries from this table's own map exposes any same-named actions in its parent
        // map again.
        actionMap.remove(SELECT_LAST_COLUMN_BINDING);
        actionMap.remove(SELECT_FIRST_COLUMN_BINDING);
        actionMap.remove(SELECT_NEXT_COLUMN_BINDING);
        actionMap.remove(SELECT_PREVIOUS_COLUMN_BINDING);
        actionMap.remove(SELECT_NEXT_COLUMN_CELL_BINDING);
        actionMap.remove(SELECT_PREVIOUS_COLUMN_CELL_BINDING);

        actionMap.remove(ADD_ROW_BEFORE_BINDING);
        actionMap.remove(ADD_ROW_AFTER_BINDING);
        actionMap.remove(REMOVE_ROW_BINDING);
        actionMap.remove(LINK_ROWS_BINDING);
        actionMap.remove(UNLINK_ROWS_BINDING);
        actionMap.remove(EXPAND_ROW_BINDING);
        actionMap.remove(COLLAPSE_ROW_BINDING);
    }

    /**
     * Processes an add row after keyboard action.
     *
     * @param event the keyboard event
     */
    private void onAddRowAfter(ActionEvent event) {
        addRowAfter();
    }

    /**
     * Processes an add row before keyboard action.
     *
     * @param event the keyboard event
     */
    private void onAddRowBefore(ActionEvent event) {
        addRowBefore();
    }

    /**
     * Processes a remove row keyboard action.
     *
     * @param event the keyboard event
     */
    private void onRemoveRow(ActionEvent event) {
        removeRow();
    }

    /**
     * Processes a expand row keyboard action.
     *
     * @param event the keyboard event
     */
    private void onExpandRow(ActionEvent event) {
        expandRow();
    }

    /**
     * Processes a collapse row keyboard action.
     *
     * @param event the keyboard event
     */
    private void onCollapseRow(ActionEvent event) {
        collapseRow();
    }

    /**
     * Processes a link row keyboard action.
     *
     * @param event the keyboard event
     */
    private void onLinkRow(ActionEvent event) {
        linkRow();
    }

    /**
     * Processes an unlink row keyboard action.
     *
     * @param event the keyboard event
     */
    private void onUnlinkRow(ActionEvent event) {
        unlinkRow();
    }

    /**
     * Sets the current cell.
     *
     * @param action 1 to move to the last cell of the table; any other value to
     *     move to the first value cell
     */
    @Override
    public void setCurrentCell(int action) {
        final int row;
        final int column;
        // Action 1 targets the last row and last view column; any other value targets the first
        // value cell.
        if (action == CatalogEditor.SWITCHTO_LASTCELL) {
            row = getRowCount() - 1;
            column = getColumnCount() - 1;
        } else {
            row = 0;
            column = 2;
        }
        // Deferred to the event queue so the selection change runs after events already pending.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                changeSelection(row, column, false, false, true);
            }
        });
    }

    /**
     * Switches tables on F6.
     *
     * @param stroke the key stroke
     * @param event the key event
     * @param condition the condition this is processed in
     * @param pressed true if the key is pressed
     *
     * @return true if stroke is consumed
     */
    @Override
    protected boolean processKeyBinding(KeyStroke stroke, KeyEvent event,
        int condition, boolean pressed) {
        // Normal bindings come first; F6 is handled only when nothing consumed it and the classic
        // look and feel is off.
        if (super.processKeyBinding(stroke, event, condition, pressed)) {
            return true;
        }
        if (!StationPreference.isVelsanixClassicLookAndFeel() &&
            stroke == KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0)) {
            CatalogEditorUtilities.getEditor(this).
                switchTablesIfPossible(CatalogEditor.SWITCHTO_FIXEDFIELDTABLE, CatalogEditor.SWITCHTO_PREVIOUS);
            return true;
        }
        return false;
    }

    /**
     * Cascades a tag or indicator change to the linked field, if any
     *
     * @param rowIndex the row index
     * @param columnIndex the column index
     * @param value the value
     * @param element the record element being changed
     */
    @Override
    protected void onEditingChange(int rowIndex, int columnIndex, String value,
        CatalogRecordElement element) {
        CatalogEditor editor = CatalogEditorUtilities.getEditor(this);
        if (editor == null) {
            return;
        }
        // The editor is notified first. The cascade below runs only in UTF8 mode with
        // paired_fields_global set to Y.
        editor.onEditingChange(this, rowIndex, columnIndex, value, element);

        // handle linked fields
        if (Clib.strEqual(StationPreference.getCharacterSet(), "UTF8") &&
            Clib.strEqual(
                ConfigLib.getSystem("paired_fields_global"), "Y") &&
            element instanceof CatalogRecordFieldElement) {
            CatalogRecordField field = ((CatalogRecordFieldElement) element).
                getField();

            switch (field.getLinkType()) {
                case 1:
                case 2:

                    // Only tag and indicator edits are mirrored to the linked field; other element
                    // edits leave it alone.
                    if (!(element instanceof MarcRecordFieldTag || 
                         element instanceof MarcRecordFieldIndicators) &&
                        !(element instanceof MarcRecordFieldIndicator)) {
                        break;
                    }
                    // cascade the value change to the corresponding cell in
                    // the linked field
                    CatalogRecordTableModel tableModel =
                            (CatalogRecordTableModel) getModel();
                    CatalogRecordField linked =
                            field.getLinked();
                    StringBuilder linkedIndicators = null;
                    boolean changed = true;
                    // Nothing is cascaded when the field has no linked partner.
                    if (linked != null) {
                        int linkedRow =
                            ((MarcRecordTableBuilder) m_builder).
                            getFieldRow(linked);
                        // row of the field being edited
                        int row =
                            ((MarcRecordTableBuilder) m_builder).
                            getFieldRow(field);
                        // Model column 1 is the first value column (view column 2), which holds
                        // the tag; indicator values use model column 2.
                        int col = 1;

                        CatalogRecordElement changedElement = linked.getTag();
                        if (element instanceof MarcRecordFieldIndicator) {
                            col++;

                            // Whether the linked field is expanded decides between updating one
                            // indicator row and rewriting the combined indicator string.
                            if (!tableModel.getNodeAt(linkedRow).isExpanded()) {

                                // Row is collapsed, modify the indicator string
                                String ind1Ind2 =
                                    ((MarcRecordDataField) linked).
                                    getIndicators().getValue();
                                // An empty value leaves the collapsed linked indicators untouched,
                                // since there is no character to copy; changed is false, so the
                                // final write below is skipped.
                                if (value == null
                                    || value.length() == 0) {
                                    changed = false;
                                }
                                // The copy happens only when the offset falls within the indicator
                                // string; with two indicators the offset must be 1 or 2.
                                if ((ind1Ind2.length() > 0) && ((rowIndex -
                                         row) <= ind1Ind2.length()) &&
                                         changed) {
                                    linkedIndicators = new StringBuilder(ind1Ind2);
                                    // Indicator rows follow their field's row, so rowIndex - row -
                                    // 1 is the indicator position. With the field at row 5 and the
                                    // edited indicator at row 7, the second character is replaced.
                                    // Only the first character of the new value is copied.
                                    linkedIndicators.setCharAt(rowIndex - row - 1,
                                        value.charAt(0));
                                    changedElement =
                                            ((MarcRecordDataField) linked).
                                            getIndicators();
                                }
                            } else {
                                // Row is expanded, cascade the value change to
                                // the indicator element
                                linkedRow = linkedRow + rowIndex - row;
                                changedElement =
                                    ((MarcRecordDataField) linked).
                                        getIndicator(rowIndex - row - 1);
                            }
                        } else if (element instanceof MarcRecordFieldIndicators) {
                            col++;
                            if (tableModel.getNodeAt(linkedRow).isExpanded()) {
                                // Row is expanded, cascade each character to
                                // its indicator element
                                int index = 0;
                                // Each character of the indicators string goes to the successive
                                // rows below the linked field, one per indicator. changed is set
                                // false, so once any character was written the combined write
                                // after the loop is skipped. With an empty value the loop does not
                                // run, changed stays true and the value goes to the linked field
                                // row.
                                for (; value != null && index < value.length();
                                        index++) {
                                    changed = false;
                                    linkedRow = linkedRow + 1;
                                    tableModel.setValueAt(Character.
                                            valueOf(value.charAt(index)),
                                        linkedRow, col, false);
                                    changedElement =
                                            ((MarcRecordDataField) linked).
                                            getIndicator(index);
                                    repaintElementCell(changedElement);
                                }
                            }
                        }
                        if (changed) {
                            // A rebuilt indicator string replaces the linked field's indicators;
                            // otherwise the edited value is written as is.
                            tableModel.setValueAt(linkedIndicators != null ?
                                    linkedIndicators.toString() :
                                    value, linkedRow, col, false);
                            repaintElementCell(changedElement);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cleanup() {
        super.cleanup();
        uninstallKeyboardActions();

        // After cleanup, the builder and renderer are null; the null checks in updateUI and the
        // row methods keep later calls from failing.
        m_rowHeaderRenderer = null;
        if (m_builder != null) {
            m_builder.cleanup();
            m_builder = null;
        }

        removeEditor();

        KeyboardFocusManager.getCurrentKeyboardFocusManager()
            .removeKeyEventPostProcessor(m_keyEventPostProcessor);

        m_cellEditorMouseAdapter = null;
        m_tableCellFocusMouseAdapter = null;
    }

    /**
     * Controls the display of unicode formatting characters.
     *
     * @param showFormattingChars turn "on" showing the characters
     */
    public void showUnicodeFormattingChars(boolean showFormattingChars) {
        if (m_builder != null) {
            m_builder.setShowUnicodeFormattingChars(showFormattingChars);
            // Repaints only a visible table; with no builder, the call does nothing.
            if (this.isVisible()) {
                this.repaint();
            }
        }
    }

    /**
     * Provides row header renderer
     */
    private static class RowHeaderRenderer extends DefaultTableCellRenderer {

        public RowHeaderRenderer() {
            initialize();
        }

        /**
         * {@inheritDoc}
         *
         * @param table {@inheritDoc}
         * @param value {@inheritDoc}
         * @param isSelected {@inheritDoc}
         * @param hasFocus {@inheritDoc}
         * @param rowIndex {@inheritDoc}
         * @param columnIndex {@inheritDoc}
         *
         * @return {@inheritDoc}
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int rowIndex, int columnIndex) {
            setText((value == null) ? "" : value.toString());

            // UTF code - whether the component orientation
            // is left or right-to-left depends on the system reading preference
            if (StationPreference.getLeftToRight()) {
                this.setComponentOrientation(
                    ComponentOrientation.LEFT_TO_RIGHT);
                this.setHorizontalAlignment(JLabel.LEFT);
            } else {
                this.setComponentOrientation(
                    ComponentOrientation.RIGHT_TO_LEFT);
                this.setHorizontalAlignment(JLabel.RIGHT);
            }

            return this;
        }

        /**
         * {@inheritDoc}
         */
        public void updateUI() {
            super.updateUI();
            initialize();
        }

        private void initialize() {
            // Takes the header colors, font and border from the look and feel so the row header
            // column matches the column header. updateUI reapplies them after a look-and-feel
            // change.
            setForeground(UIManager.getColor("TableHeader.foreground"));
            setBackground(UIManager.getColor("TableHeader.background"));
            setFont(UIManager.getFont("TableHeader.font"));
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        }
    }

    /**
     * Keyboard column moves that skip the header and label columns and, on tree rows, move by row
     * rather than by column.
     */
    private class SelectColumnAction extends AbstractAction {
        /** The constant SELECT_LAST_COLUMN. */
        public static final int SELECT_LAST_COLUMN          = 1;
        /** The constant SELECT_FIRST_COLUMN. */
        public static final int SELECT_FIRST_COLUMN         = 2;
        /** The constant SELECT_NEXT_COLUMN. */
        public static final int SELECT_NEXT_COLUMN          = 3;
        /** The constant SELECT_PREVIOUS_COLUMN. */
        public static final int SELECT_PREVIOUS_COLUMN      = 4;
        /** The constant SELECT_NEXT_COLUMN_CELL. */
        public static final int SELECT_NEXT_COLUMN_CELL     = 5;
        /** The constant SELECT_PREVIOUS_COLUMN_CELL. */
        public static final int SELECT_PREVIOUS_COLUMN_CELL = 6;

        private final int m_select;

        /**
         * Constructs a column selection action.
         *
         * @param select the kind of selection move
         */
        public SelectColumnAction(int select) {
            m_select = select;
        }

        /**
         * {@inheritDoc}
         *
         * @param event {@inheritDoc}
         */
        public void actionPerformed(ActionEvent event) {
            // clear the cell edit failed flag
            clearCellEditFailedFlag();

            // The edit-failed flag was cleared just above so that changeSelection does not refuse
            // the move.
            boolean switchTable = false;
            boolean isExpandedRow = false;
            int rowIndex = getSelectedRow();
            // Without a selected row, there is nothing to move from.
            if (rowIndex < 0) {
                return;
            }
            int columnIndex = getSelectedColumn();
            int newRow = rowIndex;
            int newColumn = -1;

            switch (m_select) {
                case SELECT_LAST_COLUMN:
                    newColumn = getColumnCount() - 1;
                    break;

                case SELECT_FIRST_COLUMN:
                    newColumn = LABEL_COLUMN + 1;
                    break;

                case SELECT_NEXT_COLUMN:
                    // Clamped to the last column. The previous-column move is clamped to the first
                    // value column and never reaches the label.
                    newColumn = Math.min(columnIndex + 1, getColumnCount() - 1);
                    break;

                case SELECT_PREVIOUS_COLUMN:
                    newColumn = Math.max(columnIndex - 1, LABEL_COLUMN + 1);
                    break;

                case SELECT_NEXT_COLUMN_CELL:
                    // If we're on a tree node row (a row that is expanded),
                    // and we're trying to jump to the next cell,
                    // we have to consider that the column index we are
                    // on isn't necessarily the same type of node as the
                    // next row
                    isExpandedRow = isExpandedRow(rowIndex);
                    newColumn = columnIndex + 1;
                    // On plain rows, the next column is used while it exists. On expanded or
                    // nested rows, the move always goes to the next row, because column meaning
                    // differs between rows.
                    if (newColumn < getColumnCount() && !isExpandedRow) {
                        break;
                    }

                    // otherwise, set new column to
                    // the first value column in the next row
                    newRow = rowIndex + 1;
                    // Passing the last row wraps to row 0 and asks the editor to move to another
                    // table; switchTable then prevents any selection change in this table.
                    if (newRow >= getRowCount()) {
                        newRow = 0;
                        switchTable = true;
                        CatalogEditorUtilities.getEditor(CatalogRecordTable.this).
                            switchTablesIfPossible(CatalogEditor.SWITCHTO_FIXEDFIELDTABLE, CatalogEditor.SWITCHTO_FIRSTCELL);
                    }
                    newColumn = LABEL_COLUMN + 1;
                    break;

                case SELECT_PREVIOUS_COLUMN_CELL:
                    // If we're on a tree node row (a row that is expanded),
                    // and we're trying to jump to the previous cell,
                    // we have to consider that the column index we are
                    // on isn't necessarily the same type of node as the
                    // previous row
                    isExpandedRow = isExpandedRow(rowIndex);
                    newColumn = columnIndex - 1;
                    if (newColumn > LABEL_COLUMN && !isExpandedRow) {
                        break;
                    }

                    // otherwise, set new column to
                    // to last column of the previous row
                    newRow = rowIndex - 1;
                    // Passing the first row wraps to the last row and asks the editor to move to
                    // another table; switchTable then prevents any selection change in this table.
                    if (newRow < 0) {
                        newRow = getRowCount() - 1;
                        switchTable = true;
                        CatalogEditorUtilities.getEditor(CatalogRecordTable.this).
                            switchTablesIfPossible(CatalogEditor.SWITCHTO_FIXEDFIELDTABLE, CatalogEditor.SWITCHTO_LASTCELL);
                    }
                    newColumn = getColumnCount() - 1;
                    break;
            }

            // No selection change happens when switching tables or when the target is the current
            // cell.
            if (!switchTable && newColumn >= 0 && newRow >= 0 &&
                (newRow != rowIndex || newColumn != columnIndex)) {
                // set the new column, based on the row
                if (isExpandedRow) {
                    // On tree rows, the target column is adjusted to the kind of element in the
                    // target row.
                    newColumn = getColumnForNode(newRow, newColumn);
                }

                changeSelection(newRow, newColumn, false, false);
            }
        }

        /**
         * Determines if the row at index is an expanded row or a nested row in
         * the tree table
         */
        private boolean isExpandedRow(int row) {
            boolean isExpandedRow = false;
            ExpandableTableNode node = getTableModel().getNodeAt(row);
            // A row counts as a tree row when its node is expanded or nested below level 1. A node
            // must exist for the row.
            if (node.isExpanded()) {
                isExpandedRow = true;
            } else {
                if (node.getLevel() > 1) {
                    isExpandedRow = true;
                }
            }
            return isExpandedRow;
        }

        /**
         * Determines the table column for the element the node
         * represents
         */
        private int getColumnForNode(int row, int column) {
            int ret = column;
            ExpandableTableNode node = getTableModel().getNodeAt(row);
            Object userObject = node.getValue();
            // View column 3 is used for indicators and 4 for subfields, positions and control
            // field contents; other elements keep the requested column.
            if (userObject instanceof MarcRecordFieldIndicator) {
                // it is an indicator
                ret = MarcRecordTableBuilder.INDICATORS_TABLE_COLUMN;
            } else if (userObject instanceof MarcRecordFieldSubField ||
                       userObject instanceof MarcRecordFieldPosition ||
                       userObject instanceof
                           MarcRecordControlFieldContents ||
                       userObject instanceof
                            MarcRecordFieldCodedSubField) {
                // subfields, positions and control field contents
                ret = MarcRecordTableBuilder.CONTENTS_TABLE_COLUMN;
            }
            return ret;
        }
    }
}
