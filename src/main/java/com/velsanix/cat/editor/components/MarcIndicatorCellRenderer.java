package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.CatalogEditorProperties;
import com.velsanix.cat.editor.CatalogEditorTable;
import com.velsanix.cat.editor.policy.MarcRecordPolicy;
import com.velsanix.cat.editor.util.MarcEditorUtilities;
import com.velsanix.cat.shared.util.ObjectUtilities;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.MarcRecordFieldIndicator;
import com.velsanix.platform.multimedia.color.ColorPropertyFile;
import com.velsanix.platform.property.StationPreference;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JTable;

/**
 * Cell renderer component for MARC field indicator.
 */
public class MarcIndicatorCellRenderer extends LabeledFieldCellRenderer
{
  /**
   * Default constructor.
   */
  public MarcIndicatorCellRenderer()
  {
    this(DEFAULT_TAB_CHARACTERS);
  }

  /**
   * Constructor which specifies the screen spacing width.
   *
   * @param width the screen spacing width
   */
  public MarcIndicatorCellRenderer(int width)
  {
    super(width);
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
    CatalogRecordElement element
      = ((CatalogEditorTable)table).getRecordElement(row, column);
    if (!(element instanceof MarcRecordFieldIndicator))
    {
      // Non-indicators are not rendered here.
      return null;
    }
    MarcRecordFieldIndicator indicator = (MarcRecordFieldIndicator)element;

    // Display the indicator value.
    setValue((value != null) ? value.toString() : "");

    // Display a description for all of the defined MARC indicators.
    MarcRecordPolicy policy
      = (MarcRecordPolicy)((CatalogEditorTable)table).getRecordPolicy();
    String description =
      MarcEditorUtilities.getIndicatorDescription(policy, indicator);
    setLabel(description);

    // Adjust the rendering when the table is read-only.
    Component component =
      super.getTableCellRendererComponent(table, value, isSelected, isFocused, row, column);
    // Read-only tables change the font, and also the colors, except for a selected cell without
    // focus, which keeps the selection colors super set.
    if (ObjectUtilities.asBoolean(
        CatalogEditorProperties.getProperty(table, "ReadOnly")))
    {
      component.setFont(
         ObjectUtilities.asFont(
            CatalogEditorProperties.getProperty(table, "ReadOnlyTextFont")));

      // Clean up the odd color settings.
      if (!isSelected
          || isFocused)
      {
        // Read-only cells still use the read-write foreground color property.
        component.setForeground(
          ObjectUtilities.asColor(
            CatalogEditorProperties.getProperty(table, "ReadWriteTextForegroundColor")));

        // Non-classic looks take the background from the color property file; the classic look
        // uses the system control color.
        if (!StationPreference.isVelsanixClassicLookAndFeel())
        {
          component.setBackground(ColorPropertyFile.get("wizardscreen.background"));
        }
        else
        {
          component.setBackground(SystemColor.control);
        }
      }
    }

    return component;
  }
}
