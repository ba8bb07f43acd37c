package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.CatalogEditorTable;
import com.velsanix.cat.editor.policy.MarcRecordPolicy;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.MarcRecord;
import com.velsanix.hatwrapper.record.MarcRecordField;
import com.velsanix.hatwrapper.record.MarcRecordFieldCodedSubField;
import com.velsanix.hatwrapper.record.util.MarcRecordUtilities;

import java.awt.Component;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Cell editor component for coded MARC sub-fields.
 */
public class MarcCodedSubFieldCellEditor extends LabeledValueComboBoxCellEditor
{
  /**
   * Kept so cleanup can detach the same listener that the constructor added. It is set to null
   * afterwards, so a second cleanup does nothing.
   */
  CodedPopupMenuListener m_popupMenuListener;

  /**
   * Default constructor.
   */
  public MarcCodedSubFieldCellEditor()
  {
    // ID length 4 is the default that every constructor without an idlength argument passes on.
    this((MarcCodedSubFieldCellEditorComboBox)null, false, 4);
  }

  /**
   * Constructor which specifies whether the editor is read-only or not.
   *
   * @param readOnly true if the table cell editor is read-only, false
   *                 otherwise
   */
  public MarcCodedSubFieldCellEditor(boolean readOnly)
  {
    this((MarcCodedSubFieldCellEditorComboBox)null, readOnly, 4);
  }

  /**
   * Constructor which specifies the sub-field code length (i.e. the
   * number of characters after the sub-field delimiter).
   *
   * @param idlength the MARC sub-field code length
   */
  public MarcCodedSubFieldCellEditor(int idlength)
  {
    this((MarcCodedSubFieldCellEditorComboBox)null, false, idlength);
  }

  /**
   * Constructor which specifies whether the editor is read-only or not
   * and specifies the sub-field code length (i.e. the number of characters
   * after the sub-field delimiter).
   *
   * @param readOnly true if the table cell editor is read-only, false
   *                 otherwise
   * @param idlength the MARC sub-field code length
   */
  public MarcCodedSubFieldCellEditor(boolean readOnly, int idlength)
  {
    this((MarcCodedSubFieldCellEditorComboBox)null, readOnly, idlength);
  }

  /**
   * Full constructor.
   *
   * @param editor   the combo box component
   * @param readOnly true if the table cell editor is read-only, false
   *                 otherwise
   * @param idlength the MARC sub-field code length
   */
  protected MarcCodedSubFieldCellEditor(
    MarcCodedSubFieldCellEditorComboBox editor,
    boolean readOnly,
    int idlength)
  {
    // A null editor is replaced before super runs, so getEditor() is never null below. The cast
    // holds only while createDefaultEditor returns a MarcCodedSubFieldCellEditorComboBox.
    super(
      (editor != null)
        ? editor
        : (MarcCodedSubFieldCellEditorComboBox)createDefaultEditor(readOnly,
          idlength),
        readOnly, idlength);

    // Stop editing whenever the drop-down closes.
    m_popupMenuListener = new CodedPopupMenuListener();
    // Registered after super so that it attaches to the combo box the superclass holds.
    getEditor().addPopupMenuListener(m_popupMenuListener);
  }

  /**
   * Return the component for editing the specified cell.
   *
   * @param  table      the <code>JTable</code> requesting the component
   * @param  value      the value of the cell to be edited
   * @param  isSelected flag to indicate whether the cell is selected
   * @param  row        the row of the cell being edited
   * @param  column     the column of the cell being edited
   * @return the component for editing the specified cell
   */
  @Override public Component getTableCellEditorComponent(
    JTable table,
    Object value,
    boolean isSelected,
    int row,
    int column)
  {
    // Get the record element represented by this cell, if any.
    CatalogRecordElement element = ((CatalogEditorTable)table).getRecordElement(
      row, column);
    // Returning null gives the table no editor component for this cell.
    if (!(element instanceof MarcRecordFieldCodedSubField))
    {
      // Non-coded sub-fields need no editor model.
      return null;
    }
    MarcRecordFieldCodedSubField codedField = (MarcRecordFieldCodedSubField)element;
    if (codedField.getElementCount() > 0)
    {
      // Sub-fields that already hold elements are not edited here.
      return null;
    }

    // Initialize the editor model with all of the sub-field IDs available
    // for the parent field.
    MarcRecordField field = (MarcRecordField)codedField.getField();
    MarcRecord record = (MarcRecord)element.getRecord();
    char delimiter = MarcRecordUtilities.getSubFieldDelimiter(record);
    // The ID length comes from the record's MARC standard on every call, not from the length given
    // at construction.
    int idlength = record.getMarcStandard().getSubFieldIdentifierLength();
    MarcRecordPolicy policy
      = (MarcRecordPolicy)((CatalogEditorTable)table).getRecordPolicy();
    final MarcCodedSubFieldCellEditorComboBox
      editor = (MarcCodedSubFieldCellEditorComboBox)getEditor();
    // With excludeIfSet false, every code the policy lists for this tag is offered, even codes
    // already in use. Setting a new model drops the previous cell's choices.
    editor.setModel(MarcCodedSubFieldCellEditorComboBox.createModel(policy,
        field.getTag().getValue(), delimiter, idlength, false));
    // Deferred until this call has returned and the table has installed the component, so the
    // popup opens on a component that is already in place.
    SwingUtilities.invokeLater(new Runnable()
      {
        @Override public void run()
        {
          if (editor.getItemCount() > 1)
          {
            // Closing this popup reaches CodedPopupMenuListener, which stops editing with the
            // chosen item.
            editor.showPopup();
          }
          else
          {
            // With at most one item there is nothing to choose, so stop
            // the cell editor.
            stopCellEditing();
          }
        }
      }
    );

    // The model set above is already in place when the superclass prepares the component.
    return super.getTableCellEditorComponent(table, value, isSelected, row,
      column);
  }

