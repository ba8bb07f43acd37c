/* Stand-in for the maker's barcode format (BARF) policy entry. */
package com.velsanix.platform.barcode;

/**
 * A barcode format: one pattern character per barcode character. '#' a digit, 'A' a letter,
 * '*' a letter or digit, 'C' the check digit (Luhn, over the digits before it), anything else
 * itself.
 */
public class BarcodeBARFEntry
{
	private final String m_format;

	public BarcodeBARFEntry(String format)
	{
		m_format = format;
	}

	public String getFormat()
	{
		return m_format;
	}

	/** Returns true when the character may stand at the position; the check digit position takes any digit. */
	public boolean accepts(int position, char c)
	{
		if (position < 0 || position >= m_format.length())
			return false;
		char p = m_format.charAt(position);
		switch (p)
		{
			case '#':
			case 'C':
				return Character.isDigit(c);
			case 'A':
				return Character.isLetter(c);
			case '*':
				return Character.isLetterOrDigit(c);
			default:
				return c == p;
		}
	}

	/** Returns the Luhn check digit of the digits in the text. */
	public static char checkDigit(String text)
	{
		int sum = 0;
		int count = 0;
		for (int i = text.length() - 1; i >= 0; i--)
		{
			if (Character.isDigit(text.charAt(i)))
			{
				int d = (text.charAt(i) - '0') * ((count++ % 2 == 0) ? 2 : 1);
				sum += (d > 9) ? d - 9 : d;
			}
		}
		return (char) ('0' + (10 - sum % 10) % 10);
	}

	/** Returns true when the barcode has the format's length and characters and right check digits. */
	public boolean isValid(String barcode)
	{
		if (barcode == null || barcode.length() != m_format.length())
			return false;
		for (int i = 0; i < barcode.length(); i++)
		{
			if (!accepts(i, barcode.charAt(i))
				|| (m_format.charAt(i) == 'C' && barcode.charAt(i) != checkDigit(barcode.substring(0, i))))
				return false;
		}
		return true;
	}
}
