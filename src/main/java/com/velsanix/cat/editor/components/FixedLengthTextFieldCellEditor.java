package com.velsanix.cat.editor.components;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Table cell editor that edits values with a {@link FixedLengthTextField}.
 */
public class FixedLengthTextFieldCellEditor extends TextFieldCellEditor
{
  private int m_initialEditorCaretMode;

  /**
   * Constructor.
   */
  public FixedLengthTextFieldCellEditor()
  {
    this( null, 0, 0 );
  }

  /**
   * Constructor.
   */
  public FixedLengthTextFieldCellEditor( int caretMode )
  {
    this( null, caretMode, 0 );
  }

  /**
   * Constructor.
   */
  public FixedLengthTextFieldCellEditor( int caretMode, int horizontalAlignment )
  {
    this( null, caretMode, horizontalAlignment );
  }

  /**
   * Constructor.
   */
  protected FixedLengthTextFieldCellEditor(
    FixedLengthEditor editor,
    int caretMode,
    int horizontalAlignment
    )
  {
    // The default editor is created before the superclass constructor runs, so createDefaultEditor
    // must be static. An editor passed in must implement FixedLengthEditor, because the fixed
    // length methods cast to it.
    super(
      editor != null ? editor : createDefaultEditor( caretMode, horizontalAlignment ),
      caretMode,
      horizontalAlignment
      );
    // Kept so every new edit starts in the mode chosen at construction, whatever mode the previous
    // edit ended in.
    m_initialEditorCaretMode = caretMode;
  }

  /**
   * Returns the editor component's fixed length.
   *
   * @return the editor component's fixed length.
   */
  public int getEditorFixedLength()
  {
    return ((FixedLengthEditor)getEditor()).getFixedLength();
  }

  /**
   * Sets the editor component's fixed length.
   *
   * @param fixedLength the editor component's fixed length.
   */
  public void setEditorFixedLength( int fixedLength )
  {
    ((FixedLengthEditor)getEditor()).setFixedLength( fixedLength );
  }

  /**
   * Returns the caret mode of the editor initially set up in the
   * constructor.
   *
   * @return the caret mode of the editor initially set up in the
   * constructor.
   */
  public int getInitialEditorCaretMode()
  {
    return m_initialEditorCaretMode;
  }

  /**
   * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(
   *  JTable,
   *  Object,
   *  boolean,
   *  int,
   *  int)
   */
  public Component getTableCellEditorComponent(
    JTable table,
    Object value,
    boolean isSelected,
    int row,
    int column
    )
  {
    // Any limit left from the previous cell is cleared before the superclass loads the new value,
    // so the value is loaded while the limit is 0.
    setEditorFixedLength( 0 );
    Component editorComponent = super.getTableCellEditorComponent(
      table,
      value,
      isSelected,
      row,
      column
      );
    // Each edit starts with the caret at the start of the text and in the initial caret mode.
    setEditorCaretPosition( 0 );
    setEditorCaretMode( getInitialEditorCaretMode() );
    return editorComponent;
  }

  /**
   * Creates and returns a default FixedLengthTextFieldEditor.
   *
   * @param caretMode the caret mode.
   * @param horizontalAlignment horizontal alignment of the text in the
   * returned text field editor.
   */
  protected static Editor createDefaultEditor( int caretMode, int horizontalAlignment )
  {
    return new FixedLengthTextFieldEditor( caretMode, horizontalAlignment );
  }

  /**
   * An interface implemented by components that can hold a limited number
   * of characters.
   */
  public interface FixedLengthEditor extends Editor
  {
    /**
     * Returns the maximum number of characters that this editor
     * can contain.
     *
     * @return the maximum number of characters that this editor
     * can contain.
     */
    public int getFixedLength();
    /**
     * Sets the maximum number of characters this editor is allowed to
     * contain before rejecting new input.
     *
     * @param fixedLength maximum number of characters expected to fit
     * in this editor.
     */
    public void setFixedLength( int fixedLength );
  }

  /**
   * FixedLengthEditor implementation that uses FixedLengthTextField
   * to validate input.
   */
  protected static class FixedLengthTextFieldEditor extends OverstrikeTextFieldEditor
    implements FixedLengthEditor
  {
    /**
     * Constructor.
     */
    public FixedLengthTextFieldEditor()
    {
      this( 0, 0 );
    }

    /**
     * Constructor.
     */
    public FixedLengthTextFieldEditor( int caretMode )
    {
      this( caretMode, 0 );
    }

    /**
     * Constructor.
     */
    public FixedLengthTextFieldEditor( int caretMode, int horizontalAlignment )
    {
      // The field starts with no text and no limit. Limits are set later through setFixedLength.
      this( new FixedLengthTextField( null, 0, 0, caretMode, horizontalAlignment ) );
    }

    /**
     * Constructor. This constructor is for subclasses that supply their own
     * FixedLengthTextField subclasses.
     */
    protected FixedLengthTextFieldEditor( FixedLengthTextField field )
    {
      super( field );
    }

    /**
     * @see FixedLengthTextFieldCellEditor.FixedLengthEditor#getFixedLength()
     */
    public int getFixedLength()
    {
      // Assumes the editor component is the FixedLengthTextField given to the constructor.
      return ((FixedLengthTextField)getEditorComponent()).getFixedLength();
    }

    /**
     * @see FixedLengthTextFieldCellEditor.FixedLengthEditor#setFixedLength(int)
     */
    public void setFixedLength( int fixedLength )
    {
      ((FixedLengthTextField)getEditorComponent()).setFixedLength( fixedLength );
    }
  }
}
