/* Stand-in for the maker's text transfer handler: plain-text cut, copy and paste for text components. */
package com.velsanix.platform.graphics;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

/**
 * Moves the selected text of a text component as a string; pasting replaces the selection.
 */
public class VelsanixTransferHandler
		extends TransferHandler
{
	@Override
	public int getSourceActions(JComponent c)
	{
		return (c instanceof JTextComponent && ((JTextComponent) c).isEditable()) ? COPY_OR_MOVE : COPY;
	}

	@Override
	protected Transferable createTransferable(JComponent c)
	{
		String text = (c instanceof JTextComponent) ? ((JTextComponent) c).getSelectedText() : null;
		return (text == null) ? null : new StringSelection(text);
	}

	@Override
	protected void exportDone(JComponent source, Transferable data, int action)
	{
		if (action == MOVE && data != null && source instanceof JTextComponent)
			((JTextComponent) source).replaceSelection("");
	}

	/** The form the editor's table handler calls; Swing's TransferSupport form delegates here. */
	@Override
	public boolean canImport(JComponent c, DataFlavor[] flavors)
	{
		return c instanceof JTextComponent && ((JTextComponent) c).isEditable()
			&& java.util.Arrays.asList(flavors).contains(DataFlavor.stringFlavor);
	}

	@Override
	public boolean importData(JComponent c, Transferable t)
	{
		if (!canImport(c, t.getTransferDataFlavors()))
			return false;
		try
		{
			String text = (String) t.getTransferData(DataFlavor.stringFlavor);
			((JTextComponent) c).replaceSelection(text);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
