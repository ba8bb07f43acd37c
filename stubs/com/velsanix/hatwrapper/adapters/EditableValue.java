/* Stand-in for the maker's server wrapper library: a value of a data model that remembers its first value. */
package com.velsanix.hatwrapper.adapters;

/**
 * A text value (e.g. a library code) that knows whether it was changed.
 */
public class EditableValue
{
	private String m_original;

	private String m_value;

	public EditableValue(String value)
	{
		m_original = value != null ? value : "";
		m_value = m_original;
	}

	public String getValue()
	{
		return m_value;
	}

	public void setValue(String value)
	{
		m_value = value != null ? value : "";
	}

	public boolean isModified()
	{
		return !m_value.equals(m_original);
	}
}
