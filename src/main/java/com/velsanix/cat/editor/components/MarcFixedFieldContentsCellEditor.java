package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.CatalogEditorTable;
import com.velsanix.cat.editor.CatalogRecordTable;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.CatalogRecordField;
import com.velsanix.hatwrapper.record.MarcRecordFixedControlField;
import com.velsanix.hatwrapper.record.MarcRecordFixedControlFieldContents;
import com.velsanix.hatwrapper.record.util.MarcRecordUtilities;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Edits MARC fixed control field contents through one FixedFieldDocument, whose fixed length is
 * reset for each cell.
 */
public class MarcFixedFieldContentsCellEditor
  extends FixedLengthTextFieldCellEditor
{
  private static final String FIXED_FIELD_006 = "006";
  private static final String FIXED_FIELD_007 = "007";
  private static final String MATERIAL_TYPE_MOVIE = "m";
  /**
   * Inclusive range, six positions, filled with DATE_UNKNOWN_CHAR only when the 007 type code is
   * MATERIAL_TYPE_MOVIE.
   */
  private static final int POSITION_FILM_INSPECTION_DATE_BEGIN = 17;
  private static final int POSITION_FILM_INSPECTION_DATE_END = 22;
  private static final char DATE_UNKNOWN_CHAR = '-';
  private static final char IGNORED_POSITION_CHAR = '*';
  private static final char NO_ATTEMPT_TO_CODE_CHAR = '|';
  private static final int POSITION_02_UNDEFINED = 2;

  /**
   * One document is shared by every cell this editor edits. It is null after cleanup, which makes
   * getTableCellEditorComponent skip setFieldInfo.
   */
  private FixedFieldDocument fixedFieldDocument = null;

  /**
   * Constructor.
   */

  public MarcFixedFieldContentsCellEditor()
  {
    this(null);
  }

  protected MarcFixedFieldContentsCellEditor(
      FixedLengthEditor editor)
  {
    super(editor, CARET_MODE_OVERSTRIKE, 0);
    // Replacing the text field's document routes all typed and set text through
    // FixedFieldDocument.insertString.
    this.fixedFieldDocument = new FixedFieldDocument((String)null);
    ((JTextField)getEditor().getEditorComponent()).setDocument(
      this.fixedFieldDocument);
  }

  @Override public Component getTableCellEditorComponent(
      JTable table,
      Object value,
      boolean isSelected,
      int row,
      int column)
  {
    // Get the record element represented by this cell, if any.
    CatalogRecordElement element =
      ((CatalogEditorTable)table).getRecordElement(row, column);
    if (!(element instanceof MarcRecordFixedControlFieldContents))
    {
      // Non-fixed fields need no fixed text field editor.
      return null;
    }

    Component component = super.getTableCellEditorComponent(table, value,
      isSelected, row, column);

    // Set up the fixed field document object with the field information.
    CatalogRecordField field = ((MarcRecordFixedControlFieldContents)element)
      .getField();
    // Assumes super returns a TextFieldCellEditor.Editor; the cast fails otherwise.
    if ((component != null) && (this.fixedFieldDocument != null))
    {
      Object editorComponent = ((TextFieldCellEditor.Editor)component)
        .getEditorComponent();
      this.fixedFieldDocument.setFieldInfo((JTextComponent)editorComponent,
        (CatalogRecordTable)table, field, row, column);
    }

    // Set up the editor fixed length.
    setEditorFixedLength(MarcRecordUtilities.getFixedFieldLength(
      (MarcRecordFixedControlField)field));

    return component;
  }

  /**
   * Release any resources held by this cell editor.
   */
  @Override public void cleanup()
  {
    super.cleanup();

    // Release any resources held by the document.
    if (this.fixedFieldDocument != null)
    {
      this.fixedFieldDocument.cleanup();
      this.fixedFieldDocument = null;
    }
  }

  /**
   * Guards position 0 of 006 and 007 fields. For 007, the character at position 0 decides the
   * field length.
   */
  private class FixedFieldDocument extends FixedLengthTextField.FixedLengthDocument
  {
    private String fieldTag = null;
    private MarcRecordFixedControlFieldContents element = null;
    private CatalogRecordField field = null;
    /**
     * Last accepted position-0 character. It is put back when a one-character entry at offset 0 is
     * refused, and stays null until first set.
     */
    private String oldDependency = null;
    private JTextComponent textField = null;

    /**
     * Constructor which specifies the initial text.
     *
     * @param text the text data
     */

    public FixedFieldDocument(String text)
    {
      this(text, 0);
    }

    /**
     * Constructor which specifies the fixed length.
     *
     * @param fixedLength the fixed token length in characters
     */

    public FixedFieldDocument(int fixedLength)
    {
      this((String)null, fixedLength);
    }

    /**
     * Full constructor.
     *
     * @param text        the text data
     * @param fixedLength the fixed token length in characters
     */

    public FixedFieldDocument(String text, int fixedLength)
    {
      this(createContent(text), fixedLength);
    }

    /**
     * Full constructor.
     *
     * @param content     the text data
     * @param fixedLength the fixed token length in characters
     */

    public FixedFieldDocument(AbstractDocument.Content content, int fixedLength)
    {
      super(content, fixedLength);
    }

    /**
     * Set field information needed to correctly parse the fixed-length MARC
     * field contents.
     */

    public void setFieldInfo(
        JTextComponent text,
        CatalogRecordTable table,
        CatalogRecordField field,
        int row,
        int column)
    {
      // Tag, field and text component are replaced for every cell. element keeps the previous
      // cell's value when the new element is not fixed contents.
      this.textField = text;
      this.fieldTag = field.getTag().getValue();
      this.field = field;

      if (table != null)
      {
        CatalogRecordElement element = table.getRecordElement(row, column);
        if ((element != null)
            && (element instanceof MarcRecordFixedControlFieldContents))
        {
          this.element = (MarcRecordFixedControlFieldContents)element;
        }
      }
    }

    /**
     * Inserts some content into the document. For 006 and 007 fields the
     * first position is treated specially; a 007 type code also rebuilds
     * the contents to the length that type requires.
     *
     * @param offset the starting offset >= 0
     * @param str    the string content to insert
     * @param a      the attributes for the inserted content
     * @exception BadLocationException thrown if the where or length is an
     *            invalid location in the document
     */

    @Override public void insertString(
        int offset,
        String str,
        AttributeSet a)
        throws BadLocationException
    {
      boolean accepted = true;
      // For 006, one typed character at offset 0 is refused: the previous character is reinserted,
      // the caret stays and error feedback is given. A longer string at offset 0 is accepted and
      // its first character remembered.
      if ((this.fieldTag != null) && this.fieldTag.equals(FIXED_FIELD_006))
      {
        if ((offset == 0) && (str.length() == 1))
        {
          accepted = false;
          super.insertString(offset, this.oldDependency, a);
        }
        else if ((offset == 0) && (str.length() > 1))
        {
          this.oldDependency = str.substring(0, 1);
          super.insertString(offset, str, a);
        }
        else
        {
          accepted = true;
          super.insertString(offset, str, a);
        }

        // Move the cursor to the next valid insertion position.
        if (this.textField != null)
        {
          if (accepted)
          {
            this.textField.setCaretPosition(offset + 1);
          }
          else
          {
            this.textField.setCaretPosition(offset);
            UIManager.getLookAndFeel().provideErrorFeedback(this.textField);
          }
        }
      }
      else if ((this.fieldTag != null) && this.fieldTag.equals(FIXED_FIELD_007))
      {
        if ((offset == 0) && (str.length() == 1))
        {
          accepted = true;
          // Length this 007 type code requires; 0 means the code is refused.
          int fixedLength = MarcRecordUtilities.getFixedFieldLength(
            (MarcRecordFixedControlField)this.field, str);
          if (fixedLength != 0)
          {
            this.oldDependency = str;

            // Rebuilds the whole field from the code. Code "m" with length 23 gives "m|*",
            // fourteen '|' at positions 3–16, then "------" at 17–22.
            setFixedLength(fixedLength);
            StringBuffer buffer = new StringBuffer(fixedLength);
            buffer.append(str);
            int position = 1;
            while (position < fixedLength)
            {
              if (position == POSITION_02_UNDEFINED)
              {
                buffer.append(IGNORED_POSITION_CHAR);
              }
              else
              {
                if (str.equals(MATERIAL_TYPE_MOVIE)
                    && (position >= POSITION_FILM_INSPECTION_DATE_BEGIN)
                    && (position <= POSITION_FILM_INSPECTION_DATE_END))
                {
                  buffer.append(DATE_UNKNOWN_CHAR);
                }
                else
                {
                  buffer.append(NO_ATTEMPT_TO_CODE_CHAR);
                }
              }
              position++;
            }
            String newStr = buffer.toString();
            // The old text is removed first, so the result is exactly the rebuilt string rather
            // than something added to the old contents.
            super.remove(offset, getLength());
            super.insertString(offset, newStr, a);
          }

          else
          {
            // An unknown 007 type code keeps the previous one.
            accepted = false;
            super.insertString(offset, this.oldDependency, a);
          }

          // Move the cursor to the next valid insertion position.
          if (this.textField != null)
          {
            if (accepted)
            {
              this.textField.setCaretPosition(offset + 1);
            }
            else
            {
              this.textField.setCaretPosition(offset);
              UIManager.getLookAndFeel().provideErrorFeedback(this.textField);
            }
          }
        }
        else if ((offset == 0) && (str.length() > 1))
        {
          this.oldDependency = str.substring(0, 1);
          super.insertString(offset, str, a);
        }
        else
        {
          super.insertString(offset, str, a);
        }
      }
      else
      {
        // Other tags insert unchanged but still record the first character.
        this.oldDependency = str.substring(0, 1);
        super.insertString(offset, str, a);
      }
    }
  }
}
