package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.CatalogEditorTable;
import com.velsanix.cat.editor.policy.MarcRecordPolicy;
import com.velsanix.cat.editor.util.MarcEditorUtilities;
import com.velsanix.hatwrapper.record.CatalogRecord;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.MarcRecord;
import com.velsanix.hatwrapper.record.MarcRecordFieldCodedSubField;
import com.velsanix.hatwrapper.record.util.MarcRecordUtilities;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Cell renderer component for coded MARC sub-fields.
 */
public class MarcCodedSubFieldRenderer extends LabeledFieldCellRenderer
{
  /**
   * Default constructor (with screen spacing width of four columns).
   */
  public MarcCodedSubFieldRenderer()
  {
    this(DEFAULT_TAB_CHARACTERS);
  }

  /**
   * Constructor which specifies the screen spacing width.
   *
   * @param columns the screen spacing width in columns
   */
  public MarcCodedSubFieldRenderer(int columns)
  {
    super(columns);
  }

  /**
   * Return the component for rendering the specified cell.
   *
   * @param  table      the <code>JTable</code> requesting the component
   * @param  value      the value of the cell to be rendered
   * @param  isSelected flag to indicate whether the cell is selected
   * @param  isFocused  flag to indicate whether the cell is focused
   * @param  row        the row of the cell being rendered
   * @param  column     the column of the cell being rendered
   * @return the component for rendering the specified cell
   */
  @Override public Component getTableCellRendererComponent(
      JTable table,
      Object value,
      boolean isSelected,
      boolean isFocused,
      int row,
      int column)
  {
    // Get the record element represented by this cell, if any.
    CatalogRecordElement element = ((CatalogEditorTable)table).getRecordElement(
      row, column);
    // Other element types get no renderer component from this class.
    if (!(element instanceof MarcRecordFieldCodedSubField))
    {
      // Only coded sub-fields are rendered here.
      return null;
    }
    CatalogRecord record = element.getRecord();
    // A non-MARC record returns null, because the delimiter can only be read from a MarcRecord.
    MarcRecord mrec = (record instanceof MarcRecord) ? (MarcRecord)record : null;
    if (mrec == null)
    {
      // No MARC record, no code rendering.
      return null;
    }

    // Render the sub-field code, if coded.
    StringBuffer buffer = new StringBuffer();
    // An empty code renders as an empty string with no delimiter; code "a" with delimiter '$'
    // renders as "$a".
    if (((MarcRecordFieldCodedSubField)element).getSubFieldCode().length() > 0)
    {
      buffer.append(MarcRecordUtilities.getSubFieldDelimiter(mrec));
      buffer.append(((MarcRecordFieldCodedSubField)element).getSubFieldCode());
    }
    setValue(buffer.toString());

    // Display the field description, if possible.
    MarcRecordPolicy policy
      = (MarcRecordPolicy)((CatalogEditorTable)table).getRecordPolicy();
    String description = MarcEditorUtilities.getCodedSubFieldDescription(policy,
      ((MarcRecordFieldCodedSubField)element));
    // The value and label must both be set before super builds the component.
    setLabel(description);

    // The display text was already set through setValue, so it does not depend on the value passed
    // here.
    return super.getTableCellRendererComponent(table, value, isSelected,
      isFocused, row, column);
  }
}
