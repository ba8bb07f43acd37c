/* Stand-in for the maker's Swing extensions library (com.velsanix.uiextensions.controls). */
package com.velsanix.uiextensions.controls;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Hears the editing of a text field; the event source is the field.
 */
public interface EditingListener
		extends EventListener
{
	/** The field lost the focus. */
	public void focusLost(EventObject e);

	/** Enter was pressed in the field. */
	public void enterPressed(EventObject e);

	/** The text of the field changed. */
	public void valueChanged(EventObject e);
}
