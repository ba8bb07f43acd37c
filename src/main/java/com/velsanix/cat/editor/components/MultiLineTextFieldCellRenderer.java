/*
 * Draws table cell text in a word-wrapping text area and, on every render, sizes it to the cell
 * and asks a utility to adjust the row height, so multi-line values fit. Orientation follows the
 * station preference, and under UTF8 each value can switch it through a right-to-left mark. The
 * nested TextAreaRenderer is the default. It turns validation and repaint requests into no-ops, so
 * stamping it into cells triggers no layout or painting of its own.
 */
package com.velsanix.cat.editor.components;

import com.velsanix.cat.editor.util.CatalogEditorUtilities;
import com.velsanix.platform.property.StationPreference;
import com.velsanix.platform.subroutine.Clib;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Rectangle;

import javax.swing.JTable;

public class MultiLineTextFieldCellRenderer extends TextFieldCellRenderer
{

	// Construction methods
	
	
	public MultiLineTextFieldCellRenderer()
	{
		this(null);
	}
	
	protected MultiLineTextFieldCellRenderer(TextFieldCellRenderer.Renderer renderer)
	{
		// A null renderer selects the default text-area renderer.
		super((renderer != null) ? renderer : createDefaultRenderer());
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component rendererComponent = super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
		
		if (Clib.strEqual(StationPreference.getCharacterSet(), "UTF8"))
		{
		    // The value is cast to String, so cell values must be Strings when the character set
		    // is UTF8.
		    rendererComponent.setComponentOrientation((Clib.strContainsRLM((String)value)? 
			     ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT));
		}
		
		// This runs on every render call, so each row's height is re-checked whenever any of its
		// cells is painted.
		adjustRowHeight(table, rendererComponent, row, column);
		
		return rendererComponent;
	}

	protected void adjustRowHeight(JTable table, Component component, int row, int column)
	{
		if ((table == null) || (component == null))
			return;

		// With includeSpacing true, the rectangle covers the full cell, including intercell
		// spacing.
		Rectangle rect = table.getCellRect(row,column,true);
		if (rect == null)
			return;
		
		// Sizing to the cell width makes the wrapped line count, and therefore the needed height,
		// match the column's current width.
		component.setSize(rect.width, rect.height);
		CatalogEditorUtilities.adjustRowHeight(table, component, row, true);
	}

	public void setShowUnicodeFormattingChars(boolean show)
	{
		TextFieldCellRenderer.Renderer renderer = getRenderer();
		if (renderer instanceof JTextAreaUnicode)
			((JTextAreaUnicode)renderer).setShowFormattingChars(show);
	}

	// Static methods
	
	
	protected static TextFieldCellRenderer.Renderer createDefaultRenderer()
	{
		return new TextAreaRenderer();
	}
	
	
	// Nested classes - We use a JTextAreaUnicode so that we can get Unicode support
	
	
	protected static class TextAreaRenderer extends JTextAreaUnicode implements TextFieldCellRenderer.Renderer
	{
		public TextAreaRenderer()
		{
			setLineWrap(true);
			setWrapStyleWord(true);
			// With no border, the text fills the cell area.
			setBorder(null);
			if (StationPreference.getLeftToRight())
			{
				this.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
			} 
			else
			{
				this.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			}

		}

		// The following methods are overridden as no-ops so that the
		// JTextArea instance behaves more like a Label and stays as
		// simple as possible.
		
		public void validate()
		{
		}
		
		public void invalidate()
		{
		}
		
		public void revalidate()
		{
		}

		public void repaint()
		{
		}
		
		public void repaint(Rectangle r)
		{
		}
		
		public void repaint(long tm)
		{
		}
		
		public void repaint(int x, int y, int width, int height)
		{
		}			

		public void repaint(long tm, int x, int y, int width, int height)
		{
		}			
	}
}
