/*
 * Backs catalog record tables whose cells hold either plain objects or CellValue wrappers carrying
 * a value, optional editor and renderer, a column span and flags. Reads and writes go through
 * getRawValueAt and setRawValueAt, which check bounds before reaching the inherited storage. The
 * public getters and setters unwrap a CellValue, and when its value is a CatalogRecordElement they
 * read or write through that element. Expanding or collapsing a node is forwarded to the
 * CatalogRecordTableBuilder that the package attaches with setBuilder.
 */
package com.velsanix.cat.editor;

import com.velsanix.cat.editor.builder.CatalogRecordTableBuilder;
import com.velsanix.cat.shared.exptable.ExpandableTableModel;
import com.velsanix.cat.shared.exptable.ExpandableTableNode;
import com.velsanix.hatwrapper.record.CatalogRecordElement;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * <b><code>CatalogRecordTableModel</code></b> packages additional information
 * to CatalogRecord tables.
 * 
 * @see CatalogRecordTableBuilder
 * 
 */
public class CatalogRecordTableModel extends ExpandableTableModel implements CatalogEditorTableModel
  {
    /**
     * Cell value structure and related constants.
     */
    public static class CellValue
      {
        /**
         * Indicates that the cell is read-only.
         */
        public static final int READONLY = 1;

        /**
         * The value.
         */
        public Object m_value;

        /**
         * Perhaps a specific editor to use.
         */
        public TableCellEditor m_editor;

        /**
         * Perhaps a specific renderer to use.
         */
        public TableCellRenderer m_renderer;

        /**
         * Column position of this start cell.
         */
        public int m_columnStart;

        /**
         * The column count associated with this cell. This value combined with the m_columnStart field is useful, for
         * example, for two-column field editors.
         */
        public int m_columnCount;

        /**
         * Control flags.
         */
        public int m_flags;

        /**
         * Constructor.
         */
        public CellValue()
          {
            // The no-argument form leaves the value null, starts at column -1, spans one column
            // and has no flags, so isCellEditable reports such a cell as not editable until a
            // value is set.
            this(null, null, null, -1, 1, 0);
          }

        /**
         * Constructor.
         */
        public CellValue(Object i_value)
          {
            this(i_value, null, null, -1, 1, 0);
          }

        /**
         * Constructor.
         */
        public CellValue(Object i_value, int iFlags)
          {
            this(i_value, null, null, -1, 1, iFlags);
          }

        /**
         * Constructor.
         */
        public CellValue(Object i_value, int i_columnStart, int i_columnCount)
          {
            this(i_value, null, null, i_columnStart, i_columnCount, 0);
          }

        /**
         * Constructor.
         */
        public CellValue(Object i_value, int i_columnStart, int i_columnCount, int iFlags)
          {
            this(i_value, null, null, i_columnStart, i_columnCount, iFlags);
          }

        /**
         * Constructor.
         */
        public CellValue(Object i_value, TableCellEditor i_editor, TableCellRenderer i_renderer)
          {
            this(i_value, i_editor, i_renderer, -1, 1, 0);
          }

        /**
         * Constructor.
         */
        public CellValue(Object i_value, TableCellEditor i_editor, TableCellRenderer i_renderer, int iFlags)
          {
            this(i_value, i_editor, i_renderer, -1, 1, iFlags);
          }


        /**
         * Constructor.
         */
        public CellValue(Object i_value, TableCellEditor i_editor, TableCellRenderer i_renderer, int i_columnStart, int i_columnCount, int iFlags)
          {
            m_value = i_value;
            m_editor = i_editor;
            m_renderer = i_renderer;
            m_columnStart = i_columnStart;
            m_columnCount = i_columnCount;
            m_flags = iFlags;
          }

      }


    // vars
    private CatalogRecordTableBuilder m_builder;



    /**
     * Constructor.
     */
    public CatalogRecordTableModel()
      {
        super();
      }



    /*
     * Table model methods.
     */
    public String getColumnName(int column)
      {
        // Out-of-range columns yield an empty name instead of reaching the inherited lookup.
        if (column < 0 || column >= getColumnCount())
            return "";

        return super.getColumnName(column);
      }

    public boolean isCellEditable(int row, int column)
      {
        CellValue cell = getCellValueAt(row, column);

        // A cell is editable only if it is a CellValue with a non-null value and the READONLY bit
        // clear; for example m_flags = 1 gives 1 & 1 = 1, so the cell is read-only, while a plain
        // stored object is never editable.
        return ((cell != null) && (cell.m_value != null) && (cell.m_flags & CellValue.READONLY) == 0);
      }

    public Object getValueAt(int row, int column)
      {
        Object data = getRawValueAt(row, column);

        if (!(data instanceof CellValue))
            return data;

        CellValue value = (CellValue)data;

        // A record element is shown by its getValue() result, so the table sees the element's
        // value rather than the element object.
        if (value.m_value instanceof CatalogRecordElement)
            return ((CatalogRecordElement)value.m_value).getValue();

        return value.m_value;
      }

    public void setValueAt(Object o, int row, int column)
      {
        // The three-argument form always asks for notification.
        setValueAt(o, row, column, true);
      }

    public void setValueAt(Object o, int row, int column, boolean notifyListeners)
      {
        Object data = getRawValueAt(row, column);

        // Not a CellValue: store the value directly.
        if (!(data instanceof CellValue))
          {
            // Plain cells are replaced through the bounds-checked raw setter, so an out-of-range
            // row or column throws IllegalArgumentException here; this branch fires no
            // cell-updated event of its own.
            setRawValueAt(o, row, column);
          }
        else
          {
            // For a CellValue the wrapper stays in place: a record element receives the new value
            // as a string (null stays null) together with the notify flag, and any other content
            // simply replaces m_value.
            CellValue cell = (CellValue)data;

            // Pass it to the record element for processing
            if (cell.m_value instanceof CatalogRecordElement)
                ((CatalogRecordElement)cell.m_value).setValue((o != null) ? o.toString() : null, notifyListeners);
            else
                cell.m_value = o;

            // fire
            if (notifyListeners)
                fireTableCellUpdated(row, column);
          }
      }



    /*
     * Additional methods.
     */
    /**
     * Clear the value at the specified location
     */
    public void clearValueAt(int row, int column)
      {
        // Clearing the value ourselves. This is a non-synchronized
        // operation.
        setRawValueAt(null, row, column);
      }


    /**
     * Returns the CellValue if it matches, or null if it doesn't.
     */
    public CatalogRecordTableModel.CellValue getCellValueAt(int row, int column)
      {
        Object data = getRawValueAt(row, column);

        return (data instanceof CellValue) ? (CellValue)data : null;
      }

    public void setCellValueAt(CatalogRecordTableModel.CellValue cell, int row, int column)
      {
        // Replaces whatever is stored, so a plain value can become a CellValue and the reverse;
        // bounds are checked by setRawValueAt.
        setRawValueAt(cell, row, column);
      }


    public CatalogRecordElement getRecordElementAt(int row, int column)
      {
        CellValue value = getCellValueAt(row, column);

        // Null when no CellValue is stored there or when its value is not a record element.
        return ((value != null) && (value.m_value instanceof CatalogRecordElement)) ? (CatalogRecordElement)value.m_value : null;
      }



    /*
     * Expandable table model interface implementation.
     */
    protected void expandNode(ExpandableTableNode node, int row, int level)
      {
        // Without a builder, expanding and collapsing do nothing beyond the inherited handling.
        if (m_builder != null)
            m_builder.onNodeExpanded(node, row, level);
      }

    protected void collapseNode(ExpandableTableNode node, int row, int level)
      {
        if (m_builder != null)
            m_builder.onNodeCollapsed(node, row, level);
      }



    /*
     * Package internal methods.
     */
    CatalogRecordTableBuilder getBuilder()
      {
        return m_builder;
      }

    void setBuilder(CatalogRecordTableBuilder i_builder)
      {
        m_builder = i_builder;
      }

    Object getRawValueAt(int row, int column)
      {
        // Out-of-range coordinates read as null instead of reaching the inherited storage, so
        // getValueAt, getCellValueAt and isCellEditable treat them as empty, non-editable cells.
        return ((row < 0) || (row >= getRowCount()) || (column < 0) || (column >= getColumnCount())) ? null : super.getValueAt(row, column);
      }

    void setRawValueAt(Object value, int row, int column)
      {
        // Writes, unlike reads, reject an out-of-range position with an exception.
        if ((row < 0) || (row >= getRowCount()) || (column < 0) || (column >= getColumnCount()))
            throw new IllegalArgumentException("row and/or column illegal");

        super.setValueAt(value, row, column);
      }

  }
