/* Stand-in for the maker's policy library: a library or library group. */
package com.velsanix.hatwrapper.policies;

/**
 * A library (or a group of libraries): the name shown and the code stored.
 */
public class LibraryInfo
		extends PolicyItem
{
	private boolean m_libGroup;

	public LibraryInfo(String display, String code)
	{
		this(display, code, false);
	}

	public LibraryInfo(String display, String code, boolean libGroup)
	{
		super(code, display);
		m_libGroup = libGroup;
	}

	public boolean isLibGroup()
	{
		return m_libGroup;
	}
}
