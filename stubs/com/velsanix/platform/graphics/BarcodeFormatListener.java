/* Stand-in for the maker's barcode format listener: keeps typing within a barcode format. */
package com.velsanix.platform.graphics;

import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import com.velsanix.platform.barcode.BarcodeBARFEntry;

/**
 * Key listener for a barcode field: the text is the prefix (if any) followed by the format.
 * A character that does not fit its position, or goes past the end, is refused with a beep;
 * the wildcard character typed at the check digit position becomes the computed check digit.
 * Enter on an incomplete or wrong barcode beeps.
 */
public class BarcodeFormatListener
		extends KeyAdapter
{
	private final JTextField m_field;
	private final String m_prefix;
	private final String m_wildcard;
	private final BarcodeBARFEntry m_format;

	public BarcodeFormatListener(JTextField field, String prefix, String wildcard, BarcodeBARFEntry format)
	{
		m_field = field;
		m_prefix = (prefix == null) ? "" : prefix;
		m_wildcard = wildcard;
		m_format = format;
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
		char c = e.getKeyChar();
		if (c < ' ' || c == KeyEvent.CHAR_UNDEFINED || e.isControlDown() || e.isAltDown())
			return;
		String text = m_field.getText();
		int pos = m_field.getSelectionStart();
		int length = text.length() - (m_field.getSelectionEnd() - pos) + 1;
		int fpos = pos - m_prefix.length();
		boolean ok;
		if (length > m_prefix.length() + m_format.getFormat().length())
			ok = false;
		else if (fpos < 0)
			ok = m_prefix.charAt(pos) == c;
		else if (m_wildcard != null && m_wildcard.indexOf(c) == 0 && m_format.getFormat().charAt(fpos) == 'C')
		{
			e.setKeyChar(BarcodeBARFEntry.checkDigit(text.substring(m_prefix.length(), pos)));
			ok = true;
		}
		else
			ok = m_format.accepts(fpos, c);
		if (!ok)
		{
			e.consume();
			Toolkit.getDefaultToolkit().beep();
		}
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() != KeyEvent.VK_ENTER)
			return;
		String text = m_field.getText();
		if (!text.startsWith(m_prefix) || !m_format.isValid(text.substring(m_prefix.length())))
			Toolkit.getDefaultToolkit().beep();
	}
}
