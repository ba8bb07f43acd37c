package com.velsanix.cat.editor.event;

import com.velsanix.cat.editor.CatalogEditor;
import com.velsanix.cat.editor.CatalogEditorTable;
import com.velsanix.hatwrapper.record.CatalogRecordElement;

import java.util.EventObject;

/**
 * This class encapsulates data describing a change to an element of a
 * catalog record in a catalog editor.
 *
 */
public class CatalogEditorEvent
    extends EventObject
{
    //
    // Fields
    //

    /** row */
    private final int m_row;

    /** column */
    private final int m_column;

    /** value */
    private final String m_value;

    /**
     * May be null; only the element is checked.
     */
    private final CatalogEditorTable m_table;

    /** Record element. */
    private final CatalogRecordElement m_element;

    //
    // Constructors
    //

    /**
     * Constructs a catalog editor event with the specified parameters.
     * <p>
     * <b>Note:</b>
     * The <code>value</code> parameter is allowed to be <code>null</code>.
     *
     * @param editor
     * @param table
     * @param row
     * @param column
     * @param value
     * @param element                   use to retrieve field data
     */
    public CatalogEditorEvent(CatalogEditor editor,
                              CatalogEditorTable table,
                              int row,
                              int column,
                              String value,
                              CatalogRecordElement element)
    {
        // The editor becomes the event source. EventObject throws IllegalArgumentException if it
        // is null.
        super(editor);
        // The element is the only argument this constructor checks. The table and value may be
        // null.
        if (element == null)
        {
            throw new IllegalArgumentException("element is null");
        }

        m_table   = table;
        m_row     = row;
        m_column  = column;
        m_value   = value;
        m_element = element;
    } // <init>(CatalogEditor, CatalogEditorTable, int, int, String, CatalogRecordElement)

    //
    // Public methods
    //

    /**
     * Returns the row.
     */
    public int getRow()
    {
        return m_row;
    } // getRow():int

    /**
     * Returns the column.
     */
    public int getColumn()
    {
        return m_column;
    } // getColumn():int

    /**
     * Returns the value.
     */
    public String getValue()
    {
        return m_value;
    } // getValue():String

    public CatalogEditorTable getTable()
    {
        return m_table;
    } // getTable():CatalogEditorTable

    /**
     * Returns the field that contains the changes.
     */
    public CatalogRecordElement getElement()
    {
        return m_element;
    } // getElement():CatalogRecordElement

    /**
     * Returns the catalog editor object of this event.
     */
    public CatalogEditor getEditor()
    {
        // The cast always succeeds, because the constructor only accepts a CatalogEditor as the
        // source.
        return (CatalogEditor)getSource();
    } // getEditor():CatalogEditor

} // class CatalogEditorEvent
