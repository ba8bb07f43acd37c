/*
 * Base for table cell editors that can also report edits still in progress. fireEditingChange
 * walks the inherited listenerList and calls editingChange on each registered CellEditorListener
 * that also implements TableCellEditorListener.
 */
package com.velsanix.cat.editor.components;

import javax.swing.AbstractCellEditor;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

//=========================================
// class AbstractTableCellEditor
//=========================================
public abstract class AbstractTableCellEditor
	extends AbstractCellEditor
	implements TableCellEditor
{
	//----------------------------------
	// getEventListenerCount()
	//----------------------------------
	protected int getEventListenerCount()
	{
		return listenerList.getListenerCount();
	}

	//----------------------------------
	// getEventListeners()
	//----------------------------------
	protected Object[] getEventListeners()
	{
		return listenerList.getListenerList();
	}

	//----------------------------------
	// fireEditingChange()
	//----------------------------------
	protected void fireEditingChange()
	{
		// Returns before allocating an event when nothing is registered.
		if(getEventListenerCount() == 0)
			return;

		Object[] listeners = getEventListeners();
		ChangeEvent event = new ChangeEvent(this);

		// listenerList holds alternating class and listener entries, so stepping back by two from
		// the second-to-last slot visits each pair, most recently added first; e.g. with two
		// listeners the array has four slots and i takes 2, then 0.
		for(int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if(listeners[i] == CellEditorListener.class)
			{
				Object listener = listeners[i + 1];
				// Listeners registered only as plain CellEditorListener are skipped here; they
				// still receive the inherited stop and cancel events.
				if(listener instanceof TableCellEditorListener)
					((TableCellEditorListener)listener).editingChange(event);
			}
		}
	}
}