  /**
   * Release any resources held by this cell editor's component.
   */
  @Override public void cleanup()
  {
    // Remove the popup menu listener while the superclass still holds the combo box.
    if (m_popupMenuListener != null)
    {
      getEditor().removePopupMenuListener(m_popupMenuListener);
      m_popupMenuListener = null;
    }

    super.cleanup();
  }

  /**
   * Creates the default editor component.
   */
  protected static JComboBox createDefaultEditor(
    boolean readOnly,
    int idlength)
  {
    // The constructor casts this result to MarcCodedSubFieldCellEditorComboBox, so the type must
    // stay.
    return new MarcCodedSubFieldCellEditorComboBox(readOnly, idlength);
  }

  /**
   * A listener that stops cell editing when the combo box drop-down
   * becomes invisible.
   */
  protected class CodedPopupMenuListener
    implements PopupMenuListener
  {
    /**
     * Nothing happens on cancel; editing stops only in popupMenuWillBecomeInvisible.
     */
    @Override public void popupMenuCanceled(PopupMenuEvent event)
    {
    }

    /**
     * Runs on every close, with or without a new selection, so each hide of the drop-down ends the
     * edit.
     */
    @Override public void popupMenuWillBecomeInvisible(PopupMenuEvent event)
    {
      // Tell the cell editor to stop so we can store the candidate
      // value in the record.
      stopCellEditing();
    }

    @Override public void popupMenuWillBecomeVisible(PopupMenuEvent event)
    {
    }
  }

