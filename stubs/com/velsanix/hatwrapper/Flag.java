/* Stand-in for the maker's server wrapper library: a yes/no transaction flag. */
package com.velsanix.hatwrapper;

/**
 * A yes/no flag; the two instances are compared with ==.
 */
public final class Flag
{
	public static final Flag YES = new Flag("Y", "Yes");

	public static final Flag NO = new Flag("N", "No");

	private String m_code;

	private String m_text;

	private Flag(String code, String text)
	{
		m_code = code;
		m_text = text;
	}

	/**
	 * @return YES for "Y", NO for any other code
	 */
	public static Flag valueOf(String code)
	{
		return "Y".equals(code) ? YES : NO;
	}

	public String getCode()
	{
		return m_code;
	}

	public String toString()
	{
		return m_text;
	}
}
