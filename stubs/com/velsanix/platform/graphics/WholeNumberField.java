/* Stand-in for the maker's whole number field: a text field that accepts only digits. */
package com.velsanix.platform.graphics;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field holding a non-negative whole number or nothing.
 */
public class WholeNumberField
		extends JTextField
{
	public WholeNumberField(int value, int columns)
	{
		super(columns);
		setDocument(new PlainDocument()
		{
			@Override
			public void insertString(int offset, String s, AttributeSet a) throws BadLocationException
			{
				if (s != null && s.chars().allMatch(Character::isDigit))
					super.insertString(offset, s, a);
				else
					java.awt.Toolkit.getDefaultToolkit().beep();
			}
		});
		setValue(value);
	}

	/** Returns true when the field holds a number. */
	public boolean hasValue()
	{
		return getText().length() > 0;
	}

	/** Returns the number, 0 when empty. */
	public long getValue()
	{
		return hasValue() ? Long.parseLong(getText()) : 0;
	}

	public void setValue(long value)
	{
		setText(Long.toString(value));
	}

	/** Sets the text; "" empties the field. */
	public void setValue(String value)
	{
		setText(value);
	}
}
