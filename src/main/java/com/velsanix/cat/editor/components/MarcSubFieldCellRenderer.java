package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.CatalogEditorTable;
import com.velsanix.hatwrapper.record.CatalogRecordElement;
import com.velsanix.hatwrapper.record.MarcRecordField;
import com.velsanix.hatwrapper.record.MarcRecordFieldSubField;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.subroutine.Clib;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Cell renderer for MARC subfield strings.
 */
public class MarcSubFieldCellRenderer extends TextFieldCellRenderer {
  
  ////////////////////////////////////////////////////////////
  // Construction

  public MarcSubFieldCellRenderer() {
    // Null selects the default TextFieldRenderer.
    this(null);
  }

   /**
    * Called by other constructors. Normally, the subclass creates a custom
    * value and passes it in as the first parameter. This allows the subclass
    * to decide what type of field is used to render cells. While allowing
    * this class to deal with the details of configuring the field for
    * the specific needs of the table cell renderer.
    *
    */
  protected MarcSubFieldCellRenderer(TextFieldCellRenderer.Renderer renderer) {
    super((renderer != null ? renderer : createDefaultRenderer()));
  }


  ///////////////////////////////////////////////////////////////////////////
  //  Overridden methods
  ///////////////////////////////////////////////////////////////////////////
  public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
                            boolean focus, int row, int column) {
    Component component = null;
    // The table must be a CatalogEditorTable. Only subfield cells get a component; every other
    // cell gets null.
    CatalogRecordElement element = ((CatalogEditorTable)table).getRecordElement(row, column);
    if (!(element instanceof MarcRecordFieldSubField)) {

    } else {
      MarcRecordField field = (MarcRecordField)((MarcRecordFieldSubField)element).getField();
      component = super.getTableCellRendererComponent(table, value, selected, focus, row, column);
      //
      // For RTL support
      //
      if (Clib.strEqual(StationPreference.getCharacterSet(), "UTF8")) {
        boolean containsHebrew = Clib.strContainsRLM(field.getContents().getValue());
        component.setComponentOrientation(containsHebrew ?
            ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
      }
    }
    return component;
  }


  ///////////////////////////////////////////////////////////////////////////
  //  Creation
  ///////////////////////////////////////////////////////////////////////////
  protected static TextFieldCellRenderer.Renderer createDefaultRenderer() {
    return new TextFieldRenderer();
  }



  ///////////////////////////////////////////////////////////////////////////
  //  Inner Classes
  ///////////////////////////////////////////////////////////////////////////
  
  /**
   * Default renderer implementation for rendering cells.
   */
  protected static class TextFieldRenderer
    extends JTextField
    implements TextFieldCellRenderer.Renderer
  {
    public TextFieldRenderer()
    {
      setBorder(null);
      // Starting orientation comes from the station preference; getTableCellRendererComponent may
      // override it per cell.
      if (StationPreference.getLeftToRight()) {
        setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
      } else {
        setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
      }
    }
    
    /**
     * The table only stamps this component to paint cells. Layout and repaint requests are
     * therefore dropped, so each render does not queue extra work.
     */
    public void validate()                                                  {}
    public void invalidate()                                                {}
    public void revalidate()                                                {}
    public void repaint()                                                   {}
    public void repaint(long tm)                                            {}
    public void repaint(Rectangle r)                                        {}
    public void repaint(int x, int y, int width, int height)                {}
    public void repaint(long tm, int x, int y, int width, int height)       {}
  }

}
