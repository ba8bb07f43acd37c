/* Stand-in for the maker's Swing extensions library (com.velsanix.uiextensions.controls). */
package com.velsanix.uiextensions.controls;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A right-aligned field for a whole or decimal number between a minimum and a maximum: only
 * digits (and one '.' when decimals are allowed) can be typed, and on focus loss a value out of
 * range is set back to the nearest bound.
 */
public class NumberEdit
		extends JTextFieldEx
{
	private double m_min = 0;
	private double m_max = Integer.MAX_VALUE;
	private int m_decimals = 0;

	public NumberEdit()
	{
		super(6);
		setHorizontalAlignment(RIGHT);
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter()
		{
			public void insertString(FilterBypass fb, int offs, String s, AttributeSet a)
					throws BadLocationException
			{
				replace(fb, offs, 0, s, a);
			}

			public void replace(FilterBypass fb, int offs, int len, String s, AttributeSet a)
					throws BadLocationException
			{
				String old = fb.getDocument().getText(0, fb.getDocument().getLength());
				String text = old.substring(0, offs) + (s == null ? "" : s) + old.substring(offs + len);
				if (isNumberText(text))
				{
					fb.replace(offs, len, s, a);
				}
			}
		});
		addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				String s = getValue();
				if (s.length() > 0 && !s.equals("."))
				{
					double v = Double.parseDouble(s);
					if (v < m_min || v > m_max)
					{
						setNumber(Math.max(m_min, Math.min(m_max, v)));
					}
				}
			}
		});
	}

	/**
	 * @param currency the currency symbol; the field holds the bare amount
	 * @param bDecimals true to allow a decimal part
	 */
	public NumberEdit(String currency, boolean bDecimals)
	{
		this();
		m_decimals = bDecimals ? 2 : 0;
	}

	/** Shows a whole value, range 0 to Integer.MAX_VALUE. */
	public void initialize(int value)
	{
		initialize(value, 0, Integer.MAX_VALUE);
	}

	/** Shows a whole value within min..max. */
	public void initialize(int value, int min, int max)
	{
		m_min = min;
		m_max = max;
		m_decimals = 0;
		setNumber(value);
	}

	/**
	 * Shows a value within min..max with the given width in columns and number of decimals.
	 */
	public void initialize(double value, double min, double max, int width, int decimals)
	{
		m_min = min;
		m_max = max;
		m_decimals = decimals;
		setColumns(width);
		setNumber(value);
	}

	/** The number as typed ("" when empty). */
	public String getValue()
	{
		return getText().trim();
	}

	/** The whole part of the number limited to the short range, 0 when empty. */
	public short getValueAsShort()
	{
		String s = getValue();
		if (s.length() == 0 || s.equals("."))
		{
			return 0;
		}
		double v = Double.parseDouble(s);
		return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
	}

	private void setNumber(double v)
	{
		setText(BigDecimal.valueOf(v).setScale(m_decimals, RoundingMode.HALF_UP).toPlainString());
	}

	private boolean isNumberText(String text)
	{
		return text.matches(m_decimals > 0 ? "\\d*(\\.\\d{0," + m_decimals + "})?" : "\\d*");
	}
}
