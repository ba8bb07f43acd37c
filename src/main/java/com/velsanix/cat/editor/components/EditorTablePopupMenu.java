/*
 * Popup menu that moves keyboard focus to itself when shown and back to its invoker when hidden or
 * cancelled, through one listener registered at construction.
 */
package com.velsanix.cat.editor.components;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

//=========================================
// class EditorTablePopupMenu
//=========================================
public class EditorTablePopupMenu
	extends JPopupMenu
{
	//----------------------------------
	// EditorTablePopupMenu()
	//----------------				  
	public EditorTablePopupMenu()
	{
		addPopupMenuListener(new Listener());
	}

	//=========================================
	// class EditorTablePopupMenu.Listener
	//=========================================
	protected class Listener
		implements PopupMenuListener
	{
		public void popupMenuWillBecomeVisible(PopupMenuEvent event)
		{
			requestFocus(EditorTablePopupMenu.this);
		}

		public void popupMenuWillBecomeInvisible(PopupMenuEvent event)
		{
			requestFocus(EditorTablePopupMenu.this.getInvoker());
		}

		public void popupMenuCanceled(PopupMenuEvent event)
		{
			requestFocus(EditorTablePopupMenu.this.getInvoker());
		}

		protected void requestFocus(
			final Component component)
		{
			// A popup shown without an invoker has nothing to return focus to.
			if(component == null)
				return;

			// Deferred until the current popup event has finished processing.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					component.requestFocus();
				}
			});
		}
	}
}
