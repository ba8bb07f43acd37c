package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.CatalogEditorProperties;
import com.velsanix.cat.editor.util.CatalogEditorUtilities;
import com.velsanix.cat.shared.util.ObjectUtilities;
import com.velsanix.platform.multimedia.color.ColorPropertyFile;
import com.velsanix.platform.property.StationPreference;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * This cell renderer should be used if attributes contained in the cell value
 * are of the form "|u" to indicate HyperLinked portions of the cell value
 * should be underlined and "|n" to indicate that starting from this point normal
 * text should be in effect.
 * <p>
 * For example "This is |uLink|n to nowhere." will render the word "Link" in
 * underlined text while every other character in that string will be rendered
 * in the default font and color taken from the CatalogEditorProperties.
 */
public class HyperLinkedCellRenderer extends MultiLineTextFieldCellRenderer
{
  /**
   * Border drawn around focused or selected cells.
   */
  private FocusBorder m_focusBorder = new FocusBorder();
  /**
   * Empty border.
   */
  private EmptyBorder m_emptyBorder;

  /**
   * Default Constructor.
   */
  public HyperLinkedCellRenderer()
  {
    // The empty border takes the focus border's insets, so the text does not shift when a cell
    // gains or loses focus or selection.
    m_emptyBorder = new EmptyBorder( m_focusBorder.getBorderInsets( (JComponent)getRenderer() ) );
  }

  /**
   * @see TableCellRenderer#getTableCellRendererComponent(JTable,Object,
   *  boolean,boolean,int,int)
   */
  public Component getTableCellRendererComponent( JTable table, Object value,
    boolean isSelected, boolean hasFocus, int row, int column )
  {
    JTextPane renderer = new JTextPane();
    renderer.setMargin(new Insets( 1, 1, 1, 1));
    String displayString = value != null ? value.toString() : "";
    StyledDocument textDocument = renderer.getStyledDocument();
    renderer.setText( displayString );

    Font normalFont = ObjectUtilities.asFont( CatalogEditorProperties.getProperty( table, "ReadOnlyTextFont" ));
    Color foregroundColor = ObjectUtilities.asColor( CatalogEditorProperties.getProperty( table, "ReadWriteTextForegroundColor" ));
    Color backgroundColor;

    if ( StationPreference.isVelsanixClassicLookAndFeel() )
    {
      backgroundColor = SystemColor.control;
    }
    else
    {
      backgroundColor = ColorPropertyFile.get( "wizardscreen.background" );
    }


    StyleContext context = StyleContext.getDefaultStyleContext();
    AttributeSet normalSet = context.addAttribute( SimpleAttributeSet.EMPTY, StyleConstants.FontFamily, normalFont.getFamily());
    normalSet = context.addAttribute( normalSet, StyleConstants.FontSize, new Integer(normalFont.getSize()));
    normalSet = context.addAttribute( normalSet, StyleConstants.Foreground, foregroundColor );
    normalSet = context.addAttribute( normalSet, StyleConstants.Background, backgroundColor );

    AttributeSet hyperlinkedSet = context.addAttribute( SimpleAttributeSet.EMPTY, StyleConstants.Underline, Boolean.TRUE);
    hyperlinkedSet = context.addAttribute( hyperlinkedSet, StyleConstants.Foreground, Color.blue );
    hyperlinkedSet = context.addAttribute( hyperlinkedSet, StyleConstants.Background, backgroundColor );

    // All text is first reset to the normal style (replace is true). Link runs are merged on top
    // later, so they keep the normal font family and size.
    textDocument.setCharacterAttributes( 0, displayString.length(), normalSet, true );

    // walk over all the hyperlink start and end tags and apply hyperlinked style
    int indexOfHyperlinkStart = -1;
    indexOfHyperlinkStart = displayString.indexOf( '|' );

    while( true )
    {
      // Every '|' is taken in turn as a possible start tag, and the next '|' as its end. A tag
      // whose next character is not 'u' or 'U', such as |n, styles nothing. With no '|' at all the
      // loop runs once and stops.
      int indexOfHyperlinkEnd = ( displayString.indexOf( '|', indexOfHyperlinkStart +1 ));

      // A '|' as the last character has no tag letter and is skipped.
      if ( indexOfHyperlinkStart > -1 && indexOfHyperlinkStart + 1 < displayString.length() )
      {
        if ( displayString.charAt( indexOfHyperlinkStart + 1 ) == 'u' || displayString.charAt( indexOfHyperlinkStart + 1 ) == 'U' )
        {
          // Without a closing '|', the underline runs to the end of the text.
          if ( indexOfHyperlinkEnd == -1 )
          {
            // only one link tag
            textDocument.setCharacterAttributes(
              indexOfHyperlinkStart+2, // offset of first character
              displayString.length() - indexOfHyperlinkStart - 2, //length
              hyperlinkedSet, // style
              false // merge with existing attributes
              );
          }
          else
          {
            // The run starts after the two tag characters and stops at the next '|'. For "This is
            // |uLink|n to nowhere." the tags are at 8 and 14, giving offset 10 and length 4, which
            // is "Link". The tag characters themselves stay in the text.
            textDocument.setCharacterAttributes(
              indexOfHyperlinkStart+2, // offset of first character
              indexOfHyperlinkEnd - indexOfHyperlinkStart -2, // length
              hyperlinkedSet, // style
              false // merge with existing attributes
              );
          }
        }
      }

      indexOfHyperlinkStart = indexOfHyperlinkEnd;

      if ( indexOfHyperlinkStart <= -1 )
        break;
     }
    renderer.setBackground( backgroundColor );
    // Focus and selection get the same border in the table's selection color.
    if ( hasFocus )
    {
      m_focusBorder.setLineColor( table.getSelectionBackground() );
      renderer.setBorder( m_focusBorder );
    }
    else if ( isSelected )
    {
      m_focusBorder.setLineColor( table.getSelectionBackground() );
      renderer.setBorder( m_focusBorder );
    }
    else
    {
      renderer.setBorder(m_emptyBorder);
    }

    adjustRowHeight( table, renderer, row, column );

    return renderer;
  }

  /**
   * @see MultiLineTextFieldCellRenderer#adjustRowHeight
   */
  protected void adjustRowHeight( JTable table, Component component, int row, int column )
  {
    if ( table == null || component == null )
    {
      return;
    }

    Rectangle cellRectangle = table.getCellRect( row, column, true );
    if ( cellRectangle == null )
    {
      return;
    }

    // The component takes the cell's size before the row height is adjusted to fit it.
    component.setSize( cellRectangle.width, cellRectangle.height );
    CatalogEditorUtilities.adjustRowHeight( table, component, row, true );
  }
}
