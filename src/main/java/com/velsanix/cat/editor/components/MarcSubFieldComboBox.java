package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.policy.MarcRecordPolicy;
import com.velsanix.cat.editor.util.MarcEditorUtilities;

import javax.swing.ComboBoxEditor;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.Caret;

/**
 * Combo box listing the subfields defined for one MARC tag, loaded through a MarcRecordPolicy as
 * LabeledValue entries.
 */
public class MarcSubFieldComboBox
  extends LabeledValueComboBox
{
  ////////////////////////////////////////////////////////////
  // Construction
  
  /**
   * Creates an instance with default settings, i.e.,
   * no drop-down arrow button (editable) and no label component.
   */
  public MarcSubFieldComboBox()
  {
    // The cast selects the model-based constructor. A bare null would be ambiguous with the
    // MarcRecordPolicy overload of the same arity.
    this((LabeledValueComboBox.Model)null, null, false, 4);
  }
  
  /**
   * Creates an instance with default settings,
   * except the label component is not shown.
   * @param includeAll If set, there will be an "All subfields" entry.
   */
  public MarcSubFieldComboBox(boolean includeAll)
  {
    this((LabeledValueComboBox.Model)null, null, includeAll, 4);
  }
  
  /**
   * Creates an instance with default settings, i.e.,
   * no drop-down arrow button (editable) and no label component.
   * @param idLength An integer representing the length of a MARC subfield
   * identifier (i.e., delimiter + code). Typically, this should be four.
   */
  public MarcSubFieldComboBox(int idLength)
  {
    this((LabeledValueComboBox.Model)null, null, false, idLength);
  }
  
  /**
   * Creates an instance with default settings, i.e.,
   * no drop-down arrow button (editable) and no label component.
   * @param includeAll If set, there will be an "All subfields" entry.
   * @param idLength An integer representing the length of a MARC subfield
   * identifier (i.e., delimiter + code). Typically, this should be four.
   */
  public MarcSubFieldComboBox(boolean includeAll,
                              int     idLength)
  {
    this((LabeledValueComboBox.Model)null, null, includeAll, idLength);
  }
  
  /**
   * Creates an instance with default settings,
   * except the label component is not shown.
   * @param policy An implementation of the {@link MarcRecordPolicy}
   * interface. MarcSubFieldComboBox uses this object to load
   * descriptions of subfields.
   * @param tag A marc tag indicating which subfields to load.
   */
  public MarcSubFieldComboBox(MarcRecordPolicy policy,
                              String           tag)
  {
    this(policy, tag, null, false, 4);
  }
  
  /**
   * Creates an instance with default settings,
   * except the label component is not shown.
   * @param policy An implementation of the {@link MarcRecordPolicy}
   * interface. MarcSubFieldComboBox uses this object to load
   * descriptions of subfields.
   * @param tag A marc tag indicating which subfields to load.
   * @param includeAll If set, there will be an "All subfields" entry.
   */
  public MarcSubFieldComboBox(MarcRecordPolicy policy,
                              String           tag,
                              boolean          includeAll)
  {
    this(policy, tag, null, includeAll, 4);
  }
  
  /**
   * Creates an instance with default settings,
   * except the label component is not shown.
   * @param policy An implementation of the {@link MarcRecordPolicy}
   * interface. MarcSubFieldComboBox uses this object to load
   * descriptions of subfields.
   * @param tag A marc tag indicating which subfields to load.
   * @param idLength An integer representing the length of a MARC subfield
   * identifier (i.e., delimiter + code). Typically, this should be four.
   */
  public MarcSubFieldComboBox(MarcRecordPolicy policy,
                              String           tag,
                              int              idLength)
  {
    this(policy, tag, null, false, idLength);
  }

  /**
   * Creates an instance with default settings,
   * except the label component is not shown.
   * @param policy An implementation of the {@link MarcRecordPolicy}
   * interface. MarcSubFieldComboBox uses this object to load
   * descriptions of subfields.
   * @param tag A marc tag indicating which subfields to load.
   * @param includeAll If set, there will be an "All subfields" entry.
   * @param idLength An integer representing the length of a MARC subfield
   * identifier (i.e., delimiter + code). Typically, this should be four.
   */
  public MarcSubFieldComboBox(MarcRecordPolicy policy,
                              String           tag,
                              boolean          includeAll,
                              int              idLength)
  {
    this(policy, tag, null, includeAll, idLength);
  }

  /**
   * Creates an instance with default settings;
   * a label component is added with the specified label.
   * @param policy An implementation of the {@link MarcRecordPolicy}
   * interface. MarcSubFieldComboBox uses this object to load
   * descriptions of subfields.
   * @param tag A marc tag indicating which subfields to load.
   * @param label The label that describes the current
   * contents of the combo-box value.
   */
  public MarcSubFieldComboBox(MarcRecordPolicy policy,
                              String           tag,
                              String           label)
  {
    this(policy, tag, label, false, 4);
  }

  /**
   * Creates an instance with default settings;
   * a label component is added with the specified label.
   * @param policy An implementation of the {@link MarcRecordPolicy}
   * interface. MarcSubFieldComboBox uses this object to load
   * descriptions of subfields.
   * @param tag A marc tag indicating which subfields to load.
   * @param label The label that describes the current
   * contents of the combo-box value.
   * @param includeAll If set, there will be an "All subfields" entry.
   */
  public MarcSubFieldComboBox(MarcRecordPolicy policy,
                              String           tag,
                              String           label,
                              boolean          includeAll)
  {
    this(policy, tag, label, includeAll, 4);
  }

  /**
   * Creates an instance with default settings;
   * a label component is added with the specified label.
   * @param policy An implementation of the {@link MarcRecordPolicy}
   * interface. MarcSubFieldComboBox uses this object to load
   * descriptions of subfields.
   * @param tag A marc tag indicating which subfields to load.
   * @param label The label that describes the current
   * contents of the combo-box value.
   * @param idLength An integer representing the length of a MARC subfield
   * identifier (i.e., delimiter + code). Typically, this should be four.
   */
  public MarcSubFieldComboBox(MarcRecordPolicy policy,
                              String           tag,
                              String           label,
                              int              idLength)
  {
    this(policy, tag, label, false, idLength);
  }

  /**
   * Creates an instance with default settings;
   * a label component is added with the specified label.
   * @param policy An implementation of the {@link MarcRecordPolicy}
   * interface. MarcSubFieldComboBox uses this object to load
   * descriptions of subfields.
   * @param tag A marc tag indicating which subfields to load.
   * @param label The label that describes the current
   * contents of the combo-box value.
   * @param includeAll If set, there will be an "All subfields" entry.
   * @param idLength An integer representing the length of a MARC subfield
   * identifier (i.e., delimiter + code). Typically, this should be four.
   */
  public MarcSubFieldComboBox(MarcRecordPolicy policy,
                              String           tag,
                              String           label,
                              boolean          includeAll,
                              int              idLength)
  {
    // Items are loaded once, here. createModel always asks for them with includeAll true; the
    // includeAll argument only reaches the superclass.
    this(createModel(policy, tag), label, includeAll, idLength);
  }

  /**
   * Creates an instance with default settings;
   * a label component is added with the specified label.
   * @param model An instance of LabeledValueComboBox.Model,
   * containing the values the combo box will display and use
   * to initialize its model.
   * @param label The label that describes the current
   * contents of the combo-box value.
   * @param includeAll If set, there will be an "All subfields" entry.
   * @param idLength An integer representing the length of a MARC subfield
   * identifier (i.e., delimiter + code). Typically, this should be four.
   */
  protected MarcSubFieldComboBox(LabeledValueComboBox.Model model,
                                 String  label,
                                 boolean includeAll,
                                 int     idLength)
  {
    this(model, null, null, label, includeAll, idLength);
  }

  /**
   * Creates a combo box with the specified model, editor, renderer;
   * a label component is added with the specified label.
   * @param model An instance of LabeledValueComboBox.Model.
   * containing the values the combo box will display and use
   * to initialize its model.
   * @param editor An instance of MarcSubFieldComboBox.Editor
   * or one of its subclasses.
   * @param renderer An instance of LabeledValueComboBox.Renderer
   * or one of its subclasses.
   * @param label The label that describes the current
   * contents of the combo-box value.
   * @param includeAll If set, there will be an "All subfields" entry.
   * @param idLength An integer representing the length of a MARC subfield
   * identifier (i.e., delimiter + code). Typically, this should be four.
   */
  protected MarcSubFieldComboBox(LabeledValueComboBox.Model    model,
                                 MarcSubFieldComboBox.Editor   editor,
                                 LabeledValueComboBox.Renderer renderer,
                                 String   label,
                                 boolean  includeAll,
                                 int      idLength)
  {
    // Null editor and renderer are passed to the superclass unchanged. The label is no value, so
    // no value is selected at first; it is shown in the editor's label component instead.
    super(model, editor, renderer, null, includeAll, idLength);
    ((LabeledField)getEditor().getEditorComponent()).setLabel(label);
  }
  

  ////////////////////////////////////////////////////////////
  // Utilities
  
  public static LabeledValueComboBox.Model createModel(MarcRecordPolicy policy,
                                                       String           tag)
  {
    // Uses the two-argument getItems, so the list is always requested with includeAll true.
    return LabeledValueComboBox.createModel(getItems(policy, tag));
  }


  ////////////////////////////////////////////////////////////
  // Internal utilities

  protected static LabeledValue[] getItems(MarcRecordPolicy policy,
                                           String           tag)
  {
    return getItems(policy, tag, true);
  }

  protected static LabeledValue[] getItems(MarcRecordPolicy policy,
                                           String           tag,
                                           boolean          includeAll)
  {
    String[] items;
    
    // Descriptions come back as strings and are wrapped as LabeledValue entries.
    items = MarcEditorUtilities.getSubFieldDescriptions(policy, tag, includeAll);
    return LabeledValue.createLabeledValues(items);
  }


  ////////////////////////////////////////////////////////////
  // Inner classes
  
  /**
   * ComboBoxEditor implementation for use by MarcSubFieldComboBox.
   */
  protected static class Editor
    extends LabeledValueComboBox.Editor
    implements ComboBoxEditor
  {
    ////////////////////////////////////////////////////////////
    // Construction
    
    public Editor()
    {
      this(null, null, null, 4);
    }
    
    /**
     * @param model An instance of LabeledValueComboBox.Model.
     * @param valueComponent The component that holds the value to be edited.
     * @param labelComponent The component that displays the label.
     * @param idLength An integer representing the length of a MARC subfield
     * identifier (i.e., delimiter + code). Typically, this should be four.
     */
    protected Editor(LabeledValueComboBox.Model model,
                     LabeledField.TextComponent valueComponent,
                     LabeledField.TextComponent labelComponent,
                     int                 idLength)
    {
      super(model, valueComponent, labelComponent, idLength);
    }

    /**
     * Overridden to reposition the caret of the value component
     * after the new value has been set.
     */
    public void setItem(Object anObject)
    {
      // Places the caret at the end of the new text after the value change.
      Caret  cr;
      JComponent  value;
      int         dot;
      int         mark;
      
      dot   = -1;
      mark  = -1;
      cr    = null;
      value = getValueComponent();
      
      // Only a JTextField value component has its caret kept. Any other component just gets the
      // new value.
      if (value instanceof JTextField) {
        //
        // Save the current selection/caret position
        //
        cr     = ((JTextField)value).getCaret();
        dot    = cr.getDot();
        mark   = cr.getMark();
      }
      
      setLabeledValue(anObject);
      
      if (cr != null) {
        int length = ((JTextField)value).getDocument().getLength();
        
        if (length > 0) {
          //
          // Place the mark and the dot at the end of the new text.
          //
          cr.setDot(length);
          cr.moveDot(length);
        }
        else {
          //
          // If the length is zero, put the caret in the beginning,
          // even though you can't see it.
          //
          cr.setDot(0);
          cr.moveDot(0);
        }
      }
    }
  }
}
