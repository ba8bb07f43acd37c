/* Stand-in for the maker's policy library: a location policy. */
package com.velsanix.hatwrapper.policies;

/**
 * A location: its name (the code stored in items and 852 fields), description and shadow flag.
 */
public class Location
		extends PolicyItem
{
	private boolean m_shadow;

	Location(String[] f)
	{
		super(f[0], f[1]);
		m_shadow = "Y".equals(f[2]);
	}

	public String getName()
	{
		return m_code;
	}

	public boolean isShadow()
	{
		return m_shadow;
	}
}