  /**
   * The combo box array editor component intended for use with the table
   * cell editor.
   */
  protected static class MarcCodedSubFieldCellEditorComboBox
    extends MarcSubFieldComboBox
  {
    public MarcCodedSubFieldCellEditorComboBox()
    {
      // A null model and editor fall through to createModel() and createDefaultEditor() in the
      // protected constructor. The renderer stays null.
      this((Model)null, null, null, false, 4);
    }

    public MarcCodedSubFieldCellEditorComboBox(boolean readOnly)
    {
      this((Model)null, null, null, readOnly, 4);
    }

    public MarcCodedSubFieldCellEditorComboBox(int idlength)
    {
      this((Model)null, null, null, false, idlength);
    }

    public MarcCodedSubFieldCellEditorComboBox(boolean readOnly, int idlength)
    {
      this((Model)null, null, null, readOnly, idlength);
    }

    public MarcCodedSubFieldCellEditorComboBox(
      Model model,
      boolean readOnly)
    {
      this(model, null, null, readOnly, 4);
    }

    public MarcCodedSubFieldCellEditorComboBox(
      Model model,
      int idlength)
    {
      this(model, null, null, false, idlength);
    }

    public MarcCodedSubFieldCellEditorComboBox(
      Model model,
      boolean readOnly,
      int idlength)
    {
      this(model, null, null, readOnly, idlength);
    }

    protected MarcCodedSubFieldCellEditorComboBox(
      Model model,
      Editor editor,
      LabeledValueComboBox.Renderer renderer,
      boolean readOnly,
      int idlength)
    {
      // The superclass always receives a non-null Model and Editor, and always null as the fourth
      // argument.
      super((model != null) ? model : createModel(),
        (editor != null) ? editor : createDefaultEditor(), renderer, null,
          readOnly, idlength);
    }

    @Override public void setSelectedItem(Object item)
    {
      // Non-LabeledValue items are swapped for item 0. A null item skips both branches and leaves
      // the selection unchanged.
      if ((item != null) && !(item instanceof LabeledValue))
      {
        // Invalid data type, select the default item for this array.
        item = super.getItemAt(0);
      }
      if ((item != null) && (item instanceof LabeledValue))
      {
        // Set the item in the combo box model.
        super.setSelectedItem(item);

        // Update the editor text field.
        configureEditor(getEditor(), item);
      }
    }

    /**
     * The text field shows the delimiter followed by the code, not the label; delimiter '$' and
     * code "a" show as "$a".
     */
    @Override public void configureEditor(ComboBoxEditor editor, Object item)
    {
      if (item != null)
      {
        Model model = (Model)getModel();
        String key = model.getCode(item);
        StringBuffer buffer = new StringBuffer();
        buffer.append(model.getDelimiter());
        buffer.append(key);
        item = buffer.toString();
      }

      super.configureEditor(editor, item);
    }

    @Override public void setModel(ComboBoxModel model)
    {
      // Rejects null and any model that is not a Model, because configureEditor and findItem cast
      // to Model.
      if (!(model instanceof Model))
      {
        throw new IllegalArgumentException("illegal model type");
      }

      super.setModel(model);
    }

    /**
     * Creates an empty default model.
     */
    static public Model createModel()
    {
      return new Model();
    }

    /**
     * Creates a model using the codes provided by the policy object.
     *
     * @param policy       the policy object
     * @param tag          the MARC field tag of interest
     * @param delimiter    the subfield delimiter
     * @param idlength     the number of characters that are the subfield's
     *                     id
     * @param excludeIfSet true if codes should not be returned if they are
     *                     already in use, false otherwise
     * @return the new model
     */
    static public Model createModel(
      MarcRecordPolicy policy,
      String tag,
      char delimiter,
      int idlength,
      boolean excludeIfSet)
    {
      // Get the valid array values from the policy object.
      LabeledValue[] items = getItems(policy, tag, excludeIfSet);
      // A null item list still yields an empty model with the delimiter and ID length set.
      return (items != null)
        ? new Model(items, delimiter, idlength)
        : new Model(delimiter, idlength);
    }

    /**
     * Creates an array editor component.
     */
    static protected Editor createDefaultEditor()
    {
      return new Editor();
    }

    /**
     * The array editor component intended for use with the array combo box
     * renderer.
     */
    protected static class Editor extends MarcSubFieldComboBox.Editor
    {
      public Editor()
      {
        // Hide the label.
        getLabelComponent().setVisible(false);
      }
    }

    /**
     * The model object for this editor combo box component.
     */
    public static class Model extends LabeledValueComboBox.Model
    {
      private char m_delimiter;
      private int m_idlength;

      public Model()
      {
        m_delimiter = '\000';
        m_idlength = 0;
      }

      public Model(char delimiter, int idlength)
      {
        m_delimiter = '\000';
        m_idlength = 0;
        setDelimiter(delimiter);
        setIdentifierLength(idlength);
      }

      public Model(LabeledValue items[], char delimiter, int idlength)
      {
        super(items);
        m_delimiter = '\000';
        m_idlength = 0;
        setDelimiter(delimiter);
        setIdentifierLength(idlength);
      }

      /**
       * Lookups compare codes, so a raw string and a LabeledValue with the same value find the
       * same item.
       */
      @Override public LabeledValue findItem(Object key)
      {
        return super.findItem(getCode(key));
      }

      public char getDelimiter()
      {
        return m_delimiter;
      }

      public void setDelimiter(char delimiter)
      {
        m_delimiter = delimiter;
      }

      public int getIdentifierLength()
      {
        return m_idlength;
      }

      public void setIdentifierLength(int idlength)
      {
        // Negative lengths are stored as 0.
        m_idlength = Math.max(idlength, 0);
      }

      /**
       * Returns the sub-field code of a LabeledValue or raw string; null in gives null out.
       */
      public String getCode(Object value)
      {
        if (value == null)
        {
          // Null values are ignored.
          return null;
        }
        // A LabeledValue is read by its value, not its label; any other object by toString().
        String str = (value instanceof LabeledValue)
            ? ((LabeledValue)value).getValue()
            : value.toString();
        int length = str.length();
        if (length == 0)
        {
          // Empty values have an empty code.
          return "";
        }
        else if (length == 1)
        {
          // Anything with only one character is probably just a sub-field
          // identifier.
          return str;
        }
        else if (str.charAt(0) == m_delimiter)
        {
          // If the string begins with the sub-field delimiter, this is a
          // normal structure.
          return MarcRecordUtilities.getSubFieldCode(str, m_delimiter,
            m_idlength);
        }
        else
        {
          // Anything else we must get the default code for.
          return MarcRecordUtilities.getDefaultSubFieldCode(null);
        }
      }

      /**
       * Returns the text after the delimiter and code, or the whole string when it does not begin
       * with the delimiter.
       */
      public String getData(Object value)
      {
        if (value == null)
        {
          // Null values are ignored.
          return null;
        }
        String str = (value instanceof LabeledValue)
          ? ((LabeledValue)value).getValue()
          : value.toString();
        if (str.length() == 0)
        {
          // Empty values have no data.
          return "";
        }
        // The empty check above ensures charAt(0) exists.
        if (str.charAt(0) == m_delimiter)
        {
          // If the string begins with the sub-field delimiter, this is a
          // normal structure.
          return MarcRecordUtilities.getSubFieldData(str, m_delimiter,
            m_idlength);
        }
        else
        {
          // Anything else is treated as text data.
          return str;
        }
      }
    }
  }
}
