/* Stand-in for the maker's Swing extensions library (com.velsanix.uiextensions.controls). */
package com.velsanix.uiextensions.controls;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text document that stores all inserted text in upper case.
 */
public class UpperCaseDocument
		extends PlainDocument
{
	public void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException
	{
		super.insertString(offs, str == null ? null : str.toUpperCase(), a);
	}
}
