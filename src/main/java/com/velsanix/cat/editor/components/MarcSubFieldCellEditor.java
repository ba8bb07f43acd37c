package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.CatalogEditorTable;
import com.velsanix.cat.editor.policy.MarcRecordPolicy;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.MarcRecord;
import com.velsanix.hatwrapper.record.MarcRecordField;
import com.velsanix.hatwrapper.record.MarcRecordFieldSubField;
import com.velsanix.hatwrapper.record.util.MarcRecordUtilities;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.subroutine.Clib;

import java.awt.Component;
import java.awt.ComponentOrientation;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * Cell editor interface for editing MARC subfield strings.
 *
 */
public class MarcSubFieldCellEditor
  extends LabeledValueComboBoxCellEditor
{
  ////////////////////////////////////////////////////////////
  // Construction
  
  /**
   * Creates a editor with default settings.
   */
  public MarcSubFieldCellEditor()
  {
    // Defaults to no "All subfields" entry and a four-character subfield identifier. The combo box
    // comes from createDefaultEditor.
    this(null, false, 4);
  }
  
  /**
   * Creates a editor with default settings
   * 
   * @param includeAll If set, there will be an "All subfields' entry.
   */
  public MarcSubFieldCellEditor(boolean includeAll)
  {
    this(null, includeAll, 4);
  }
  
  /**
   * Creates a editor with default settings
   * 
   * @param idLength An integer representing the length of a MARC subfield
   * identifier (i.e., delimiter + code). Typically, this should be four.
   */
  public MarcSubFieldCellEditor(int idLength)
  {
    this(null, false, idLength);
  }
  
  /**
   * Creates a editor with default settings
   * 
   * @param includeAll If set, there will be an "All subfields' entry.
   * @param idLength An integer representing the length of a MARC subfield
   * identifier (i.e., delimiter + code). Typically, this should be four.
   */
  public MarcSubFieldCellEditor(boolean includeAll,
                                int     idLength)
  {
    this(null, includeAll, idLength);
  }
  
  /**
   * Called by other constructors. Normally, the subclass creates a custom
   * value and passes it in as the first parameter. This allows the subclass
   * to decide what type of JComboBox is used to construct the customized
   * MarcSubFieldCellEditor, while allowing this class to deal with
   * the details of configuring the combo box for the specific needs of the
   * cell editor.
   * @param comboBox An instance of MarcSubFieldCellEditorComboBox, or one of its
   * subclasses. If null is supplied, an instance of
   * MarcSubFieldCellEditorComboBox is instantiated.
   * @param includeAll If set, there will be an "All subfields" entry.
   * @param idLength An integer representing the length of a MARC subfield
   * identifier (i.e., delimiter + code). Typically, this should be four.
   */
  protected MarcSubFieldCellEditor(MarcSubFieldCellEditorComboBox comboBox,
                                   boolean                        includeAll,
                                   int                            idLength)
  {
    // createDefaultEditor runs before super, so it has to stay static. The cast holds because
    // createDefaultEditor always returns a MarcSubFieldCellEditorComboBox.
    super((comboBox != null ? comboBox : (MarcSubFieldCellEditorComboBox)createDefaultEditor(includeAll, idLength)),
          includeAll,
          idLength);
  }
  
  
  ////////////////////////////////////////////////////////////
  // Overridden methods
  
  public Component getTableCellEditorComponent(JTable  table,
                                               Object  value,
                                               boolean isSelected,
                                               int     row,
                                               int     column)
  {
    // The table must be a CatalogEditorTable, or this cast throws ClassCastException. Cells whose
    // element is not a MarcRecordFieldSubField get no editor, and null is returned.
    CatalogEditorTable     ct = ((CatalogEditorTable)table);
    CatalogRecordElement   re = ct.getRecordElement(row, column);
    Component              c = null;
    
    if (re instanceof MarcRecordFieldSubField) {
      char                         delim;
      int                          idLen;
      MarcRecordField              field = (MarcRecordField)((MarcRecordFieldSubField)re).getField();
      MarcRecord                   record = (MarcRecord)re.getRecord();
      MarcRecordPolicy             policy = (MarcRecordPolicy)ct.getRecordPolicy();
      MarcSubFieldCellEditorComboBox combo = (MarcSubFieldCellEditorComboBox)getEditor();
      MarcSubFieldCellEditorComboBox.Model model;
      
      // A new model is built on every edit from this record's delimiter and identifier length and
      // this field's tag. That lets one editor instance serve rows from fields with different
      // subfield lists. The final false leaves out the "All subfields" entry, whatever includeAll
      // was given at construction.
      delim = MarcRecordUtilities.getSubFieldDelimiter(record);
      idLen = record.getMarcStandard().getSubFieldIdentifierLength();
      model = MarcSubFieldCellEditorComboBox.createModel(policy, field.getTag().getValue(), delim, idLen, false);
      // The model is installed before super is called, so the value handed to super is resolved
      // against this field's subfields.
      combo.setModel(model);
      
      c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
   
      //
      // For RTL support
      //
      if (Clib.strEqual(StationPreference.getCharacterSet(), "UTF8")) {
        boolean containsHebrew = Clib.strContainsRLM(field.getContents().getValue());
        // Editor
        ComboBoxEditor comboEditor = combo.getEditor();
        Component  editorComponent = comboEditor.getEditorComponent();
        // The editor component must be a LabeledField whose value component is a JTextField; any
        // other editor fails these casts.
        final JTextField valueField = ((JTextField)((LabeledField)editorComponent).getValueComponent());
        valueField.setHorizontalAlignment((containsHebrew ? SwingConstants.RIGHT : SwingConstants.LEFT));
        // Orientation is applied on every call, in both directions, so a cell edited after a
        // right-to-left field does not keep that orientation.
        combo.applyComponentOrientation(containsHebrew ?
            ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
        // Looks like we need - when whole cell is highlighted.
        ListCellRenderer renderer = combo.getRenderer();
        if (renderer instanceof LabeledField) {
          ((LabeledField)renderer).applyComponentOrientation(containsHebrew ?
              ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
        }
      }
    }

    // Null when the cell does not hold a subfield.
    return c;
  }


  ////////////////////////////////////////////////////////////
  // Internal utilities
  
  /**
   * Called from MarcSubFieldCellEditor() constructors; returns an instance
   * of the default cell editor.
   * @return An instance of MarcSubFieldCellEditorComboBox
   */
  protected static JComboBox createDefaultEditor(boolean includeAll,
                                                 int     idLength)
  {
    // Static because the constructors call it before super has run.
    return new MarcSubFieldCellEditorComboBox(includeAll, idLength);
  }
  
  
  ////////////////////////////////////////////////////////////
  // Inner classes

  /**
   * JComboBox for editing subfield strings in a JTable.
   */
  public static class MarcSubFieldCellEditorComboBox
    extends MarcSubFieldComboBox
  {
    ////////////////////////////////////////////////////////////
    // Construction
  
    /**
     * Creates an instance with default settings, i.e.,
     * no drop-down arrow button (editable) and no label component.
     */
    public MarcSubFieldCellEditorComboBox()
    {
      // Null model and editor are replaced by the defaults in the protected constructor, and a
      // null renderer is passed on as is.
      this(null, null, null, false, 4);
    }
    
    /**
     * Creates an instance with default settings,
     * except the label component is not shown.
     * @param includeAll If set, there will be an "All subfields" entry.
     */
    public MarcSubFieldCellEditorComboBox(boolean includeAll)
    {
      this(null, null, null, includeAll, 4);
    }
    
    /**
     * Creates an instance with default settings, i.e.,
     * no drop-down arrow button (editable) and no label component.
     * @param idLength An integer representing the length of a MARC subfield
     * identifier (i.e., delimiter + code). Typically, this should be four.
     */
    public MarcSubFieldCellEditorComboBox(int idLength)
    {
      this(null, null, null, false, idLength);
    }
    
    /**
     * Creates an instance with default settings, i.e.,
     * no drop-down arrow button (editable) and no label component.
     * @param includeAll If set, there will be an "All subfields" entry.
     * @param idLength An integer representing the length of a MARC subfield
     * identifier (i.e., delimiter + code). Typically, this should be four.
     */
    public MarcSubFieldCellEditorComboBox(boolean includeAll,
                                          int     idLength)
    {
      this(null, null, null, includeAll, idLength);
    }
    
    /**
     * @param includeAll If set, there will be an "All subfields" entry.
     */
    public MarcSubFieldCellEditorComboBox(Model   model,
                                          boolean includeAll)
    {
      this(model, null, null, includeAll, 4);
    }
    
    /**
     * @param idLength An integer representing the length of a MARC subfield
     * identifier (i.e., delimiter + code). Typically, this should be four.
     */
    public MarcSubFieldCellEditorComboBox(Model   model,
                                          int     idLength)
    {
      this(model, null, null, false, idLength);
    }
    
    /**
     * @param includeAll If set, there will be an "All subfields" entry.
     * @param idLength An integer representing the length of a MARC subfield
     * identifier (i.e., delimiter + code). Typically, this should be four.
     */
    public MarcSubFieldCellEditorComboBox(Model   model,
                                          boolean includeAll,
                                          int     idLength)
    {
      this(model, null, null, includeAll, idLength);
    }
    
    /**
     * @param model An instance of MarcSubFieldCellEditorComboBox.Model.
     * @param editor An instance of MarcSubFieldCellEditorComboBox.Editor
     * or one of its subclasses.
     * @param renderer An instance of LabeledValueComboBox.Renderer
     * or one of its subclasses.
     * @param includeAll If set, there will be an "All subfields" entry.
     * @param idLength An integer representing the length of a MARC subfield
     * identifier (i.e., delimiter + code). Typically, this should be four.
     */
    protected MarcSubFieldCellEditorComboBox(Model    model,
                                             Editor   editor,
                                             LabeledValueComboBox.Renderer renderer,
                                             boolean  includeAll,
                                             int      idLength)
    {
      // The label argument is always null, so this combo box never has a label.
      super((model    != null ? model    : createModel()),
            (editor   != null ? editor   : createDefaultEditor()),
            renderer,
            null,
            includeAll,
            idLength);
    }
    
    
    ////////////////////////////////////////////////////////////
    // Overridden methods
    
    public void setSelectedItem(Object anObject)
    {
      // Plain strings are mapped to a model entry by their subfield code, while LabeledValue items
      // pass straight through. The typed text is then put back into the editor through
      // super.configureEditor, which skips the override below. This keeps the user's delimiter,
      // code and data rather than replacing them with the entry's value.
      Object item = anObject;
      String text = null;
      
      if (item != null && ! (item instanceof LabeledValue)) {
        Model model;
        
        // Ensure that the item is in the model,
        // or create a new entry.
        text  = item.toString();
        model = (Model)getModel();
        item  = model.findItem(item);
      }
      
      super.setSelectedItem(item);
      
      if (text != null) {
        super.configureEditor(getEditor(), text);
      }
    }
    
    /**
     * Rebuilds the editor text as delimiter + code of the chosen item + data already in the
     * editor. With delimiter '$', code "a" and data "Smith", the editor shows "$aSmith". A null
     * item is passed on unchanged.
     */
    public void configureEditor(ComboBoxEditor anEditor,
                                Object         anItem)
    {
      if (anItem != null) {
        Model  model;
        String delim;
        String code;
        String data;
        
        model = (Model)getModel();
        code  = model.getCode(anItem);
        // Data is read from the editor's current item, not from anItem, so picking another
        // subfield keeps what the user already typed.
        data  = model.getData(anEditor.getItem());
        
        // Concatenate the delimiter, code, and data for
        // the JTextField in the form:
        //
        //   d+c=data
        //
        // This insures that the delimiter and code are
        // always displayed even when the data is missing.
        {
          StringBuffer buf;
          
          buf = new StringBuffer();
          
          delim = String.valueOf(model.getDelimiter());
          buf.append(delim);
          buf.append(code);
          buf.append(data);
          
          anItem = buf.toString();
        }
      }
      
      super.configureEditor(anEditor, anItem);
    }
  
    /**
     * setSelectedItem and configureEditor cast the model to Model for its delimiter and identifier
     * length. Any other model type is refused here instead of failing later on a cast.
     */
    public void setModel(ComboBoxModel aModel)
    {
      if (! (aModel instanceof Model)) {
        throw new IllegalArgumentException("illegal model type");
      }
      super.setModel(aModel);
    }
    
    
    ////////////////////////////////////////////////////////////
    // Utilities
    
    public static Model createModel()
    {
      return new Model();
    }
  
    /**
     * When getItems yields null, the model starts empty but still carries the delimiter and
     * identifier length.
     */
    public static Model createModel(MarcRecordPolicy policy,
                                    String           tag,
                                    char             delimiter,
                                    int              idLength,
                                    boolean          includeAll)
    {
      LabeledValue[] items = getItems(policy, tag, includeAll);
      return ((items != null) ? new Model(items, delimiter, idLength) : new Model(delimiter, idLength));
    }
    
    protected static Editor createDefaultEditor()
    {
      return new Editor();
    }
    

    ////////////////////////////////////////////////////////////
    // Inner classes
  
    /**
     * ComboBoxEditor implementation for use by MarcSubFieldCellEditorComboBox;
     * the label component is hidden.
     */
    protected static class Editor
      extends MarcSubFieldComboBox.Editor
    {
      public Editor()
      {
        super();
        // Inside a table cell only the value component is shown.
        getLabelComponent().setVisible(false);
      }
    }
  
  
    /**
     * ComboBoxModel implementation for use by MarcSubFieldCellEditorComboBox.
     */
    public static class Model
      extends LabeledValueComboBox.Model
    {
      private char m_delimiter;
      private int  m_idlength;
      
      
      ////////////////////////////////////////////////////////////
      // Construction
  
      public Model()
      {
        super();
        
        // Until the setters are called, the delimiter is '\0' and the identifier length is 0.
        // getCode and getData then treat text as a full subfield string only if it begins with
        // '\0'.
        m_delimiter = '\0';
        m_idlength  = 0;
      }
      
      /**
       * @param delimiter The delimiter character
       * will precede the subfield code.
       * @param idLength An integer representing the length of a MARC subfield
       * identifier (i.e., delimiter + code). Typically, this should be four.
       */
      public Model(char delimiter,
                   int  idLength)
      {
        super();
        setDelimiter(delimiter);
        setIdentifierLength(idLength);
      }
  
      /**
       * @param values An array of elements for which THIS model
       * will take ownership.
       * @param delimiter The delimiter character
       * will precede the subfield code.
       * @param idLength An integer representing the length of a MARC subfield
       * identifier (i.e., delimiter + code). Typically, this should be four.
       */
      public Model(LabeledValue[] values,
                   char           delimiter,
                   int            idLength)
      {
        super(values);
        setDelimiter(delimiter);
        setIdentifierLength(idLength);
      }
      
      
      ////////////////////////////////////////////////////////////
      // Get/Set
  
      /**
       * Overridden to search for subfield entries.
       * This method tries to handle four basic cases:
       *
       * <ol>
       *   <li> The item is null.
       *   <li> The item is a valid value, i.e., an instance of
       *        "d+c=data", or "c=data" (same as "d+c=data", but
       *        without the delimiter), where d is the subfield
       *        delimiter and c is the subfield code.
       *   <li> The item is a potential value, i.e., the value "c".
       *   <li> The item is an illegal value, i.e., something other
       *        than "d+c=data", "c=data" or "c".
       * </ol>
       */
      public LabeledValue findItem(Object anItem)
      {
        // Lookup uses the code alone, so the data part never affects which entry is found. A null
        // item looks up a null code.
        String code = getCode(anItem);
        return super.findItem(code);
      }
      
      /**
       * @return A character representing the subfield delimiter.
       */
      public char getDelimiter()
      {
        return m_delimiter;
      }
      
      /**
       * Sets a character representing the subfield delimiter.
       * @param delimiter The delimiter character
       * will precede the subfield code.
       */
      public void setDelimiter(char delimiter)
      {
        m_delimiter = delimiter;
      }
      
      /**
       * @return An integer representing the length of a MARC subfield
       * identifier (i.e., delimiter + code). Typically, this should be four.
       */
      public int getIdentifierLength()
      {
        return m_idlength;
      }
      
      /**
       * @param idLength An integer representing the length of a MARC subfield
       * identifier (i.e., delimiter + code). Negative values are treated as zero.
       */
      public void setIdentifierLength(int idLength)
      {
        // Negative lengths are clamped, so setIdentifierLength(-3) stores 0.
        m_idlength = Math.max(idLength, 0);
      }
      
      /**
       * @param item "c", or "d+c=data"
       * @return "c".
       */
      public String getCode(Object item)
      {
        String code;
        String text;
        int    length;
        
        // Null gives null and empty text gives "". Text of two or more characters that begins with
        // the delimiter is split by MarcRecordUtilities using the identifier length.
        if (item == null) {
          code = null;
        }
        else {
          // LabeledValue items are read through getValue, not toString.
          text   = ((item instanceof LabeledValue)
                   ? ((LabeledValue)item).getValue()
                   : item.toString());
          length = text.length();
          
          if (length == 0) {
            code = "";
          }
          else if (length == 1) {
            //
            // could be a one-character code
            //
            code = text;
          }
          else if (text.charAt(0) == m_delimiter) {
            //
            // looks like a full valid string
            //
            code = MarcRecordUtilities.getSubFieldCode(text, m_delimiter, m_idlength);
          }
          else {
            //
            // fall back to the default subfield code
            //
            code = MarcRecordUtilities.getDefaultSubFieldCode(null);
          }
        }
        
        return code;
      }
      
      /**
       * @param item "data", or "d+c=data"
       * @return "data".
       */
      public String getData(Object item)
      {
        // Null gives null and empty gives "". Text that does not begin with the delimiter is taken
        // as bare data, so a typed "Smith" stays "Smith".
        String data;
        
        if (item == null) {
          data = null;
        }
        else {
          String text = ((item instanceof LabeledValue)
                        ? ((LabeledValue)item).getValue()
                        : item.toString());
          
          if (text.length() == 0) {
            data = "";
          }
          else if (text.charAt(0) == m_delimiter) {
            //
            // looks like a full, valid string
            //
            data = MarcRecordUtilities.getSubFieldData(text, m_delimiter, m_idlength);
          }
          else {
            //
            // just use the current text
            //
            data = text;
          }
        }
        
        return data;
      }
    }
  }
}
