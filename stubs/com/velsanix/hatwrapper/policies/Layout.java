/* Stand-in for the maker's policy library: the layout of one 007 position. */
package com.velsanix.hatwrapper.policies;

/**
 * A 007 position of one category of material (the code at 007/00).
 */
public class Layout
		extends Fixed
{
	private String m_category;

	/** f: scope, category code, start, length, name, description, valid values */
	Layout(String[] f)
	{
		super("007", f[2], f[2], f[3], f[1], f[4], f[5], "", f[6]);
		m_category = f[1];
	}

	String getCategory()
	{
		return m_category;
	}

	public String getLayoutName()
	{
		return getFixedName();
	}

	public int getStart()
	{
		return getPosition();
	}
}
