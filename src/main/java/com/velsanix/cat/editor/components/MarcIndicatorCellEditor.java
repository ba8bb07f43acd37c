package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.CatalogEditorTable;
import com.velsanix.cat.editor.policy.MarcRecordPolicy;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.MarcRecordField;
import com.velsanix.hatwrapper.record.MarcRecordFieldIndicator;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Cell editor component for MARC field indicators.
 */
public class MarcIndicatorCellEditor extends FixedLengthLabeledValueComboBoxCellEditor
{
  /**
   * Default constructor.
   */
  public MarcIndicatorCellEditor()
  {
    this((MarcIndicatorComboBox)null, false, DEFAULT_TAB_CHARACTERS);
  }

  /**
   * Constructor which specifies whether the editor is read-only or not.
   *
   * @param readOnly true if the table cell editor is read-only, false
   *                 otherwise
   */
  public MarcIndicatorCellEditor(boolean readOnly)
  {
    this((MarcIndicatorComboBox)null, readOnly, DEFAULT_TAB_CHARACTERS);
  }

  /**
   * Constructor which specifies whether the editor is read-only or not
   * and the screen spacing width.
   *
   * @param readOnly true if the table cell editor is read-only, false
   *                 otherwise
   * @param width    the screen spacing width in columns
   */
  public MarcIndicatorCellEditor(boolean readOnly, int width)
  {
    this((MarcIndicatorComboBox)null, readOnly, width);
  }

  /**
   * Full constructor.
   *
   * @param editor   the combo box component
   * @param readOnly true if the table cell editor is read-only, false
   *                 otherwise
   * @param width    the screen spacing width in columns
   */
  protected MarcIndicatorCellEditor(
    MarcIndicatorComboBox editor,
    boolean readOnly,
    int width)
  {
    // The fixed lengths 2 and 3 go to the superclass unchanged; width only sizes the component.
    super(
      (editor != null) ? editor
        : (MarcIndicatorComboBox)createDefaultEditor(readOnly, width),
      readOnly, width, 2, 3);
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
    CatalogRecordElement element =
      ((CatalogEditorTable)table).getRecordElement(row, column);
    if (!(element instanceof MarcRecordFieldIndicator))
    {
      // Non-indicators need no editor model.
      return null;
    }

    // Initialize the editor model with all of the values valid for this
    // indicator's position.
    MarcRecordFieldIndicator indicator = (MarcRecordFieldIndicator)element;
    MarcRecordField field = (MarcRecordField) indicator.getField();
    MarcRecordPolicy policy =
      (MarcRecordPolicy)((CatalogEditorTable)table).getRecordPolicy();
    MarcIndicatorComboBox editor = (MarcIndicatorComboBox) getEditor();
    // The fixed length is 0 while the model is swapped and super prepares the component, and
    // becomes 1 only after that. The early returns leave it at 0.
    setEditorFixedLength(0);

    // Ignore this indicator completely if there is no indicator policy info.
    if (policy.getIndicatorPolicyInfo(field.getTag().getValue(),
      indicator.getPosition() + 1) == null)
    {
      // No policy info gives no editor, and the fixed length stays 0.
      return null;
    }

    // Create the indicator editor model and render the cell.
    editor.setModel(MarcIndicatorComboBox.createModel(policy,
      field.getTag().getValue(), (indicator.getPosition() + 1)));

    Component component =
      super.getTableCellEditorComponent(table, value, isSelected, row, column);
    setEditorFixedLength(1);

    return component;
  }

  /**
   * Creates the default editor component.
   */
  protected static JComboBox createDefaultEditor(
    boolean readOnly,
    int width)
  {
    return new MarcIndicatorComboBox(readOnly, width);
  }
}
