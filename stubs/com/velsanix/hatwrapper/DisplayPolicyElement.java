/* Stand-in for the maker's server wrapper library: one column of a display policy. */
package com.velsanix.hatwrapper;

/**
 * A field code to display and the name of its column.
 */
public class DisplayPolicyElement
{
	private String m_code;

	private String m_name;

	public DisplayPolicyElement(String code)
	{
		m_code = code;
		m_name = HatWrapper.getPolicies().getFieldName(code);
	}

	public String getCode()
	{
		return m_code;
	}

	/**
	 * @return the column name: from the field dictionary, a translation key, or the code itself
	 */
	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}
}
