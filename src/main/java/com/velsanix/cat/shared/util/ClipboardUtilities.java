package com.velsanix.cat.shared.util;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Cut, copy and paste through a component's TransferHandler and the system clipboard (a
 * clipboard of this process when there is no display).
 */
public class ClipboardUtilities
{
	private static Clipboard m_localClipboard;

	private ClipboardUtilities()
	{
	}

	/**
	 * Moves the component's selection to the clipboard.
	 */
	public static void cut(JComponent component)
	{
		export(component, TransferHandler.MOVE);
	}

	/**
	 * Copies the component's selection to the clipboard.
	 */
	public static void copy(JComponent component)
	{
		export(component, TransferHandler.COPY);
	}

	/**
	 * Puts text on the clipboard.
	 */
	public static void copy(String text)
	{
		StringSelection selection = new StringSelection(text);
		getClipboard().setContents(selection, selection);
	}

	/**
	 * Hands the clipboard contents to the component's TransferHandler.
	 */
	public static void paste(JComponent component)
	{
		TransferHandler handler = (component != null) ? component.getTransferHandler() : null;
		Transferable contents = getClipboard().getContents(null);
		if (handler != null && contents != null)
		{
			handler.importData(component, contents);
		}
	}

	private static void export(JComponent component, int action)
	{
		TransferHandler handler = (component != null) ? component.getTransferHandler() : null;
		if (handler != null)
		{
			handler.exportToClipboard(component, getClipboard(), action);
		}
	}

	private static synchronized Clipboard getClipboard()
	{
		if (!GraphicsEnvironment.isHeadless())
		{
			return Toolkit.getDefaultToolkit().getSystemClipboard();
		}
		if (m_localClipboard == null)
		{
			m_localClipboard = new Clipboard("local");
		}
		return m_localClipboard;
	}
}
