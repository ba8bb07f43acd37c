/* Stand-in for the platform's data space library: one two-letter field code with its value. */
package com.velsanix.platform.dataspace;

/**
 * A field of a data space: a two-letter code and its text value.
 */
public class SimpleData
{
	private final String m_code;

	private final String m_data;

	public SimpleData(String code, String data)
	{
		m_code = code;
		m_data = data;
	}

	public SimpleData(String code, int data)
	{
		this(code, Integer.toString(data));
	}

	public String getCode()
	{
		return m_code;
	}

	public String getData()
	{
		return m_data;
	}

	public String toString()
	{
		return m_code + "=" + m_data;
	}
}
