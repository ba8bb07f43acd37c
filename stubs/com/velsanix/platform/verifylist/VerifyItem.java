/* Stand-in for the platform's verify list library: one entry of a verify list. */
package com.velsanix.platform.verifylist;

/**
 * The text shown for an entry and the value it stands for.
 */
public class VerifyItem
{
	private String m_display;
	private String m_value;

	public VerifyItem(String display, String value)
	{
		m_display = display;
		m_value = value;
	}

	public String getDisplay()
	{
		return m_display;
	}

	public String getValue()
	{
		return m_value;
	}
}
