/* Stand-in for the maker's barcode reader listener: tells a scan (fast keystrokes ended by Enter) from typing. */
package com.velsanix.platform.graphics;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

/**
 * Key listener for a text field fed by a barcode reader. Characters that arrive within
 * SCAN_INTERVAL ms of each other and end with Enter are a scan: the Enter is consumed and
 * populateTextField puts the scanned value into the field in place of its text.
 */
public class BarcodeReaderListener
		extends KeyAdapter
{
	protected static final long SCAN_INTERVAL = 50;

	private final StringBuilder m_scan = new StringBuilder();
	private long m_lastKeyTime;
	private JTextComponent m_field;

	@Override
	public void keyTyped(KeyEvent e)
	{
		char c = e.getKeyChar();
		if (c == '\n' || c == '\r' || c == KeyEvent.CHAR_UNDEFINED)
			return;
		if (e.getWhen() - m_lastKeyTime > SCAN_INTERVAL)
			m_scan.setLength(0);
		m_scan.append(c);
		m_lastKeyTime = e.getWhen();
		if (e.getSource() instanceof JTextComponent)
			m_field = (JTextComponent) e.getSource();
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() != KeyEvent.VK_ENTER)
			return;
		boolean scanned = m_scan.length() > 1 && e.getWhen() - m_lastKeyTime <= SCAN_INTERVAL;
		String value = m_scan.toString();
		m_scan.setLength(0);
		if (scanned)
		{
			e.consume();
			populateTextField(value);
		}
	}

	/** Puts the scanned value into the field. */
	protected void populateTextField(String scanValue)
	{
		if (m_field != null)
			m_field.setText(scanValue);
	}
}
